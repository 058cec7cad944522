/*
 * Runs the email and password login screen. Button taps and the keyboard's Done action call
 * LoginViewModel.login, and the activity reacts to the view model's state LiveData: it toggles the
 * progress bar, dims the scroll view, and shows either a field error or an error dialog. A second
 * LiveData, userIsComplete, picks the next screen. Social login lives in SocialLoginFragment
 * inside fragmentContainer. Its callbacks reuse the same loading and error UI, and on success they
 * ask the view model for userIsComplete.
 */
package co.com.nornevan.login.login

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import co.com.nornevan.feature.MoniActivity
import co.com.nornevan.feature.ui.edit.addTextChangedListener
import co.com.nornevan.feature.ui.setupScrollToViewListener
import co.com.nornevan.login.R
import co.com.nornevan.login.personal.PersonalDataActivity
import co.com.nornevan.login.recovery.RecoverPasswordActivity
import co.com.nornevan.login.signup.AccountCreationActivity
import co.com.nornevan.login.social.SocialLoginFragment
import kotlinx.android.synthetic.main.activity_login.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LoginActivity : MoniActivity(),
                      SocialLoginFragment.OnFragmentInteractionListener {

    companion object {
        /**
         * Lets showLoginErrorDialog find an existing dialog and remove it, so repeated errors
         * replace the dialog rather than stack.
         */
        private const val TAG_LOGIN_ERROR_FRAGMENT = "login_error_fragment"
    }

    /**
     * Resolved through Koin on first access, which is in setUpObservers at the latest.
     */
    private val viewModel: LoginViewModel by lazy {
        getViewModel<LoginViewModel>()
    }

    /**
     * Assigned in setUpView, which onCreate runs before setUpObservers, because the observers and
     * the social callbacks use it.
     */
    private lateinit var progressBar: ContentLoadingProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        setUpView()
        setUpObservers()
    }

    private fun setUpObservers() {
        viewModel.state.observe(this, Observer {
            // Branches are checked in order, so a state with several flags set is treated as
            // loading; a state with no flag set leaves the UI unchanged.
            when {
                it.isLoading -> {
                    progressBar.show()
                    scroll.alpha = 0.2f
                    btnLogin.isEnabled = false
                }
                it.isError -> {
                    progressBar.hide()
                    scroll.alpha = 1.0f
                    txtEmail.requestFocus()
                    // A blank or null message shows the generic dialog; otherwise the field picks
                    // the input, e.g. field "password" with message "Wrong password" sets the
                    // error on txtPass.
                    if(it.message.isNullOrBlank())
                        showLoginErrorDialog()
                    else
                        handleErrorForInputs(it.field, it.message)
                    btnLogin.isEnabled = true
                }
                it.isSuccess -> {
                    progressBar.hide()
                    scroll.alpha = 1.0f
                    btnLogin.isEnabled = true
                    txtEmail.setError(null)
                }
            }
        })

        viewModel.userIsComplete.observe(this, Observer {
            if (it)
                toScore()
            else
                toPersonalData()
        })
    }

    private fun toPersonalData() {
        startActivity(Intent(this, PersonalDataActivity::class.java))
    }

    private fun toScore() {
        startActivity(Intent(this, Class.forName("co.com.nornevan.main.score.ScoreActivity")))
        // Clears every activity in the task, so Back cannot return to login; toPersonalData leaves
        // login on the stack.
        finishAffinity()
    }

    private fun handleErrorForInputs(field: String?, message: String?) {
        // A null field, or any field besides the three listed, shows nothing even when the message
        // is non-blank.
        field?.let {
            when (it) {
                "email",
                "non_field_errors" -> {
                    txtEmail.setError(message)
                    txtEmail.requestFocus()
                    txtPass.setError(null)
                }
                "password" -> {
                    txtPass.setError(message)
                    txtPass.requestFocus()
                    txtEmail.setError(null)
                }
                else -> {}
            }
        }
    }

    private fun showLoginErrorDialog() {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        // The old dialog is removed in the same transaction that show commits, and the transaction
        // is added to the back stack.
        fm.findFragmentByTag(TAG_LOGIN_ERROR_FRAGMENT)?.let {
            ft.remove(it)
        }
        ft.addToBackStack(null)

        LoginErrorFragment.newInstance().show(ft, TAG_LOGIN_ERROR_FRAGMENT)
    }

    private fun setUpView() {
        init(findToolbar(), getString(R.string.enter_your_account))

        progressBar = findViewById(R.id.progressBar)

        // After recreation the fragment manager restores the existing fragment, and this check
        // stops a second copy being added.
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) == null)
            addSocialFragment(getString(R.string.login_with))

        setupScrollToViewListener(scroll, txtEmail, txtPass)

        // Returning true consumes Done; other actions return false and fall through to default
        // handling.
        txtPass.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnLogin.performClick()
                return@OnEditorActionListener true
            }
            false
        })

        txtEmail.addTextChangedListener {
            afterTextChangedAction()
        }

        txtPass.addTextChangedListener {
            afterTextChangedAction()
        }

        btnLogin.setOnClickListener {
            viewModel.login(this.txtEmail.toString(), this.txtPass.toString())
        }

        findViewById<TextView>(R.id.btnForgotPassword).setOnClickListener {
            startActivity(Intent(this, RecoverPasswordActivity::class.java))
            finish()
        }

        findViewById<TextView>(R.id.btnCreateAccount).setOnClickListener {
            startActivity(Intent(this, AccountCreationActivity::class.java))
            finish()
        }
    }

    private fun afterTextChangedAction() {
        // Recomputed on every text change in either input, so the button is enabled only while
        // both inputs pass isValid.
        btnLogin.isEnabled = txtEmail.isValid() && txtPass.isValid()
    }

    private fun addSocialFragment(btnText: String) {
        val fm = supportFragmentManager
        val ft: FragmentTransaction = fm.beginTransaction().apply {
            add(R.id.fragmentContainer, SocialLoginFragment.newInstance(btnText, btnText))
        }
        ft.commit()
    }

    override fun onFacebookLogin() {
        // Social success skips the state LiveData; userIsComplete alone drives navigation.
        viewModel.getUserIsComplete()
    }

    override fun onFacebookLoginWaiting() {
        // Unlike the loading state, this leaves btnLogin enabled.
        progressBar.show()
        scroll.alpha = 0.2f
    }

    override fun onFacebookLoginError() {
        progressBar.hide()
        scroll.alpha = 1.0f
        showLoginErrorDialog()
    }

    override fun onGoogleLogin() {
        viewModel.getUserIsComplete()
    }

    override fun onGoogleLoginError() {
        progressBar.hide()
        scroll.alpha = 1.0f
        showLoginErrorDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to whatever fragment sits in fragmentContainer, so the social sign-in flow
        // can handle them; nothing is forwarded if no fragment is there.
        val socialFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        socialFragment?.onActivityResult(requestCode, resultCode, data)
    }
}
