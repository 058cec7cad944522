package co.com.nornevan.dni.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import co.com.nornevan.dni.R

/**
 * Shown after the first manual picture. The camera is started for the activity, so its result
 * reaches IdValidationActivity, which saves the second picture and sends both.
 */
class IdValidationSecondPictureFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_id_validation_second_picture, container, false)
        rootView.findViewById<Button>(R.id.btnScan).setOnClickListener {
            requireActivity().startActivityForResult(
                Intent(requireContext(), IdCameraActivity::class.java),
                IdValidationActivity.REQUEST_MANUAL
            )
        }
        return rootView
    }
}
