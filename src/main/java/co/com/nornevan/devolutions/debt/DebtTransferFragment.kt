package co.com.nornevan.devolutions.debt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import co.com.nornevan.devolutions.R
import co.com.nornevan.devolutions.cancellation.MoniBankInfoItem
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Shows the transfer NIT and account from the activity's payment methods.
 */
class DebtTransferFragment : Fragment() {

    private val viewModel by sharedViewModel<DebtSettlementViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_debt_settlement_transfer, container, false)
        // Filled in once the activity's shared view model holds the payment methods, also when
        // this view is created while they load.
        viewModel.methods.observe(viewLifecycleOwner, Observer { paymentMethods ->
            view.findViewById<MoniBankInfoItem>(R.id.moniBankInfoNit).setInfo(
                paymentMethods.transfer.nit
            )
            view.findViewById<MoniBankInfoItem>(R.id.moniBankInfoCuenta).setInfo(
                paymentMethods.transfer.account
            )
        })
        return view
    }

}
