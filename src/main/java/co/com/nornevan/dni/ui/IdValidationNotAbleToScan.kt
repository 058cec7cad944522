/*
 * Builds the view from its layout without attaching it, leaving that to the container, and hooks
 * the retry button to a generated navigation action. The fragment holds no state, so each new view
 * gets a fresh listener, and the action must belong to the navigation graph that hosts the
 * fragment.
 */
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
 * Shown when the scan screen gives up. Retrying goes back to the home fragment.
 */
class IdValidationNotAbleToScan : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_id_validation_not_able_to_scan, container, false)
        rootView.findViewById<Button>(R.id.btnRetry).setOnClickListener {
            findNavController().navigate(
                IdValidationNotAbleToScanDirections.actionIdValidationNotAbleToScanToIdValidationHomeFragment()
            )
        }
        return rootView
    }
}
