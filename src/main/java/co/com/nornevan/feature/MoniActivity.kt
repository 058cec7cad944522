/*
 * Base activity that gives every screen shared dialog and toolbar behaviour. All dialog helpers
 * funnel into showMoniDialog, which builds and shows a MoniDialog with the given labels and
 * listeners. Toolbar setup funnels into initToolbar, which installs the toolbar as the action bar,
 * styles and centres its title, paints the status bar gradient and wires the help button. Callers
 * must pass a toolbar whose layout contains the help ImageView.
 */
package co.com.nornevan.feature

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import co.com.nornevan.feature.ui.dialog.MoniDialog

import org.koin.core.KoinComponent

/**
 * Abstract, so each screen subclasses it; as a KoinComponent, subclasses can obtain dependencies
 * from Koin.
 */
abstract class MoniActivity : AppCompatActivity(), KoinComponent {

    fun showMoniDialog(
        message: String?,
        positiveLabel: String? = null,
        positiveListener: ((dialog: Any) -> Unit)? = null,
        negativeLabel: String? = null,
        negativeListener: ((dialog: Any) -> Unit)? = null
    ) {
        // The message parameter is nullable, but a null message throws NullPointerException here,
        // before the dialog is built.
        MoniDialog(
            context = this,
            positiveLabel = positiveLabel,
            positiveListener = positiveListener,
            negativeLabel = negativeLabel,
            negativeListener = negativeListener,
            message = message!!
        ).show()
    }

    /**
     * No labels are passed, so MoniDialog receives null for both and no negative listener.
     */
    fun showMoniDialog(message: String?, positiveAction: (dialog: Any) -> Unit) =
        showMoniDialog(message = message, positiveListener = positiveAction)

    fun showUnexpectedErrorDialog() {
        showMoniDialog(
            message = getString(R.string.unexpected_error_has_ocurred_retry),
        )
    }

    /**
     * The positive listener closes this activity once the user acknowledges the error.
     */
    fun showUnexpectedErrorDialogAndFinish() {
        showMoniDialog(
            message = getString(R.string.unexpected_error_has_ocurred_retry),
            positiveListener = {
                finish()
            }
        )

    }

    /**
     * The default labels are read from resources each time the method is called, and no negative
     * listener is passed.
     */
    fun showConfirmationDialog(
        message: String,
        function: (dialog: Any) -> Unit,
        positiveLabel: String? = getString(R.string.yes_label),
        negativeLabel: String? = getString(R.string.cancel_label)
    ) {
        showMoniDialog(
            message = message,
            positiveLabel = positiveLabel,
            positiveListener = function,
            negativeLabel = negativeLabel,
        )
    }

    fun showConfirmationDialog(message: String, onConfirm: (dialog: Any) -> Unit) =
        showConfirmationDialog(message = message, function = onConfirm)

    /**
     * Returning true marks the toolbar's up arrow as handled after it acts as a back press.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The current layout must contain a Toolbar with id toolbarMoni.
     */
    fun findToolbar():Toolbar{
        return findViewById(R.id.toolbarMoni)
    }

    protected fun Toolbar.init(title: String, hideHelpButton: Boolean = false) {
        initToolbar(this, title, hideHelpButton)
    }

    /**
     * Plain form of [Toolbar.init]; with hasBackButton false the up arrow is not shown.
     */
    @JvmName("initWithToolbar")
    protected fun init(toolbar: Toolbar?, title: String, hasBackButton: Boolean = true) {
        // A null toolbar skips setup, yet the next line still applies to whatever action bar is
        // set; because it runs after initToolbar, hasBackButton false overrides the up arrow that
        // initToolbar enables.
        toolbar?.let { initToolbar(it, title) }
        supportActionBar?.setDisplayHomeAsUpEnabled(hasBackButton)
    }

    fun initToolbar(
        toolbar: Toolbar,
        title: String,
        hideHelpButton: Boolean = false,
        customHelpButtonAction: (() -> Unit)? = null
    ) {
        // This must come first, or supportActionBar below would refer to the previous or a null
        // action bar.
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setTitle(title)
            setHomeAsUpIndicator(R.drawable.ic_chevron_left_white)
            setDisplayHomeAsUpEnabled(true)
        }
        toolbar.setTitleTextAppearance(toolbar.context, R.style.MoniToolbar)
        // Centring finds the title view by its text, so it must run after the title is set above.
        centerToolbarTitle(toolbar)
        setStatusBarGradient()

        with(toolbar.findViewById<ImageView>(R.id.toolbarHelp)) {
            if (hideHelpButton) {
                invisible()
            } else {
                setOnClickListener {
                    // invoke() returns Unit when an action is given, so the run block executes
                    // only when customHelpButtonAction is null.
                    customHelpButtonAction?.invoke() ?: run {
                        // Class.forName throws ClassNotFoundException if the help activity class
                        // is not in the app.
                        startActivity(Intent(this@MoniActivity, Class.forName(helpActivityName)))
                    }
                }
            }
        }

    }

    /**
     * Only on API 21 and above is the gradient drawn as the window background behind transparent
     * system bars; older versions keep their defaults.
     */
    private fun setStatusBarGradient() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val background = ContextCompat.getDrawable(this, R.drawable.back_gradient_appbar)
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = ContextCompat.getColor(context, android.R.color.transparent)
                navigationBarColor = ContextCompat.getColor(context, android.R.color.transparent)
                setBackgroundDrawable(background)
            }
        }
    }

    private fun extendToolbarBehindStatusBar(toolbar: Toolbar) {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        }

        // Moves the status bar inset from the toolbar onto its parent as top padding
        ViewCompat.setOnApplyWindowInsetsListener(toolbar) { _, insets ->
            (toolbar.parent as View).apply {
                setPadding(
                    paddingLeft, insets.systemWindowInsetTop,
                    paddingRight, paddingBottom
                )
            }
            // The top inset is zeroed because the parent already consumed it as padding, so the
            // toolbar is not pushed down twice.
            insets.replaceSystemWindowInsets(
                        insets.systemWindowInsetLeft, 0,
                        insets.systemWindowInsetRight, insets.systemWindowInsetBottom
            )
        }


    }

    private fun centerToolbarTitle(toolbar: Toolbar) {
        val title = toolbar.title
        val outViews = ArrayList<View>(1)
        // The first view whose text matches the title is taken as the title view.
        toolbar.findViewsWithText(outViews, title, View.FIND_VIEWS_WITH_TEXT)

        if (outViews.isNotEmpty()) {
            val titleTextView = outViews[0] as TextView
            titleTextView.gravity = Gravity.CENTER
            val layoutParams = titleTextView.layoutParams as Toolbar.LayoutParams
            layoutParams.width = Toolbar.LayoutParams.MATCH_PARENT
            toolbar.requestLayout()

            toolbar.navigationIcon?.intrinsicWidth?.let {
                // For example, a 48 px navigation icon gives a 144 px end margin, narrowing the
                // area in which the title is centred.
                toolbar.titleMarginEnd = it * 3
            }
        }
    }

}
