/*
 * Shows Facebook and Google sign-in buttons, runs each provider's login flow, and reports the
 * outcome to the hosting activity. Button labels come from fragment arguments and get a provider
 * logo appended as an image span. Provider results reach onActivityResult: Google results are
 * decoded here, and all other request codes go to Facebook's callback manager. Each provider's
 * token goes to the view model, whose per-provider state LiveData drives button enablement and
 * listener calls. The host must implement OnFragmentInteractionListener or attaching fails.
 */
package co.com.nornevan.login.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import co.com.nornevan.feature.ui.button.MoniRoundButton
import co.com.nornevan.login.R
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SocialLoginFragment : Fragment() {

    /**
     * Created in onActivityCreated; until then onActivityResult's safe call skips forwarding
     * Facebook results.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Built lazily by getGoogleApiClient and reused for every later sign-in and sign-out.
     */
    private var googleApiClient: GoogleApiClient? = null

    private val viewModel by lazy { getViewModel<SocialLoginViewModel>() }
    /**
     * Request code matched in onActivityResult; any other code with RESULT_OK is treated as a
     * Facebook result.
     */
    private val GOOGLE_SIGN_IN = 100

    private var facebookText: String? = FACEBOOK_TEXT
    private var googleText: String? = GOOGLE_TEXT

    private var mListener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With arguments from newInstance the labels come from its two keys; otherwise both
        // buttons show the same login_with string.
        if (arguments != null) {
            facebookText = arguments!!.getString(FACEBOOK_TEXT)
            googleText = arguments!!.getString(GOOGLE_TEXT)
        } else {
            facebookText = context!!.getString(R.string.login_with)
            googleText = context!!.getString(R.string.login_with)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The manager must exist before registerCallback, so Facebook results can be routed to
        // FacebookLoginCallback.
        callbackManager = CallbackManager.Factory.create()
        setUpObservers()
        LoginManager.getInstance().registerCallback(callbackManager, FacebookLoginCallback())
    }

    private fun setUpObservers() {
        // A loading state disables the button so it cannot be tapped twice; success or error
        // re-enables it and tells the listener.
        viewModel.facebookLoginState.observe(this, Observer {
            when {
                it.isError -> {
                    view!!.findViewById<MoniRoundButton>(R.id.btnLoginFacebook).isEnabled = true
                    mListener?.onFacebookLoginError()
                }
                it.isSuccess -> {
                    view!!.findViewById<MoniRoundButton>(R.id.btnLoginFacebook).isEnabled = true
                    mListener?.onFacebookLogin()
                }
                it.isLoading -> {
                    view!!.findViewById<MoniRoundButton>(R.id.btnLoginFacebook).isEnabled = false
                    mListener?.onFacebookLoginWaiting()
                }
            }
        })
        viewModel.googleLoginState.observe(this, Observer {
            when {
                it.isError -> {
                    view!!.findViewById<MoniRoundButton>(R.id.btnLoginGoogle).isEnabled = true
                    mListener?.onGoogleLoginError()
                }
                it.isSuccess -> {
                    view!!.findViewById<MoniRoundButton>(R.id.btnLoginGoogle).isEnabled = true
                    mListener?.onGoogleLogin()
                }
                // Google loading only disables its button and sends no waiting notice to the
                // listener.
                it.isLoading -> {
                    view!!.findViewById<MoniRoundButton>(R.id.btnLoginGoogle).isEnabled = false
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK are ignored, so a cancelled picker sends no listener call.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GOOGLE_SIGN_IN) {
                if (data != null)
                    onGoogleResult(data)
                else
                    mListener?.onGoogleLoginError()
            } else {
                if (data != null) {
                    callbackManager?.onActivityResult(requestCode, resultCode, data)
                } else
                    mListener?.onFacebookLoginError()
            }
        }

    }

    //region Google Handler
    private fun onGoogleResult(data: Intent) {
        // Success needs a signed-in account carrying an ID token; each missing piece reports a
        // Google error instead.
        val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)

        if (result.isSuccess) {
            mListener?.onFacebookLoginWaiting()
            if (result.signInAccount != null) {
                if (result.signInAccount?.idToken != null) {
                    viewModel.googleLogin(result.signInAccount?.idToken!!)
                } else {
                    mListener?.onGoogleLoginError()
                }
            } else {
                mListener?.onGoogleLoginError()
            }
        } else {
            mListener?.onGoogleLoginError()
        }
        // Sign-out runs after every Google result, whatever the outcome, and an
        // IllegalStateException from the client is ignored.
        try {
            Auth.GoogleSignInApi.signOut(googleApiClient)
        } catch (e: IllegalStateException) {
        }
    }
    //endregion

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_social_login, container, false)
        val btnLoginFacebook = view.findViewById<MoniRoundButton>(R.id.btnLoginFacebook)
        val btnLoginGoogle = view.findViewById<MoniRoundButton>(R.id.btnLoginGoogle)

        btnLoginFacebook.text =
            addLogoToButtonText(facebookText, R.drawable.ic_facebook_logo, true)
        btnLoginGoogle.text =
            addLogoToButtonText(googleText, R.drawable.ic_google_logo, false)

        btnLoginFacebook.setOnClickListener { facebookLogin() }
        btnLoginGoogle.setOnClickListener { googleLogin() }
        return view
    }

    private fun addLogoToButtonText(
        buttonText: String?,
        logo: Int,
        alignBaseLine: Boolean
    ): SpannableStringBuilder {
        // Two spaces are appended and the span covers only the last one, e.g. "Login" becomes
        // "Login  " (length 7) with the logo on index 6 to 7, leaving one space between the text
        // and the logo.
        val text = buttonText + "  "
        val ss = SpannableStringBuilder(text)
        // The Facebook logo sits on the baseline and the Google logo on the bottom.
        val alignMode = if (alignBaseLine) ImageSpan.ALIGN_BASELINE else ImageSpan.ALIGN_BOTTOM
        // The drawable is resolved through the fragment's context, so this needs the fragment to
        // be attached.
        val logoSpan = ImageSpan(context!!, logo, alignMode)
        ss.setSpan(logoSpan, text.length - 1, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return ss
    }

    private fun facebookLogin() {
        // already logged, we need logout first
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut()
        }
        LoginManager.getInstance()
            .logInWithReadPermissions(this, arrayListOf("public_profile", "email"))
    }

    private fun googleLogin() {
        // The result comes back to onActivityResult under GOOGLE_SIGN_IN.
        startActivityForResult(
            Auth.GoogleSignInApi.getSignInIntent(getGoogleApiClient(activity)),
            GOOGLE_SIGN_IN
        )
    }


    /**
     * Builds the client only on first use, requesting an ID token, email and account ID;
     * enableAutoManage ties its connection to the host activity's lifecycle, and a connection
     * failure is reported as a Google error.
     */
    private fun getGoogleApiClient(activity: FragmentActivity?): GoogleApiClient? {
        if (googleApiClient == null) {
            val opts = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .requestId()
                .build()
            googleApiClient = GoogleApiClient.Builder(activity!!)
                .enableAutoManage(activity) {
                    mListener!!.onGoogleLoginError()
                }
                .addApi<GoogleSignInOptions>(Auth.GOOGLE_SIGN_IN_API, opts)
                .build()
        }
        return googleApiClient
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is the only listener, so it must implement the interface or attaching
        // throws.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared here so that results arriving after detach reach no listener through the safe
        // calls.
        mListener = null
    }

    /**
     * Registered with LoginManager in onActivityCreated and fed by callbackManager from
     * onActivityResult.
     */
    private inner class FacebookLoginCallback : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {
            // The access token goes to the view model, and the outcome comes back through
            // facebookLoginState.
            viewModel.loginFacebook(loginResult.accessToken.token)
        }

        /**
         * A cancelled Facebook login changes nothing and notifies no one.
         */
        override fun onCancel() {
        }

        override fun onError(error: FacebookException) {
            // Any partial session is logged out before the error is reported.
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut()
            }
            mListener?.onFacebookLoginError()
        }

    }


    companion object {
        private const val FACEBOOK_TEXT = "facebook_text"
        private const val GOOGLE_TEXT = "google_text"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param facebookText Text on facebook button.
         * @param googleText   Text on google button.
         * @return A new instance of fragment SocialLoginFragment.
         */
        @JvmStatic
        fun newInstance(facebookText: String, googleText: String) =
            SocialLoginFragment().apply {
                // The texts are stored under the same keys that onCreate reads back, and the
                // arguments bundle is kept when the fragment is recreated.
                arguments = Bundle().apply {
                    putString(FACEBOOK_TEXT, facebookText)
                    putString(GOOGLE_TEXT, googleText)
                }
            }
    }

    /**
     * Implemented by the host activity. Facebook gets waiting, success and error notices, while
     * Google gets success and error notices.
     */
    interface OnFragmentInteractionListener {
        fun onFacebookLoginWaiting()
        fun onFacebookLogin()
        fun onFacebookLoginError()
        fun onGoogleLogin()
        fun onGoogleLoginError()
    }
}
