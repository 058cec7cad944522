package kotlinx.android.synthetic.main.activity_id_rotate_image.view

import android.view.View
import android.widget.ImageView
import co.com.nornevan.dni.R
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.feature.ui.button.MoniWhiteBackgroundButton

/*
 * The View accessors the Kotlin Android Extensions plugin generates for layout
 * activity_id_rotate_image (dni), kept as source.
 */

val View.imgPhoto: ImageView get() = findViewById(R.id.imgPhoto)
val View.btnRotate: MoniWhiteBackgroundButton get() = findViewById(R.id.btnRotate)
val View.btnTakeNew: MoniWhiteBackgroundButton get() = findViewById(R.id.btnTakeNew)
val View.btnConfirm: MoniBlueButton get() = findViewById(R.id.btnConfirm)
