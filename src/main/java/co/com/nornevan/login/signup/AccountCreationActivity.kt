/*
 * Hosts the create-account screen. The email button opens SignUpActivity, and a social-login
 * fragment reports Facebook and Google outcomes through the listener callbacks. A successful
 * social login asks the ViewModel whether the profile is complete, and the userIsComplete observer
 * then routes to the score screen or to personal-data entry. Errors from the fragment or from the
 * ViewModel state hide the progress bar and show the login error dialog.
 */
package co.com.nornevan.login.signup

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.core.widget.ContentLoadingProgressBar
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.login.R
import co.com.nornevan.login.login.LoginErrorFragment
import co.com.nornevan.login.personal.PersonalDataActivity
import co.com.nornevan.login.social.SocialLoginFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel

class AccountCreationActivity : MoniActivity(),
        SocialLoginFragment.OnFragmentInteractionListener {

    companion object {
        private const val TAG_LOGIN_ERROR_FRAGMENT = "login_error_fragment"
    }

    private lateinit var progressBar: ContentLoadingProgressBar
    private val viewModel by lazy { getViewModel<AccountCreationViewModel>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_creation)
        findToolbar().init(getString(R.string.create_an_account))
        progressBar = findViewById(R.id.progressBar)
        addSocialFragment(getString(R.string.create_with))
        findViewById<MoniBlueButton>(R.id.btnCreateWithEmail)
                .setOnClickListener {
                    startActivity(Intent(this, SignUpActivity::class.java))
                }
        setUpObservers()
    }

    private fun setUpObservers() {
        viewModel.getState().observe(this, Observer{
            when {
                it.isLoading -> {
                    progressBar.show()
                }
                it.isError -> {
                    progressBar.hide()
                    showLoginErrorDialog()
                }
                it.isSuccess -> {
                    progressBar.hide()
                }
            }
        })

        // Fires only after getUserIsComplete finishes. Both true and false hide the progress bar,
        // which also ends the wait begun by onFacebookLoginWaiting.
        viewModel.userIsComplete.observe(this, Observer{
            progressBar.hide()
            if (it) {
                toMain()
            } else {
                toPersonalData()
            }
        })
    }

    private fun toPersonalData() = startActivity(Intent(this, PersonalDataActivity::class.java))

    private fun toMain() {
        // The score activity is resolved by name at run time, and finishAffinity then closes this
        // activity and those below it in the task.
        startActivity(Intent(this, Class.forName("co.com.nornevan.main.score.ScoreActivity")))
        finishAffinity()
    }

    private fun addSocialFragment(btnText: String) {
        // Add SocialLoginFragment to container
        supportFragmentManager.run {
            beginTransaction().run {
                add(R.id.fragmentContainer,
                        SocialLoginFragment.newInstance(
                                facebookText = btnText,
                                googleText = btnText))
                commit()
            }
        }
    }

    /**
     * Both social logins lead to the same profile check, and its answer comes back through
     * userIsComplete.
     */
    override fun onFacebookLogin() {
        viewModel.getUserIsComplete()
    }

    override fun onFacebookLoginWaiting() {
        progressBar.show()
    }

    override fun onFacebookLoginError() {
        progressBar.hide()
        showLoginErrorDialog()
    }

    override fun onGoogleLogin() {
        viewModel.getUserIsComplete()
    }

    override fun onGoogleLoginError() {
        progressBar.hide()
        showLoginErrorDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of intents started from the fragment come back to this activity, so they are
        // passed on to whatever fragment is in the container.
        supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Any error dialog already shown under the tag is removed in the same transaction, so repeated
     * errors leave only one dialog. show adds the new dialog and commits the transaction, which is
     * also put on the back stack.
     */
    private fun showLoginErrorDialog() {
        supportFragmentManager
                .beginTransaction()
                .apply {
                    supportFragmentManager.findFragmentByTag(TAG_LOGIN_ERROR_FRAGMENT)
                            ?.run { remove(this) }
                }.addToBackStack(null)
                .let { LoginErrorFragment.newInstance().show(it, TAG_LOGIN_ERROR_FRAGMENT) }
    }

}
