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

class DebtBalotoFragment : Fragment() {

    /**
     * Scoped to the host activity, so sibling fragments share one view model instance.
     */
    private val viewModel by sharedViewModel<DebtSettlementViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_debt_settlement_baloto, container, false)
        // Filled in once the shared view model holds the payment methods (the user data is read
        // before them), also when this screen is opened or recreated while they load.
        viewModel.methods.observe(viewLifecycleOwner, Observer { paymentMethods ->
            view.findViewById<MoniBankInfoItem>(R.id.moniBankInfoCitirecaudo).setInfo(
                    paymentMethods.baloto.citirecaudo)
            view.findViewById<MoniBankInfoItem>(R.id.moniBankInfoCuenta).setInfo(
                    paymentMethods.baloto.account)
            // Both references deliberately show the same userCC value.
            view.findViewById<MoniBankInfoItem>(R.id.moniBankInfoFirstReference)
                    .setInfo(viewModel.userCC)
            view.findViewById<MoniBankInfoItem>(R.id.moniBankInfoSecondReference)
                    .setInfo(viewModel.userCC)
        })
        return view
    }

}
