package co.com.nornevan.dni.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import co.com.nornevan.dni.R
import kotlinx.android.synthetic.main.activity_id_rotate_image.*

class IdRotateImageActivity : Activity() {

    companion object {
        const val PHOTO_URI = "PHOTO_URI"
        const val EXTRA_URI = "extra_uri"
        const val EXTRA_DEGREES = "EXTRA_DEGREES"
    }

    private var photoUri: String? = null
    private var degrees = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_id_rotate_image)
        // Each tap adds 90 to the angle with no wrap-around, and the view turns to it. Five taps
        // give 450, and that value is returned unchanged, even while the view is still turning.
        btnRotate.setOnClickListener { degrees += 90; imgPhoto.animate().rotation(degrees) }
        btnTakeNew.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        // Only the angle and the received URI go back. The caller rotates its own bitmap.
        btnConfirm.setOnClickListener {
            setResult(
                Activity.RESULT_OK,
                Intent()
                    .putExtra(EXTRA_DEGREES, degrees)
                    .putExtra(EXTRA_URI, photoUri)
            )
            finish()
        }
        // Without PHOTO_URI, photoUri stays null and confirming returns a null EXTRA_URI.
        if (intent.extras != null && intent.hasExtra(PHOTO_URI)) {
            photoUri = intent.extras?.getString(PHOTO_URI).also {
                imgPhoto.setImageURI(Uri.parse(it))
            }
        }
    }

}
