package kotlinx.android.synthetic.main.activity_phone_verification_error.view

import android.view.View
import android.widget.TextView
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.phone.R

/*
 * The View accessors the Kotlin Android Extensions plugin generates for layout
 * activity_phone_verification_error (phone), kept as source.
 */

val View.btnResendPin: MoniBlueButton get() = findViewById(R.id.btnResendPin)
val View.btnSendAnotherNumber: TextView get() = findViewById(R.id.btnSendAnotherNumber)
