package co.com.nornevan.membership.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import co.com.nornevan.membership.R

/**
 * Dashboard entry that invites the user to activate the membership. The host sets the click
 * listener and the visibility on the whole widget.
 */
class MembershipDashboardWidget(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.moni_membership_dashboard_widget, this, true)
    }
}
