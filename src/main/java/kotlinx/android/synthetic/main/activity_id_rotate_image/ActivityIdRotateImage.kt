package kotlinx.android.synthetic.main.activity_id_rotate_image

import android.app.Activity
import android.widget.ImageView
import co.com.nornevan.dni.R
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.feature.ui.button.MoniWhiteBackgroundButton

/*
 * The accessors the Kotlin Android Extensions plugin generates for layout
 * activity_id_rotate_image (dni), kept as source: one property per view id, looked up with
 * findViewById.
 */

val Activity.imgPhoto: ImageView get() = findViewById(R.id.imgPhoto)
val Activity.btnRotate: MoniWhiteBackgroundButton get() = findViewById(R.id.btnRotate)
val Activity.btnTakeNew: MoniWhiteBackgroundButton get() = findViewById(R.id.btnTakeNew)
val Activity.btnConfirm: MoniBlueButton get() = findViewById(R.id.btnConfirm)
