package kotlinx.android.synthetic.main.activity_login.view

import android.view.View
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.login.R

// View accessors the Kotlin Android Extensions plugin generates for the layout activity_login.

val View.btnLogin: MoniBlueButton
    get() = findViewById(R.id.btnLogin)

val View.progressBar: ContentLoadingProgressBar
    get() = findViewById(R.id.progressBar)

val View.scroll: NestedScrollView
    get() = findViewById(R.id.scroll)

val View.txtEmail: MoniTextInput
    get() = findViewById(R.id.txtEmail)

val View.txtPass: MoniTextInput
    get() = findViewById(R.id.txtPass)
