package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import androidx.core.widget.NestedScrollView
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.login.R

// Accessors the Kotlin Android Extensions plugin generates for the layout activity_login (ids the code uses).

val Activity.btnLogin: MoniBlueButton
    get() = findViewById(R.id.btnLogin)

val Activity.scroll: NestedScrollView
    get() = findViewById(R.id.scroll)

val Activity.txtEmail: MoniTextInput
    get() = findViewById(R.id.txtEmail)

val Activity.txtPass: MoniTextInput
    get() = findViewById(R.id.txtPass)
