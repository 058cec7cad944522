package co.com.nornevan.membership.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so that DetailFragment.newInstance can put it in the fragment's arguments Bundle.
 */
@Parcelize
data class MembershipDetail(val amount: String, val items: List<String>) : Parcelable
