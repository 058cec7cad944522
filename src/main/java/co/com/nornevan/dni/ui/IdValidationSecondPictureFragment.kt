package co.com.nornevan.dni.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import co.com.nornevan.dni.R

/**
 * Shown after the first manual picture. Taking the second one goes back to the home fragment (the
 * activity's actions, e.g. to the limit screens, start there) and opens the camera as its scan
 * button does; IdValidationActivity then saves the second picture and sends both.
 */
class IdValidationSecondPictureFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_id_validation_second_picture, container, false)
        rootView.findViewById<Button>(R.id.btnScan).setOnClickListener {
            findNavController().navigate(
                IdValidationSecondPictureFragmentDirections.actionIdValidationSecondPictureFragmentToIdValidationHomeFragment()
            )
            (requireActivity() as IdValidationHomeFragment.IdValidationHomeFragmentInterface).onBtnScanClick()
        }
        return rootView
    }
}
