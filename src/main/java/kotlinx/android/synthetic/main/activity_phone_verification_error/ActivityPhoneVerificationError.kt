package kotlinx.android.synthetic.main.activity_phone_verification_error

import android.app.Activity
import android.widget.TextView
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.phone.R

/*
 * The accessors the Kotlin Android Extensions plugin generates for layout
 * activity_phone_verification_error (phone), kept as source: one property per view id, looked up
 * with findViewById. The toolbar ids are left out: no code reaches them through these accessors.
 */

val Activity.btnResendPin: MoniBlueButton get() = findViewById(R.id.btnResendPin)
val Activity.btnSendAnotherNumber: TextView get() = findViewById(R.id.btnSendAnotherNumber)
