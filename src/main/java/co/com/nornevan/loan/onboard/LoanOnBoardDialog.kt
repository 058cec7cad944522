/*
 * Supplies the loan onboarding content to the shared OnBoardDialogFragment: a title, a button
 * label and three numbered steps. Each step has a text, an icon and a background, all resolved
 * from the dialog's context. Construction hands off to the base class's init, and each time
 * content is added the dialog window gets a custom animation style.
 */
package co.com.nornevan.loan.onboard

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import co.com.nornevan.feature.ui.fragment.OnBoardDialogFragment
import co.com.nornevan.feature.ui.fragment.OnBoardDialogItem
import co.com.nornevan.loan.R

class LoanOnBoardDialog(context: Context) : OnBoardDialogFragment(context) {

    init {
        // Kotlin runs this block after the base constructor has finished, so the base init is
        // reached only once the subclass is constructed.
        init(context)
    }

    override fun getTitle(): String = context.getString(R.string.request_your_loan_instantly)

    override fun getButtonText(): String = context.getString(R.string.calculate_my_loan)

    /**
     * Steps are numbered 1 to 3 in display order. getDrawable returns null for a missing resource,
     * and that null is passed into the item unchanged.
     */
    override fun getItems(): List<OnBoardDialogItem> = arrayOf(
            OnBoardDialogItem(
                    text = context.getString(R.string.choose_how_much_and_how_you_give_it_back),
                    stepNumber = 1,
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_icon_onboard_loan_1),
                    backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.ic_onboard_loan_bg_1)
            ),
            OnBoardDialogItem(
                    text = context.getString(R.string.afterwards_you_choose_the_bank_where_you_want_me_to_deposit),
                    stepNumber = 2,
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_icon_onboard_loan_2),
                    backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.ic_onboard_loan_bg_2)
            ),
            OnBoardDialogItem(
                    text = context.getString(R.string.check_payment_dates_and_confirm),
                    stepNumber = 3,
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_icon_onboard_loan_3),
                    backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.ic_onboard_loan_bg_3)
            )
    ).toList()

    override fun addContentView(view: View, params: ViewGroup.LayoutParams?) {
        super.addContentView(view, params)

        // Set after the base call; the safe calls skip it when the dialog has no window.
        window?.attributes?.windowAnimations = R.style.DialogAnimation;
    }

}
