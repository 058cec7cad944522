/*
 * Shows a form where the user picks a bank and an account type and types an account number, then
 * asks AddBankAccountViewModel to save the account. onCreate subscribes to the view model's
 * LiveData for request state, the bank and type lists and the added-account event. LiveData only
 * delivers these once the fragment is started, which is after onCreateView has bound the views.
 * The add button stays disabled until inputsAreValid passes, and it is re-checked on every text
 * change or spinner selection. When an account is added, the host activity either finishes with
 * RESULT_OK or fallbackAction runs.
 */
package co.com.nornevan.bank.add

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import co.com.nornevan.bank.R
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.setupScrollToViewListener
import co.com.nornevan.feature.ui.spinner.MoniSpinner
import co.com.nornevan.feature.ui.textview.MoniSubtitleTextView
import co.com.nornevan.feature.ui.textview.MoniTitleTextView
import co.com.nornevan.model.bank.AccountType
import co.com.nornevan.model.bank.Bank
import co.com.nornevan.model.profile.BankAccount
import org.koin.androidx.viewmodel.ext.android.getViewModel

open class AddBankAccountFragment : Fragment() {

    protected lateinit var lblTitle: MoniTitleTextView
    protected lateinit var lblSubtitle: MoniSubtitleTextView
    protected lateinit var layoutBannerNewBank: LinearLayout
    private lateinit var scroll: NestedScrollView
    private lateinit var spinnerBank: MoniSpinner
    private lateinit var spinnerAccountType: MoniSpinner
    private lateinit var txtNumber: MoniTextInput
    protected lateinit var btnAdd: Button
    private lateinit var progressBar: ContentLoadingProgressBar

    /**
     * Resolved through Koin on first access, which happens in onCreate when the observers are
     * registered.
     */
    private val viewModel: AddBankAccountViewModel by lazy {
        getViewModel<AddBankAccountViewModel>()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_add_bank_account, container, false)
        lblTitle = root.findViewById(R.id.lblTitle)
        lblSubtitle = root.findViewById(R.id.lblSubtitle)
        layoutBannerNewBank = root.findViewById(R.id.layoutBannerNewBank)
        spinnerBank = root.findViewById<MoniSpinner>(R.id.spinnerBank)
        spinnerAccountType = root.findViewById<MoniSpinner>(R.id.spinnerAccountType)
        txtNumber = root.findViewById<MoniTextInput>(R.id.txtNumber)
        scroll = root.findViewById<NestedScrollView>(R.id.scroll).apply {
            setupScrollToViewListener(
                spinnerBank,
                spinnerAccountType,
                txtNumber,
            )
        }
        progressBar = root.findViewById(R.id.progressBar)
        btnAdd = root.findViewById<Button>(R.id.btnAdd).apply {
            // The save request is sent only when the selected account type has a non-null value;
            // otherwise the click does nothing. The casts assume the spinners hold AccountType and
            // Bank items, and the bank id is forced non-null.
            setOnClickListener {
                (spinnerAccountType.selectedItem as AccountType).value?.let {
                    viewModel.addBankAccount(
                        (spinnerBank.selectedItem as Bank).id!!,
                        it,
                        txtNumber.toString(),
                    )
                }
            }
        }

        setUpTextWatchers()

        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flags are checked in order, so loading takes priority over error, and error over
        // success. If none of the flags is set, the UI is left unchanged.
        viewModel.state.observe(this) {
            when {
                it.isLoading -> {
                    progressBar.show()
                    // Dims the form to 20% opacity while the request runs; the error and success
                    // branches restore it to full opacity.
                    scroll.alpha = 0.2f
                    txtNumber.setError(null)
                }

                it.isError -> {
                    progressBar.hide()
                    scroll.alpha = 1f
                    // A null or blank message leaves the previous error text on the input as it
                    // is.
                    if (!it.message.isNullOrBlank())
                        txtNumber.setError(it.message)
                }

                it.isSuccess -> {
                    progressBar.hide()
                    scroll.alpha = 1f
                    txtNumber.setError(null)
                }
            }
        }
        viewModel.banks.observe(this) {
            spinnerBank.apply {
                setLabel(getString(R.string.bank_name))
                setItems(it)
                // Preselects the last entry. For example, with 5 banks the selection goes to index
                // 4.
                setSelection(it.size - 1)
            }
        }
        viewModel.types.observe(this) {
            spinnerAccountType.apply {
                setLabel(getString(R.string.account_type))
                setItems(it)
                setSelection(it.size - 1)
            }
        }
        viewModel.bankHasBeenAdded.observe(this) { addedBank ->
            onBankHasBeenAdded(addedBank)
        }
    }

    open fun onBankHasBeenAdded(added: BankAccount) {
        // Arguments are checked for null first because requireArguments throws when none are set.
        // A fragment built without newInstance therefore takes the fallback path, and so does a
        // missing key, since getBoolean returns false.
        if (arguments != null && requireArguments().getBoolean(KEY_FINISH_ACTIVITY)) {
            val activity = requireActivity()
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        } else {
            fallbackAction(added)
        }
    }

    /**
     * Subclasses may override this. By default it pops the back stack, and it does nothing when
     * fragmentManager is null.
     */
    protected open fun fallbackAction(added: BankAccount) {
        fragmentManager?.popBackStack()
    }

    /**
     * Uses the same cast as the click handler, so the bank spinner must hold Bank items.
     */
    open fun getBank(): Bank =
        spinnerBank.selectedItem as Bank

    /**
     * Returns the same value that the click handler passes to addBankAccount.
     */
    open fun getBankAccount(): String =
        txtNumber.toString()

    private fun setUpTextWatchers() {
        // Starts disabled so that nothing can be submitted before any input event has run the
        // validation.
        btnAdd.isEnabled = false

        val txtWatcher: TextWatcher = object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
                // Validation covers all three inputs, not just the text field. A text change can
                // therefore enable the button only if both spinners also have a selection.
                btnAdd.isEnabled = inputsAreValid()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }

        txtNumber.addTextChangedListener(txtWatcher)
        spinnerAccountType.setOnItemSelectedListener(object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    btnAdd.isEnabled = inputsAreValid()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            })

        spinnerBank.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                btnAdd.isEnabled = inputsAreValid()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        })
    }

    /**
     * Valid when the number input's own isValid check passes and the selected items of both
     * spinners have a non-empty toString.
     */
    private fun inputsAreValid(): Boolean =
        txtNumber.isValid() && spinnerBank.selectedItem.toString() != "" && spinnerAccountType.selectedItem.toString() != ""

    companion object {

        const val KEY_FINISH_ACTIVITY = "finishActivity"

        @JvmStatic
        fun newInstance(finishActivity: Boolean): AddBankAccountFragment {
            return AddBankAccountFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(KEY_FINISH_ACTIVITY, finishActivity)
                }
            }
        }

    }
}
