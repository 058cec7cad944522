/*
 * Shows the user's bank accounts as selectable radio items, asks for confirmation before deleting
 * one, and leaves the continue action to subclasses. The view model's loading, success and error
 * state switches between the scrollable list and a progress bar. Its account list is pushed into
 * the selection layout together with a delete callback. Every start reloads the list with the
 * subclass's filter, and a deletion reloads it with the same filter.
 */
package co.com.nornevan.bank.select

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import co.com.nornevan.bank.R
import co.com.nornevan.feature.gone
import co.com.nornevan.feature.visible
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.radio.RadioItem
import co.com.nornevan.feature.ui.selection.DeletionCallback
import co.com.nornevan.feature.ui.selection.MoniCbuSelectionLayout
import co.com.nornevan.model.bank.AccountState

import org.koin.androidx.viewmodel.ext.android.getViewModel

abstract class BankAccountSelectionFragment : Fragment() {

    /**
     * Lazy, so the Koin lookup happens on first use, which is in onCreate.
     */
    val viewModel: BankAccountSelectionViewModel by lazy {
        getViewModel<BankAccountSelectionViewModel>()
    }
    private lateinit var scroll: NestedScrollView
    private lateinit var progressBar: ContentLoadingProgressBar
    lateinit var bankAccountsLayout: MoniCbuSelectionLayout
        protected set

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_bank_account, container, false)
        bankAccountsLayout = view.findViewById(R.id.bankAccountsLayout)
        progressBar = view.findViewById(R.id.progressBar)
        scroll = view.findViewById(R.id.scroll)

        view.findViewById<Button>(R.id.btnContinue).setOnClickListener { onBtnContinue() }
        return view
    }

    protected abstract fun onBtnContinue()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observers are tied to the fragment's lifecycle, not the view's. LiveData only delivers
        // once the fragment is started, which is after onCreateView has set scroll and
        // progressBar.
        viewModel.state.observe(this) { state ->
            when {
                state.isLoading -> {
                    scroll.gone()
                    progressBar.show()
                }

                state.isSuccess -> {
                    scroll.visible()
                    progressBar.hide()
                }

                // Error hides both the list and the spinner. The host activity is cast to
                // MoniActivity, so this fragment must be hosted by one or the cast throws.
                state.isError -> {
                    scroll.gone()
                    progressBar.hide()
                    (requireActivity() as MoniActivity).showUnexpectedErrorDialog()
                }
            }
        }

        viewModel.accounts.observe(this) { bankAccountList ->
            bankAccountsLayout.setCbus(bankAccountList, object : DeletionCallback {
                override fun onBtnTrashClick(radioItem: RadioItem) {
                    val message = getString(R.string.are_you_sure_delete_bank)
                    (requireActivity() as MoniActivity)
                        .showConfirmationDialog(message) {
                            // The item id is the account id that the view model turned into a
                            // string, so toInt parses it back; passing filteredState keeps the
                            // reloaded list under the same filter.
                            viewModel.delete(radioItem.id.toInt(), filteredState())
                        }
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so coming back to the screen refreshes the list.
        viewModel.getAccounts(filteredState())
    }

    /**
     * Devuelve el estado de cuenta que tendremos en cuenta para filtrar la lista.
     * @see BankAccountSelectionViewModel#getAccounts
     */
    protected open fun filteredState(): AccountState? = null
}
