package co.com.nornevan.devolutions.debt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import co.com.nornevan.devolutions.R
import co.com.nornevan.devolutions.cancellation.MoniBankInfoItem

/**
 * Shows the transfer NIT and account from the activity's payment methods.
 */
class DebtTransferFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_debt_settlement_transfer, container, false)
        // Expects to be hosted by DebtSettlementActivity with payment methods already loaded.
        // Otherwise the cast or the !! throws.
        view.findViewById<MoniBankInfoItem>(R.id.moniBankInfoNit).setInfo(
            (activity as DebtSettlementActivity).paymentMethods!!.transfer.nit
        )
        view.findViewById<MoniBankInfoItem>(R.id.moniBankInfoCuenta).setInfo(
            (activity as DebtSettlementActivity).paymentMethods!!.transfer.account
        )
        return view
    }

}
