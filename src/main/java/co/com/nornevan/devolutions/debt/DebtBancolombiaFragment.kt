/*
 * Shows the Bancolombia payment details: the agreement number from the shared view model's payment
 * methods, and the user's CC as the first reference.
 */
package co.com.nornevan.devolutions.debt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner

import co.com.nornevan.devolutions.R
import co.com.nornevan.devolutions.cancellation.MoniBankInfoItem

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DebtBancolombiaFragment : Fragment() {

    /**
     * Koin resolves this from the host activity's scope, so this tab and its sibling tabs share
     * one instance and one load of the payment methods.
     */
    private val viewModel by sharedViewModel<DebtSettlementViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_debt_settlement_bancolombia, container, false)
        // Filled in once the shared view model holds the payment methods, also when this view is
        // created while they load.
        viewModel.methods.observe(viewLifecycleOwner, Observer { paymentMethods ->
            view.findViewById<MoniBankInfoItem>(R.id.moniBankInfoConvenio).setInfo(
                    paymentMethods.bancolombia.agreement)
            // userCC is read once, when the methods arrive, and is not observed, so later changes
            // to it are not shown.
            view.findViewById<MoniBankInfoItem>(R.id.moniBankInfoFirstReference)
                    .setInfo(viewModel.userCC)
        })
        return view
    }

}
