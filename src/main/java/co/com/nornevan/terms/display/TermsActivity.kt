/*
 * Base terms screen that fetches and titles the terms and conditions.
 */
package co.com.nornevan.terms.display

import co.com.nornevan.terms.R

class TermsActivity : BaseTermsActivity() {

    override fun requestHtml() = viewModel.fetchTerms()

    override fun toolbarTitle(): String = getString(R.string.terms_and_conditions)

}
