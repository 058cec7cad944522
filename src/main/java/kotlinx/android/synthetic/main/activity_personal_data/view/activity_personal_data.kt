package kotlinx.android.synthetic.main.activity_personal_data.view

import android.view.View
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.spinner.MoniSpinner
import co.com.nornevan.login.R

// View accessors the Kotlin Android Extensions plugin generates for the layout activity_personal_data.

val View.btnNext: MoniBlueButton
    get() = findViewById(R.id.btnNext)

val View.progressBar: ContentLoadingProgressBar
    get() = findViewById(R.id.progressBar)

val View.scroll: NestedScrollView
    get() = findViewById(R.id.scroll)

val View.spinnerBank: MoniSpinner
    get() = findViewById(R.id.spinnerBank)

val View.spinnerRange: MoniSpinner
    get() = findViewById(R.id.spinnerRange)

val View.txtDni: MoniTextInput
    get() = findViewById(R.id.txtDni)

val View.txtLastName: MoniTextInput
    get() = findViewById(R.id.txtLastName)

val View.txtName: MoniTextInput
    get() = findViewById(R.id.txtName)
