package kotlinx.android.synthetic.main.activity_id_camera.view

import android.view.View
import co.com.nornevan.dni.R
import co.com.nornevan.feature.ui.button.MoniBlueButton
import com.otaliastudios.cameraview.CameraView

/*
 * The View accessors the Kotlin Android Extensions plugin generates for layout activity_id_camera
 * (dni), kept as source.
 */

val View.btnCamera: MoniBlueButton get() = findViewById(R.id.btnCamera)
val View.camera: CameraView get() = findViewById(R.id.camera)
