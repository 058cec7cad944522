/*
 * Hosts the debt-settlement screens and loads payment methods through a Koin-provided
 * DebtSettlementViewModel, which the transfer fragment also reads via sharedViewModel. The
 * observed state dims the layout to 20% opacity while loading and restores it on success or error;
 * on error it also shows a dialog and closes the screen.
 */
package co.com.nornevan.devolutions.debt

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import co.com.nornevan.devolutions.R
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.model.bank.PaymentMethods
import org.koin.androidx.viewmodel.ext.android.viewModel

class DebtSettlementActivity : MoniActivity() {

    private val viewModel: DebtSettlementViewModel by viewModel()
    private var paymentMethod: PaymentMethods? = null

    val paymentMethods: PaymentMethods?
        get() = paymentMethod

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debt_settlement)
        init(findToolbar(), getString(R.string.cancel_debt))

        viewModel.state.observe(this, Observer { state ->
            when {
                state.isLoading -> {
                    findViewById<ConstraintLayout>(R.id.layoutDebtSettlement).alpha = .2F
                }

                state.isSuccess -> {
                    // The view model sets methods before it reports success, so the value is
                    // already present when it is cached here.
                    paymentMethod = viewModel.methods.value
                    findViewById<ConstraintLayout>(R.id.layoutDebtSettlement).alpha = 1F
                }

                state.isError -> {
                    findViewById<ConstraintLayout>(R.id.layoutDebtSettlement).alpha = 1F
                    showUnexpectedErrorDialogAndFinish()
                }
            }
        })

        viewModel.getPaymentMethods()
    }

}
