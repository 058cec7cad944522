/*
 * Shows a modal message dialog with a transparent window, a message, a positive button, an
 * optional negative button and a close button. Both constructors go through init, which inflates
 * the layout, looks up the views, then applies labels, listeners and message through the public
 * setters before wiring the clicks. The setters can be called again after construction to change
 * text or swap callbacks, because each click reads the current listener when it happens, invokes
 * it with the dialog as argument and then dismisses.
 */
package co.com.nornevan.feature.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.ImageButton
import android.widget.TextView
import co.com.nornevan.feature.ui.button.MoniRoundButton

class MoniDialog : Dialog {

    private lateinit var mMessage: TextView
    private lateinit var mBtnPositive: MoniRoundButton
    private lateinit var mBtnNegative: MoniRoundButton

    private var mPositiveListener: ((Any) -> Unit)? = null
    private var mNegativeListener: ((Any) -> Unit)? = null

    /**
     * Default positive label, read from string resources in init and used whenever
     * setPositiveLabel gets null.
     */
    private lateinit var ok: String
    private lateinit var btnClose: ImageButton

    /**
     * Message-only form: the positive button shows the default label, the negative button is
     * hidden, and clicks only dismiss.
     */
    constructor(
        context: Context,
        message: String
    ) : super(context) {
        init(context, null, null, null, null, message)
    }

    constructor(
        context: Context,
        positiveLabel: String? = null,
        positiveListener: ((Any) -> Unit)? = null,
        negativeLabel: String? = null,
        negativeListener: ((Any) -> Unit)? = null,
        message: String
    ) : super(context) {
        init(
            context,
            positiveLabel,
            positiveListener,
            negativeLabel,
            negativeListener,
            message
        )
    }

    private fun init(
        ctx: Context,
        positiveLabel: String?,
        positiveListener: ((Any) -> Unit)?,
        negativeLabel: String?,
        negativeListener: ((Any) -> Unit)?,
        message: String
    ) {
        // Has to come before setContentView, because Android rejects window feature requests once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(co.com.nornevan.feature.R.layout.dialog_moni_layout)
        // Replaces the default window background so only the inflated layout is drawn.
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Loaded before setPositiveLabel runs below, which reads this lateinit when the label is
        // null and would otherwise throw.
        ok = ctx.resources.getString(co.com.nornevan.feature.R.string.accept)
        mBtnPositive = findViewById(co.com.nornevan.feature.R.id.btnPositive)
        mBtnNegative = findViewById(co.com.nornevan.feature.R.id.btnNegative)
        mMessage = findViewById(co.com.nornevan.feature.R.id.txtMessage)
        btnClose = findViewById(co.com.nornevan.feature.R.id.btnClose)

        // The setters run only after every findViewById above, since they write to those lateinit
        // views.
        setPositiveLabel(positiveLabel)
        setPositiveListener(positiveListener)
        setNegativeLabel(negativeLabel)
        setNegativeListener(negativeListener)
        setMessage(message)
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        mBtnPositive.setOnClickListener {
            // Checked at click time, so a later setPositiveListener takes effect; the dialog is
            // dismissed even when no listener is set.
            if (mPositiveListener != null) mPositiveListener!!.invoke(this)
            dismiss()
        }
        mBtnNegative.setOnClickListener {
            if (mNegativeListener != null) mNegativeListener!!.invoke(this)
            dismiss()
        }
        // Only dismisses; neither listener runs.
        btnClose.setOnClickListener { dismiss() }
    }

    fun setMessage(msg: String) {
        mMessage.text = msg
    }

    fun setPositiveLabel(label: String?) {
        // A null label falls back to the accept string, so the positive button always has text.
        if (label != null) {
            mBtnPositive.text = label
        } else mBtnPositive.text = ok
    }

    fun setNegativeLabel(label: String?) {
        // A null label hides the button with GONE, and a later non-null label shows it again.
        if (label != null) {
            mBtnNegative.text = label
            mBtnNegative.visibility = View.VISIBLE
        } else {
            mBtnNegative.visibility = View.GONE
        }
    }

    fun setPositiveListener(action: ((Any) -> Unit)?) {
        mPositiveListener = action
    }

    fun setNegativeListener(action: ((Any) -> Unit)?) {
        mNegativeListener = action
    }
}
