package kotlinx.android.synthetic.main.activity_phone_verification_error

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.phone.R
import kotlinx.android.extensions.LayoutContainer

/*
 * The accessors the Kotlin Android Extensions plugin generates for layout
 * activity_phone_verification_error (phone), kept as source: one property per view id, looked up
 * with findViewById. The toolbar ids are left out: no code reaches them through these accessors.
 */

val Activity.btnResendPin: MoniBlueButton get() = findViewById(R.id.btnResendPin)
val Activity.btnSendAnotherNumber: TextView get() = findViewById(R.id.btnSendAnotherNumber)

val Fragment.btnResendPin: MoniBlueButton get() = requireView().findViewById(R.id.btnResendPin)
val Fragment.btnSendAnotherNumber: TextView get() = requireView().findViewById(R.id.btnSendAnotherNumber)

val LayoutContainer.btnResendPin: MoniBlueButton get() = containerView!!.findViewById(R.id.btnResendPin)
val LayoutContainer.btnSendAnotherNumber: TextView get() = containerView!!.findViewById(R.id.btnSendAnotherNumber)
