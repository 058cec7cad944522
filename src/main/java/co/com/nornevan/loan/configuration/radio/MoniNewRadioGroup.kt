/*
 * Makes a LinearLayout behave as a radio group over its MoniNewRadioButton children, matching them
 * by their quotas value rather than by identity. Every selection path goes through click, which
 * sets the checked state of all radios and then notifies the one stored click listener. The
 * selected property reads that state back. Children that are not MoniNewRadioButton are skipped
 * everywhere.
 */
package co.com.nornevan.loan.configuration.radio

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class MoniNewRadioGroup : LinearLayout {
    private var onClickListener: OnClickListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setFirstSelected()
    }

    /**
     * Returns the first checked radio in child order that is not disabled. It returns null when
     * none is checked, and also when the checked one is disabled.
     */
    val selected: MoniNewRadioButton? get() {
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            if (child is MoniNewRadioButton) {
                if (child.isChecked && !child.isDisabled) {
                    return child
                }
            }
        }
        return null
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Keeps the listener here instead of passing it to super, so taps on the group itself do not
     * fire it; it runs only from click, after a selection change.
     */
    override fun setOnClickListener(onClickListener: OnClickListener?) {
        this.onClickListener = onClickListener
    }

    /**
     * Checks every radio whose quotas equal the clicked one's and unchecks all others. For
     * example, with radios of quotas 6, 12 and 12, clicking either 12 checks both 12s.
     */
    protected fun click(moniNewRadioButton: MoniNewRadioButton) {
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            if (child is MoniNewRadioButton) {
                child.isChecked = moniNewRadioButton.quotas == child.quotas
            }
        }
        if (onClickListener != null) {
            // Passes null as the view, so a listener cannot rely on its argument.
            onClickListener?.onClick(null)
        }
    }

    private fun setFirstSelected() {
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            if (child is MoniNewRadioButton) {
                click(child)
                break
            }
        }
    }

    /**
     * Walks backward from the last child to find the final radio and selects it; does nothing when
     * the group holds no radio.
     */
    fun setLastSelected() {
        var selectedRadio: MoniNewRadioButton? = null
        for (i in childCount - 1 downTo 0) {
            val child: View = getChildAt(i)
            if (child is MoniNewRadioButton) {
                selectedRadio = child
                break
            }
        }
        if (selectedRadio != null) {
            click(selectedRadio)
        }
    }

    /**
     * Searches from the end, so with duplicate quotas the last match is passed to click, which
     * checks all equal ones anyway. A null quota or no match leaves the selection unchanged and
     * fires no listener.
     */
    fun selectByQuota(quota: Int?) {
        var selectedRadio: MoniNewRadioButton? = null
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)

            if (child is MoniNewRadioButton) {
                val radioQuotas = child.quotas

                if (quota != null && radioQuotas == quota) {
                    selectedRadio = child
                    break
                }
            }
        }

        if (selectedRadio != null) {
            click(selectedRadio)
        }
    }
}
