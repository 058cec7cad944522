/*
 * Collects a new account holder's first name, last name, national id, bank and income range, then
 * submits them through PersonalDataViewModel once the user accepts the terms in a bottom sheet.
 * onCreate builds the views and observers, then shows an onboarding dialog. Dismissing that dialog
 * requests the bank and income lists, which arrive through LiveData and fill the two spinners.
 * Text and selection listeners keep the next button enabled only while inputsAreValid holds. The
 * terms sheet's click calls secondSignup. The view model's dataState drives the progress and error
 * UI, and a true userIsComplete moves on to ValidationsActivity.
 */
package co.com.nornevan.login.personal

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView

import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.setupScrollToViewListener
import co.com.nornevan.feature.ui.fragment.SimpleOnBoardDialog
import co.com.nornevan.login.R
import co.com.nornevan.model.bank.Bank
import co.com.nornevan.model.bank.Income
import co.com.nornevan.model.product.ProductCompliance
import co.com.nornevan.terms.sheet.TermsBottomSheet
import co.com.nornevan.validation.ValidationsActivity

import kotlinx.android.synthetic.main.activity_personal_data.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class PersonalDataActivity : MoniActivity() {

    /**
     * Supplied by Koin's viewModel delegate, so the same instance survives configuration changes
     * and keeps the loaded lists and data state.
     */
    private val viewModel by viewModel<PersonalDataViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_data)
        init(findToolbar(), getString(R.string.create_an_account))

        setUpView()
        setUpObservers()
        // A terms sheet the system re-created with this screen gets its listener again.
        (supportFragmentManager.findFragmentByTag(TAG_TERMS_DIALOG_FRAGMENT) as? TermsBottomSheet)
            ?.clickListener = View.OnClickListener { secondSignup() }
        // The spinner lists are only requested when this dialog is dismissed, so both spinners
        // stay empty and the button stays disabled until then.
        PersonalDataOnBoard(this, object : SimpleOnBoardDialog.SimpleOnBoardDialogListener {
            override fun onDismissed() {
                viewModel.getLists()
            }
        }).show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // HomeActivity is looked up by class name at runtime, so a missing class fails with
        // ClassNotFoundException only here. finishAffinity then closes this task's activities,
        // leaving home as the only screen.
        startActivity(Intent(this, Class.forName("co.com.nornevan.main.home.HomeActivity")))
        finishAffinity()
    }

    private fun setUpView() {

        setupScrollToViewListener(
            scroll, arrayOf(
                txtName,
                txtLastName,
                txtDni,
                spinnerBank,
                spinnerRange
            )
        )

        setUpTextWatchers()

        btnNext.setOnClickListener {
            showTermsDialog()
        }
    }

    /**
     * Any sheet already under the tag is removed in the same transaction, so a second tap shows
     * one sheet, not two. addToBackStack lets the back button reverse the transaction and close
     * the sheet.
     */
    private fun showTermsDialog() {
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag(TAG_TERMS_DIALOG_FRAGMENT)
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)

        TermsBottomSheet.newInstance(
            View.OnClickListener {
                secondSignup()
            },
            resources.getString(R.string.to_continue_accept_tyc),
            getString(R.string.create_account)
        ).show(ft, TAG_TERMS_DIALOG_FRAGMENT)
    }

    private fun setUpTextWatchers() {

        // Starts disabled, because only a text change or spinner selection re-runs inputsAreValid.
        btnNext.isEnabled = false

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                btnNext.isEnabled = inputsAreValid()
            }
        }

        txtName.addTextChangedListener(textWatcher)
        txtLastName.addTextChangedListener(textWatcher)
        txtDni.addTextChangedListener(textWatcher)

        spinnerBank.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                btnNext.isEnabled = inputsAreValid()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        })

        spinnerRange.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                btnNext.isEnabled = inputsAreValid()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        })

        // Characters refused in the name and last name fields; digits and punctuation are listed,
        // letters and spaces are not.
        val blocked = "~#^|$%&*!¿?¡!,:;\"_=1234567890()[]{}-`\\$@~·£€+×−÷[]"

        // Drops typed input that is one of the blocked characters
        val filterSpecialChar = arrayOf(
            InputFilter { source, start, end, dest, dstart, dend ->
                source?.apply {
                    // The whole inserted text is tested as a substring of blocked. Typing "7" or
                    // pasting "$%" returns an empty string and is dropped, while returning null
                    // keeps the input as typed.
                    if (this.toString() in blocked) {
                        return@InputFilter ""
                    }
                }
                return@InputFilter null
            }
        )
        txtName.editText?.filters = filterSpecialChar
        txtLastName.editText?.filters = filterSpecialChar
    }

    private fun inputsAreValid(): Boolean {
        // Each text field must pass its own isValid. Both spinner selections must render as a
        // non-empty string.
        return txtName.isValid() && txtLastName.isValid() && txtDni.isValid() &&
                "" != spinnerBank.selectedItem.toString() && "" != spinnerRange.selectedItem.toString()
    }

    private fun setUpObservers() {
        viewModel.incomeList.observe(this) {
            setIncomeRanges(it)
        }
        viewModel.bankList.observe(this) {
            setBanks(it)
        }
        // States are checked in the order error, loading, success, and a state with none of these
        // flags changes nothing. An error re-enables the button so the user can retry. A blank
        // message gets the generic dialog, otherwise the message is routed to the input named by
        // the field.
        viewModel.dataState.observe(this) {
            when {
                it.isError -> {
                    progressBar.hide()
                    scroll.alpha = 1f
                    if (it.message.isNullOrBlank()) {
                        showUnexpectedErrorDialog()
                    } else {
                        handleErrorForInputs(it.field, it.message)
                    }
                    btnNext.isEnabled = true
                }
                it.isLoading -> {
                    progressBar.show()
                    scroll.alpha = 0.2f
                    btnNext.isEnabled = false
                }
                it.isSuccess -> {
                    progressBar.hide()
                    scroll.alpha = 1f
                    btnNext.isEnabled = true
                }
            }
        }

        viewModel.userIsComplete.observe(this) {
            // Only a true value navigates; false leaves the form open.
            if (it) {
                toAddAddress()
            }
        }
    }

    private fun toAddAddress() {
        // The target screen receives ProductCompliance(phone = true) and the to-main flag.
        // finishAffinity removes this screen, so back cannot return to the submitted form.
        startActivity(
            Intent(this, ValidationsActivity::class.java)
                .putExtra(
                    "extra_validations",
                    ProductCompliance(phone = true)
                ).putExtra("extra_to_main", true)
        )
        finishAffinity()
    }

    private fun setIncomeRanges(list: List<Income>) {
        spinnerRange.setLabel(getString(R.string.range_label))
        spinnerRange.setItems(list)
        // Preselects the last entry; with three income ranges, index 2 is selected.
        spinnerRange.setSelection(list.size - 1)
    }

    private fun setBanks(list: List<Bank>) {
        spinnerBank.setLabel(getString(R.string.bank_where_you_receive_your_earnings))
        spinnerBank.setItems(list)
        spinnerBank.setSelection(list.size - 1)
    }

    /**
     * For a known field key, the message goes on that input and it takes focus, while the other
     * two text inputs lose their errors. "income" shows the message in a dialog instead, and
     * "bank" only clears errors. A null field or an unknown key changes nothing.
     */
    private fun handleErrorForInputs(field: String?, message: String?) {
        field?.let {
            when (field) {
                "national_id" -> {
                    txtName.setError(null)
                    txtLastName.setError(null)
                    txtDni.setError(message)
                    txtDni.requestFocus()
                }
                "first_name" -> {
                    txtName.setError(message)
                    txtName.requestFocus()
                    txtLastName.setError(null)
                    txtDni.setError(null)
                }
                "last_name" -> {
                    txtName.setError(null)
                    txtLastName.setError(message)
                    txtLastName.requestFocus()
                    txtDni.setError(null)
                }
                "income" -> {
                    showMoniDialog(message)
                    txtName.setError(null)
                    txtLastName.setError(null)
                    txtDni.setError(null)
                }
                "bank" -> {
                    txtName.setError(null)
                    txtLastName.setError(null)
                    txtDni.setError(null)
                }
                else -> {}
            }
        }
    }

    /**
     * The ids come from casting the selected spinner items, so the spinners must hold the Bank and
     * Income objects that setBanks and setIncomeRanges put there.
     */
    private fun secondSignup() {
        viewModel.sendData(
            txtName.toString(),
            txtLastName.toString(),
            (spinnerBank.selectedItem as Bank).id,
            (spinnerRange.selectedItem as Income).id,
            txtDni.toString()
        )
    }

    companion object {
        /**
         * Shared by showTermsDialog and onCreate, so a re-created terms sheet is found and gets
         * its click listener again.
         */
        private const val TAG_TERMS_DIALOG_FRAGMENT = "tag_terms_dialog_fragment"
    }
}
