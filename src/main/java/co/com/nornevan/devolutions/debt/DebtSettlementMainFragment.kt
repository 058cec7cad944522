/*
 * Shows the entry menu of the settlement flow, where each of three MoniDebtSettlementMethod
 * buttons navigates to its own destination using an action from
 * DebtSettlementMainFragmentDirections.
 */
package co.com.nornevan.devolutions.debt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import co.com.nornevan.devolutions.R
import co.com.nornevan.feature.ui.button.MoniDebtSettlementMethod

class DebtSettlementMainFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_debt_settlement_main, container, false)
        // The NavController is looked up from the inflated view at click time, when the view is
        // attached to the navigation host. navigate throws if the current destination has no
        // action with the given id.
        view.findViewById<MoniDebtSettlementMethod>(R.id.btnTransfer).setOnClickListener {
            view.findNavController().navigate(
                DebtSettlementMainFragmentDirections.actionMainToTransfer()
            )
        }
        view.findViewById<MoniDebtSettlementMethod>(R.id.btnBaloto).setOnClickListener {
            view.findNavController().navigate(
                DebtSettlementMainFragmentDirections.actionMainToBaloto()
            )
        }
        view.findViewById<MoniDebtSettlementMethod>(R.id.btnBancolombia).setOnClickListener {
            view.findNavController().navigate(
                DebtSettlementMainFragmentDirections.actionMainToBancolombia()
            )
        }
        return view
    }
}
