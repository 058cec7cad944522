/*
 * Adapts a nullable devolution list to a RecyclerView, with a closing layout at the last position
 * and regular cards everywhere else. Each holder binds through bindTo. The holder parses the
 * yyyy-MM-dd expirationDate and compares it with the local current time to choose colours and
 * status text. Card clicks go to the listener. The helpers at the end read items by position for
 * callers outside the adapter.
 */
package co.com.nornevan.devolutions.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import co.com.nornevan.devolutions.R
import co.com.nornevan.feature.dateWithBar
import co.com.nornevan.feature.formatMoneyWithComma
import co.com.nornevan.feature.getMonthName
import co.com.nornevan.model.devolutions.Devolution

import com.google.android.material.card.MaterialCardView
import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTime
import com.soywiz.klock.DateTimeTz
import com.soywiz.klock.parse

import kotlin.math.roundToInt

class DevolutionListAdapter(
    private val list: List<Devolution>?,
    internal val listener: DevolutionItemInterface
) :
    RecyclerView.Adapter<DevolutionListAdapter.ParentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // View type 0 inflates the regular card; any other type inflates the closing layout.
        val view = if (viewType == 0) {
            inflater.inflate(R.layout.item_devolution, parent, false)
        } else {
            inflater.inflate(R.layout.moni_return_last_item, parent, false)
        }
        return if (viewType == 0) {
            ViewHolder(view, context)
        } else {
            ViewHolderLast(view, context)
        }
    }

    override fun onBindViewHolder(holder: ParentViewHolder, position: Int) {
        val isFirstOfList = position == 0
        val isLastOfList = position == (list!!.size - 1)
        holder.bindTo(list[position], isFirstOfList, isLastOfList)
    }

    /**
     * A null list gives zero items, so the binding methods are not reached.
     */
    override fun getItemCount(): Int = list?.size ?: 0

    /**
     * Only the final position gets type 1. With three devolutions plus a repeated last one,
     * positions 0 to 2 are cards and position 3 is the closing row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == (list!!.size - 1))
            1
        else
            0
    }

    /**
     * Shows only the month of the devolution's expiration in the closing message and ignores the
     * position flags.
     */
    inner class ViewHolderLast(itemView: View, private val context: Context) :
        ParentViewHolder(itemView) {

        private val lblYouDontPayAnymore =
            itemView.findViewById<TextView>(R.id.lblYouDontPayAnymore)

        override fun bindTo(devolution: Devolution, firstElement: Boolean, lastElement: Boolean) {

            val parsedDate = getParsedDate(devolution.expirationDate)
            // month1 is the month numbered from 1, passed as text to getMonthName.
            val monthName = getMonthName(parsedDate.month1.toString())

            lblYouDontPayAnymore.text = String.format(
                context.getString(R.string.from_month_you_dont_have_to_pay_anything),
                monthName
            )
        }

    }

    inner class ViewHolder(itemView: View, private val context: Context) :
        ParentViewHolder(itemView) {
        private val lblStatus = itemView.findViewById<TextView>(R.id.lblStatus)
        private val imageViewStatus = itemView.findViewById<ImageView>(R.id.imageViewStatus)
        private val dateNumber = itemView.findViewById<TextView>(R.id.dateNumber)
        private val dateMonth = itemView.findViewById<TextView>(R.id.dateMonth)
        private val quotaAmount = itemView.findViewById<TextView>(R.id.quotaAmount)
        private val lblTitle = itemView.findViewById<TextView>(R.id.lblTitle)
        private val regularLayout = itemView.findViewById<MaterialCardView>(R.id.regularLayout)

        override fun bindTo(devolution: Devolution, firstElement: Boolean, lastElement: Boolean) {
            itemView.context.apply {
                val parsedDate = getParsedDate(devolution.expirationDate)
                val monthName = getMonthName(parsedDate.month1.toString())
                // This is the days left, rounded, and it is negative once the date has passed. For
                // example, -1.75 rounds to -2, which counts as expired, while -1.25 rounds to -1,
                // which does not.
                val daysNumberToExpiration = (parsedDate - DateTime.nowLocal()).days.roundToInt()
                val isExpired = daysNumberToExpiration < -1
                when {
                    // Expiry is checked first, so an expired first item still gets the expired
                    // look rather than the first-item styling.
                    isExpired -> setupExpiredCard(-1 * daysNumberToExpiration)
                    firstElement -> {
                        dateColor(ContextCompat.getColor(this, R.color.darkSkyBlue))
                        lblTitle.setText(R.string.your_next_return)
                        lblTitle.setTextColor(ContextCompat.getColor(this, R.color.devolutionsTitle))
                        lblStatus.setTextColor(ContextCompat.getColor(this, R.color.moniSubtitleColor))
                    }
                    else -> {
                        dateColor(ContextCompat.getColor(this, R.color.moniSubtitleColor))
                        lblTitle.text = String.format(getString(R.string.return_of_month), monthName)
                        lblTitle.setTextColor(ContextCompat.getColor(this, R.color.devolutionsTitle))
                        lblStatus.setTextColor(ContextCompat.getColor(this, R.color.moniSubtitleColor))
                    }
                }

                dateNumber.text = parsedDate.dayOfMonth.toString()
                dateMonth.text = String.format(getString(R.string.of_), monthName)
                quotaAmount.text = devolution.total.formatMoneyWithComma()
                // For non-expired items this resets the status text and the colours that
                // setupExpiredCard may have left on a recycled holder.
                if (!isExpired) setStatusToPay(devolution.expirationDate)

                // The listener is set on each bind, so a click reports the devolution currently
                // bound.
                itemView.setOnClickListener {
                    listener.onClick(devolution = devolution)
                }

                regularLayout.visibility = View.VISIBLE
            }
        }

        private fun setupExpiredCard(daysFromExpiration: Int) {
            val context = itemView.context
            val color = ContextCompat.getColor(context, R.color.inDebtColor)
            dateColor(color)
            lblTitle.setText(R.string.your_next_return)
            lblTitle.setTextColor(ContextCompat.getColor(context, R.color.moniSubtitleColor))
            quotaAmount.setTextColor(color)
            imageViewStatus.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            // The suffix is singular only for 1; for example, 3 formats with 3 and " días".
            lblStatus.text = String.format(
                context.getString(R.string.it_expired_days_ago),
                daysFromExpiration,
                if (daysFromExpiration == 1) " día" else " días"
            )
            lblStatus.setTextColor(color)
            lblTitle.setTextColor(ContextCompat.getColor(context, R.color.devolutionsTitle))
        }

        /**
         * The days are recomputed from the date string with the same rounding as bindTo.
         */
        private fun setStatusToPay(date: String) {
            val parsedDate = getParsedDate(date)
            val daysNumberToExpiration = (parsedDate - DateTime.nowLocal()).days.roundToInt()
            lblStatus.text = ""
            // 1 matches the singular string first and 2 to 30 the plural one. Zero, -1 or more
            // than 30 leave the status empty.
            when (daysNumberToExpiration) {
                1 -> lblStatus.text = String.format(context.getString(R.string.in_day), daysNumberToExpiration)
                in 1..30 -> lblStatus.text =
                    String.format(context.getString(R.string.in_days), daysNumberToExpiration)
            }
            lblStatus.setTextColor(ContextCompat.getColor(context, R.color.moniSubtitleColor))
            imageViewStatus.setColorFilter(
                ContextCompat.getColor(context, R.color.moniSubtitleColor),
                PorterDuff.Mode.SRC_IN
            )
            quotaAmount.setTextColor(ContextCompat.getColor(context, R.color.moniSubtitleColor))
        }


        /**
         * Colours the day number and the month label together.
         */
        private fun dateColor(@ColorInt color: Int) {
            dateMonth.setTextColor(color)
            dateNumber.setTextColor(color)
        }

    }

    /**
     * A new formatter is built on each call. The time parts of the result come only from what the
     * pattern parses.
     */
    private fun getParsedDate(date: String): DateTimeTz {
        val df = DateFormat("yyyy-MM-dd")
        return df.parse(date)
    }

    /**
     * Lets onBindViewHolder call bindTo without knowing which layout the holder uses.
     */
    abstract class ParentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal abstract fun bindTo(
            devolution: Devolution,
            firstElement: Boolean,
            lastElement: Boolean
        )
    }

    interface DevolutionItemInterface {
        fun onClick(devolution: Devolution)
    }

    /**
     * This truncates toward zero and tests below 0, unlike bindTo's rounding and its test below
     * -1. A date 1.2 days past is expired here, with -1, but not on the card, where it rounds to
     * -1.
     */
    fun getIsExpired(position: Int): Boolean =
        (getParsedDate(getByPosition(position).expirationDate) - DateTime.nowLocal()).days.toInt() < 0

    fun getByPosition(position: Int): Devolution =
        list!![position]

    /**
     * Reads the first installment of the first bank entry. An empty map or installment list makes
     * first() throw NoSuchElementException.
     */
    fun getDelayPaymentDate(position: Int): String =
        getByPosition(position)
            .installmentsByBank.values.first().installments.first().delay_payment_date.dateWithBar()
}
