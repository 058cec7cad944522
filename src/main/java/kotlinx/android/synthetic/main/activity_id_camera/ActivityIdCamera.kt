package kotlinx.android.synthetic.main.activity_id_camera

import android.app.Activity
import co.com.nornevan.dni.R
import co.com.nornevan.feature.ui.button.MoniBlueButton
import com.otaliastudios.cameraview.CameraView

/*
 * The accessors the Kotlin Android Extensions plugin generates for layout activity_id_camera
 * (dni), kept as source: one property per view id, looked up with findViewById.
 */

val Activity.btnCamera: MoniBlueButton get() = findViewById(R.id.btnCamera)
val Activity.camera: CameraView get() = findViewById(R.id.camera)
