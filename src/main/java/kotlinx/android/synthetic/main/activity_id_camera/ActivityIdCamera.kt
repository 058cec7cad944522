package kotlinx.android.synthetic.main.activity_id_camera

import android.app.Activity
import androidx.fragment.app.Fragment
import co.com.nornevan.dni.R
import co.com.nornevan.feature.ui.button.MoniBlueButton
import com.otaliastudios.cameraview.CameraView
import kotlinx.android.extensions.LayoutContainer

/*
 * The accessors the Kotlin Android Extensions plugin generates for layout activity_id_camera
 * (dni), kept as source: one property per view id, looked up with findViewById.
 */

val Activity.btnCamera: MoniBlueButton get() = findViewById(R.id.btnCamera)
val Activity.camera: CameraView get() = findViewById(R.id.camera)

val Fragment.btnCamera: MoniBlueButton get() = requireView().findViewById(R.id.btnCamera)
val Fragment.camera: CameraView get() = requireView().findViewById(R.id.camera)

val LayoutContainer.btnCamera: MoniBlueButton get() = containerView!!.findViewById(R.id.btnCamera)
val LayoutContainer.camera: CameraView get() = containerView!!.findViewById(R.id.camera)
