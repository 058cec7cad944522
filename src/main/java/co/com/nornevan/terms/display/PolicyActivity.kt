/*
 * Base terms screen that fetches the privacy policy and uses its title.
 */
package co.com.nornevan.terms.display

import co.com.nornevan.terms.R

class PolicyActivity: BaseTermsActivity() {

    override fun requestHtml()= viewModel.fetchPolicy()

    override fun toolbarTitle(): String = getString(R.string.privacy_policy)

}
