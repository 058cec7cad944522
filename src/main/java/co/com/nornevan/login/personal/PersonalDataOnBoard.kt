/*
 * Builds the personal-data onboarding dialog by passing a SimpleOnBoardDialogConfig to the
 * inherited init call while the object is constructed. The drawable and the title, subtitle and
 * button strings are all resolved from the given context, and the listener goes straight to the
 * SimpleOnBoardDialog constructor.
 */
package co.com.nornevan.login.personal

import android.content.Context

import androidx.core.content.ContextCompat

import co.com.nornevan.feature.ui.fragment.SimpleOnBoardDialog
import co.com.nornevan.feature.ui.fragment.SimpleOnBoardDialogConfig
import co.com.nornevan.login.R

class PersonalDataOnBoard(
    context: Context,
    listener: SimpleOnBoardDialog.SimpleOnBoardDialogListener
) : SimpleOnBoardDialog(context, listener) {
    init {
        // This runs after the superclass constructor, so the base dialog already holds the context
        // and listener when the config is applied.
        init(
            context,
            SimpleOnBoardDialogConfig(
                imgResource = ContextCompat.getDrawable(context, R.drawable.icon_onboard_personal_data),
                title = context.getString(R.string.i_will_need_some_personal_information),
                subtitle = context.getString(R.string.dont_worry_about_this_informations_safety),
                btnText = context.getString(R.string.label_continue)
            )
        )
    }
}
