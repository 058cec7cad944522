/*
 * Home screen of the validation flow. It inflates its layout and forwards each tap on the scan
 * button to the host activity.
 */
package co.com.nornevan.dni.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import co.com.nornevan.dni.R

class IdValidationHomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_id_validation_home, container, false)
        rootView.findViewById<Button>(R.id.btnScan).setOnClickListener {
            (requireActivity() as IdValidationHomeFragmentInterface).onBtnScanClick()
        }
        return rootView
    }

    interface IdValidationHomeFragmentInterface {
        fun onBtnScanClick()
    }
}
