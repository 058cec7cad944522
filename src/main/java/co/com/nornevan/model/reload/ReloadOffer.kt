/*
 * Holds an offer's rates, accreditation date and option list, where every field may be null.
 */
package co.com.nornevan.model.reload

data class ReloadOffer(
    val tna: Float?,
    val tea: Float?,
    val tnm: Float?,
    val tnaUsury: Float?,
    val accreditation_date: String?,
    val options: List<OptionOffer>?
)
