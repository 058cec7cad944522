package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import co.com.nornevan.feature.ui.button.MoniBlueButton
import co.com.nornevan.feature.ui.edit.MoniTextInput
import co.com.nornevan.login.R
import kotlinx.android.extensions.LayoutContainer

// Accessors the Kotlin Android Extensions plugin generates for the layout activity_login (ids the code uses).

val Activity.btnLogin: MoniBlueButton
    get() = findViewById(R.id.btnLogin)

val Fragment.btnLogin: MoniBlueButton
    get() = requireView().findViewById(R.id.btnLogin)

val LayoutContainer.btnLogin: MoniBlueButton
    get() = containerView!!.findViewById(R.id.btnLogin)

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

val Activity.txtEmail: MoniTextInput
    get() = findViewById(R.id.txtEmail)

val Fragment.txtEmail: MoniTextInput
    get() = requireView().findViewById(R.id.txtEmail)

val LayoutContainer.txtEmail: MoniTextInput
    get() = containerView!!.findViewById(R.id.txtEmail)

val Activity.txtPass: MoniTextInput
    get() = findViewById(R.id.txtPass)

val Fragment.txtPass: MoniTextInput
    get() = requireView().findViewById(R.id.txtPass)

val LayoutContainer.txtPass: MoniTextInput
    get() = containerView!!.findViewById(R.id.txtPass)
