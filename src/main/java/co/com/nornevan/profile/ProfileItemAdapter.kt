/*
 * Shows a list of profile entries in a RecyclerView, with the list's last position rendered as an
 * addition row instead of an entry. The adapter picks the view type by position, inflates a
 * matching holder and binds list elements to it, while user actions go back through
 * ProfileItemInterface (set primary, delete, validate) and ItemAdditionInterface. Because holders
 * are recycled, every bind sets each listener and visibility again for the current item.
 */
package co.com.nornevan.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class ProfileItemAdapter(
    private val list: List<ProfileItem>,
    private val itemInterface: ProfileItemInterface,
    private val itemAdditionInterface: ItemAdditionInterface,
    private val additionText: String
) : RecyclerView.Adapter<ProfileItemAdapter.BaseViewHolder>() {

  companion object {
    private const val TYPE_ITEM = 0
    private const val TYPE_ITEM_ADD = 1
  }

  /**
   * Only the last position is an addition row: with five items, position 4 gets TYPE_ITEM_ADD and
   * positions 0 to 3 get TYPE_ITEM, and an empty list yields no rows at all.
   */
  override fun getItemViewType(position: Int): Int {
    return if (position == list.size - 1) TYPE_ITEM_ADD else TYPE_ITEM
  }

  override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
  ): BaseViewHolder {
    return if (viewType != TYPE_ITEM) {
      val v = LayoutInflater.from(parent.context)
          .inflate(R.layout.item_profile_add, parent, false)
      ViewHolderAddItem(v, itemAdditionInterface, additionText)
    } else {
      val v = LayoutInflater.from(parent.context)
          .inflate(R.layout.item_profile_layout, parent, false)
      ViewHolder(v, itemInterface)
    }
  }

  override fun getItemCount(): Int = list.size

  override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    // The addition row is also bound with the last list element, but ViewHolderAddItem ignores it,
    // so that element's fields are never displayed.
    holder.bindTo(list[position])
  }

  abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bindTo(profileItem: ProfileItem)
  }

  class ViewHolder(
      itemView: View,
      private val itemInterface: ProfileItemInterface
  ) : BaseViewHolder(itemView) {

    private val lblTitle = itemView.findViewById<TextView>(R.id.lblTitle)
    private val lblSubtitle = itemView.findViewById<TextView>(R.id.lblSubtitle)
    private val mainIcon = itemView.findViewById<ImageView>(R.id.mainIcon)
    private val btnDelete = itemView.findViewById<ImageView>(R.id.btnDelete)

    override fun bindTo(profileItem: ProfileItem) {
      lblTitle.text = profileItem.value
      lblSubtitle.text = profileItem.description

      setUpMainIcon(profileItem)
      setUpDeleteIcon(profileItem)
    }

    /**
     * Primary entries get no delete button; the empty listener replaces any delete action left on
     * a recycled row.
     */
    private fun setUpDeleteIcon(item: ProfileItem) {
      if (item.primary) {
        btnDelete.setOnClickListener { }
        btnDelete.visibility = View.GONE
      } else {
        btnDelete.setOnClickListener { itemInterface.delete(item.id) }
        btnDelete.visibility = View.VISIBLE
      }
    }

    /**
     * Confirmed entries show a star, active for the primary one and tappable to become primary
     * otherwise; unconfirmed entries show an info icon and a light blue row that starts validation
     * when tapped.
     */
    private fun setUpMainIcon(item: ProfileItem) {
      if (item.confirmed) {
        mainIcon.setImageDrawable(
            if (item.primary) ContextCompat.getDrawable(
                itemView.context,
                R.drawable.ic_star_active
            )
            else ContextCompat.getDrawable(itemView.context, R.drawable.ic_star_inactive)
        )
        if (item.primary) {
          mainIcon.setOnClickListener { }
        } else {
          mainIcon.setOnClickListener { itemInterface.setAsPrimary(item.id, item.value) }
        }
        // A confirmed row starts no validation, also when recycled from an unconfirmed one.
        itemView.setOnClickListener(null)
        itemView.setBackgroundColor(
            ContextCompat.getColor(
                itemView.context,
                android.R.color.white
            )
        )
      } else {
        mainIcon.setImageDrawable(
            ContextCompat.getDrawable(
                itemView.context,
                R.drawable.ic_info
            )
        )
        // No set-as-primary action is left from a recycled confirmed row: a tap on the icon
        // reaches the row.
        mainIcon.setOnClickListener(null)
        // setOnClickListener makes a view clickable even when given null, so clickability is
        // turned off afterward, or the icon would still consume the tap.
        mainIcon.isClickable = false
        // Validation receives the value, the address or number to validate.
        itemView.setOnClickListener { itemInterface.validate(item.id, item.value) }
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.lightBlue))
      }

    }
  }

  class ViewHolderAddItem(
      itemView: View,
      private val itemAdditionInterface: ItemAdditionInterface,
      private val additionText: String
  ) : BaseViewHolder(itemView) {

    /**
     * The bound item is unused; the row only shows additionText and forwards taps to onClick.
     */
    override fun bindTo(profileItem: ProfileItem) {
      itemView.findViewById<TextView>(R.id.textView).apply {
        text = additionText
        setOnClickListener { itemAdditionInterface.onClick() }
      }
    }
  }

  interface ItemAdditionInterface {
    fun onClick()
  }

  /**
   * Callbacks receive the entry id, plus its value where the action needs it.
   */
  interface ProfileItemInterface {
    fun setAsPrimary(id: Int, value: String)
    fun delete(id: Int)
    fun validate(id: Int, value: String)
  }

}
