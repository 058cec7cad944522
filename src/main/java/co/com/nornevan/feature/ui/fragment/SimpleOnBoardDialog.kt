/*
 * Base for a single-page full-screen onboarding dialog. A subclass passes a config to init, which
 * supplies the image, title, subtitle and button text. The close icon and the bottom button behave
 * the same way: each notifies the listener first and then dismisses the dialog.
 */
package co.com.nornevan.feature.ui.fragment

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import co.com.nornevan.feature.ui.button.MoniRoundButton
import co.com.nornevan.feature.ui.textview.MoniSubtitleTextView
import co.com.nornevan.feature.ui.textview.MoniTitleTextView

abstract class SimpleOnBoardDialog(
    context: Context,
    private val listener: SimpleOnBoardDialogListener
) : Dialog(context, co.com.nornevan.feature.R.style.DialogFullScreen) {


    protected fun init(context: Context, config: SimpleOnBoardDialogConfig) {
        setContentView(co.com.nornevan.feature.R.layout.simple_onboard_dialog)

        findViewById<ImageView>(co.com.nornevan.feature.R.id.imgMain).setImageDrawable(config.imgResource)
        findViewById<MoniTitleTextView>(co.com.nornevan.feature.R.id.lblTitle).text = config.title
        findViewById<MoniSubtitleTextView>(co.com.nornevan.feature.R.id.lblSubtitle).text = config.subtitle
        findViewById<MoniRoundButton>(co.com.nornevan.feature.R.id.btnBottom).text = config.btnText

        // The listener is called before dismiss, so it runs while the dialog is still showing.
        findViewById<ImageView>(co.com.nornevan.feature.R.id.btnClose).setOnClickListener {
            listener.onDismissed()
            dismiss()
        }

        findViewById<MoniRoundButton>(co.com.nornevan.feature.R.id.btnBottom).setOnClickListener {
            listener.onDismissed()
            dismiss()
        }
    }

    /**
     * This class calls it only from the close and bottom-button clicks, not from other ways the
     * dialog may close.
     */
    interface SimpleOnBoardDialogListener {

        fun onDismissed()
    }
}
