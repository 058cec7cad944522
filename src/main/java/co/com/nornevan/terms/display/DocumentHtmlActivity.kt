/*
 * Shows one of several legal documents, chosen by a type key from the launching intent. start()
 * packs the type and the optional installments, amount and bank id as string extras. onCreate
 * unpacks them into fields before the base setup runs, and requestHtml forwards all four to the
 * view model's fetchDocument. The type key also picks the toolbar title.
 */
package co.com.nornevan.terms.display

import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.com.nornevan.terms.R

class DocumentHtmlActivity: BaseTermsActivity() {

    private var docType: String = ""
    private var installments: String? = null
    private var amount: String? = null
    private var bankId: String? = null

    // Extras are read before super.onCreate because the toolbar title depends on docType
    override fun onCreate(savedInstanceState: Bundle?) {
        intent.extras?.apply {
            // A missing type becomes an empty string, which gets the blank toolbar title.
            docType = getString(DOC_TYPE_EXTRA) ?: ""
            installments = getString(INSTALLMENTS_EXTRA)
            amount = getString(AMOUNT_EXTRA)
            bankId = getString(BANK_ID_EXTRA)
        }
        super.onCreate(savedInstanceState)
    }
    override fun requestHtml() {
        viewModel.fetchDocument(docType, installments, amount, bankId)
    }

    /**
     * Any key that is not one of the five constants gives a blank title.
     */
    override fun toolbarTitle(): String = when (docType) {
        CREDIT_CONDITIONS -> getString(R.string.loan_condition)
        LETTER_OF_INSTRUCTION -> getString(R.string.letter_of_instruction)
        DEBIT_AUTHORIZATION -> getString(R.string.debit_authorization)
        PROMISSORY_NOTES -> getString(R.string.promissory_notes)
        MUTUAL_AGREEMENT -> getString(R.string.mutual_agreement)
        else -> ""
    }
    companion object{
        /**
         * Public keys that callers pass as docType to start().
         */
        const val CREDIT_CONDITIONS = "credit_conditions"
        const val LETTER_OF_INSTRUCTION = "instruction_letter"
        const val DEBIT_AUTHORIZATION = "automatic_debit_authorization"
        const val PROMISSORY_NOTES = "promissory_note"
        const val MUTUAL_AGREEMENT = "mutual_contract"
        private const val DOC_TYPE_EXTRA = "doc_type_extra"
        private const val INSTALLMENTS_EXTRA = "installments_extra"
        private const val AMOUNT_EXTRA = "amount_extra"
        private const val BANK_ID_EXTRA = "bankId_extra"

        /**
         * Null optional values are still put as extras and read back as null.
         */
        @JvmStatic
        fun start(context: Context, docType: String, installments: String? = null, amount: String?=null, bankId: String? = null) {
            val intent = Intent(context, DocumentHtmlActivity::class.java)
                    .putExtra(DOC_TYPE_EXTRA, docType)
                    .putExtra(AMOUNT_EXTRA, amount)
                    .putExtra(INSTALLMENTS_EXTRA, installments)
                    .putExtra(BANK_ID_EXTRA, bankId)
            context.startActivity(intent)
        }

    }
}
