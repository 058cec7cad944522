/*
 * Extension properties that let any Activity read the personal data form's views by id. Nothing is
 * cached, so every read searches the view tree again. Reading one from an activity whose layout
 * lacks that id puts null into a non-null type and throws.
 */
package kotlinx.android.synthetic.main.activity_personal_data

import android.app.Activity
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.feature.ui.spinner.MoniSpinner
import co.com.nornevan.login.R

// Accessors the Kotlin Android Extensions plugin generates for the layout activity_personal_data (ids the code uses).

val Activity.btnNext: MoniBlueButton
    get() = findViewById(R.id.btnNext)

val Activity.progressBar: ContentLoadingProgressBar
    get() = findViewById(R.id.progressBar)

/**
 * The login layout's accessors also declare Activity.scroll, in another package, so the import
 * decides which one a file uses.
 */
val Activity.scroll: NestedScrollView
    get() = findViewById(R.id.scroll)

val Activity.spinnerBank: MoniSpinner
    get() = findViewById(R.id.spinnerBank)

val Activity.spinnerRange: MoniSpinner
    get() = findViewById(R.id.spinnerRange)

val Activity.txtDni: MoniTextInput
    get() = findViewById(R.id.txtDni)

val Activity.txtLastName: MoniTextInput
    get() = findViewById(R.id.txtLastName)

val Activity.txtName: MoniTextInput
    get() = findViewById(R.id.txtName)
