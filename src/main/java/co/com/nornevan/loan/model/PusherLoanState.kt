/*
 * Holds a loan state code read by Gson from the JSON "state" field.
 */
package co.com.nornevan.loan.model

import com.google.gson.annotations.SerializedName

data class PusherLoanState(@SerializedName("state") val state: Int)
