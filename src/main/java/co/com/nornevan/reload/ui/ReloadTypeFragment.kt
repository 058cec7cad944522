/*
 * Lets the user choose between a package recharge and an amount recharge, stores the choice in the
 * activity-shared ReloadViewModel and navigates to the matching next screen. The package option
 * starts hidden and is shown and wired only when the selected operator reports that it can reload
 * packets. The amount option is always available.
 */
package co.com.nornevan.reload.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.ui.button.MoniImageButton
import co.com.nornevan.feature.visible
import co.com.nornevan.model.reload.RechargeType
import co.com.nornevan.reload.R
import co.com.nornevan.reload.ReloadFragmentDirections
import co.com.nornevan.reload.ReloadViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ReloadTypeFragment : Fragment() {

    internal val viewModel by sharedViewModel<ReloadViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_reload_type, container, false).apply {
        val btnPackage = findViewById<MoniImageButton>(R.id.btnPackage)
        btnPackage.gone()
        // A null operator makes this comparison false, so the package button stays hidden and gets
        // no click handler.
        if (viewModel.operator?.canReloadPacket() == true) {
            btnPackage.setOnClickListener {
                viewModel.updateReloadType(RechargeType.PacketReload())
                btnPackage.findNavController()
                    .navigate(ReloadFragmentDirections.actionReloadTypeToPackage())
            }
            btnPackage.visible()
        }
        val btnMoney = findViewById<MoniImageButton>(R.id.btnMoney)
        btnMoney.setOnClickListener {
            // The type is saved before navigating so the configuration screen finds it in the
            // shared view model.
            viewModel.updateReloadType(RechargeType.AmountReload())
            findNavController().navigate(ReloadFragmentDirections.actionTypeToConfiguration())
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireActivity() as ReloadActivity).setStep(2)
    }
}
