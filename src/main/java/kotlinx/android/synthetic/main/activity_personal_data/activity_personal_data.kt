package kotlinx.android.synthetic.main.activity_personal_data

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.spinner.MoniSpinner
import co.com.nornevan.login.R
import kotlinx.android.extensions.LayoutContainer

// Accessors the Kotlin Android Extensions plugin generates for the layout activity_personal_data (ids the code uses).

val Activity.btnNext: MoniBlueButton
    get() = findViewById(R.id.btnNext)

val Fragment.btnNext: MoniBlueButton
    get() = requireView().findViewById(R.id.btnNext)

val LayoutContainer.btnNext: MoniBlueButton
    get() = containerView!!.findViewById(R.id.btnNext)

val Activity.progressBar: ContentLoadingProgressBar
    get() = findViewById(R.id.progressBar)

val Fragment.progressBar: ContentLoadingProgressBar
    get() = requireView().findViewById(R.id.progressBar)

val LayoutContainer.progressBar: ContentLoadingProgressBar
    get() = containerView!!.findViewById(R.id.progressBar)

val Activity.scroll: NestedScrollView
    get() = findViewById(R.id.scroll)

val Fragment.scroll: NestedScrollView
    get() = requireView().findViewById(R.id.scroll)

val LayoutContainer.scroll: NestedScrollView
    get() = containerView!!.findViewById(R.id.scroll)

val Activity.spinnerBank: MoniSpinner
    get() = findViewById(R.id.spinnerBank)

val Fragment.spinnerBank: MoniSpinner
    get() = requireView().findViewById(R.id.spinnerBank)

val LayoutContainer.spinnerBank: MoniSpinner
    get() = containerView!!.findViewById(R.id.spinnerBank)

val Activity.spinnerRange: MoniSpinner
    get() = findViewById(R.id.spinnerRange)

val Fragment.spinnerRange: MoniSpinner
    get() = requireView().findViewById(R.id.spinnerRange)

val LayoutContainer.spinnerRange: MoniSpinner
    get() = containerView!!.findViewById(R.id.spinnerRange)

val Activity.txtDni: MoniTextInput
    get() = findViewById(R.id.txtDni)

val Fragment.txtDni: MoniTextInput
    get() = requireView().findViewById(R.id.txtDni)

val LayoutContainer.txtDni: MoniTextInput
    get() = containerView!!.findViewById(R.id.txtDni)

val Activity.txtLastName: MoniTextInput
    get() = findViewById(R.id.txtLastName)

val Fragment.txtLastName: MoniTextInput
    get() = requireView().findViewById(R.id.txtLastName)

val LayoutContainer.txtLastName: MoniTextInput
    get() = containerView!!.findViewById(R.id.txtLastName)

val Activity.txtName: MoniTextInput
    get() = findViewById(R.id.txtName)

val Fragment.txtName: MoniTextInput
    get() = requireView().findViewById(R.id.txtName)

val LayoutContainer.txtName: MoniTextInput
    get() = containerView!!.findViewById(R.id.txtName)
