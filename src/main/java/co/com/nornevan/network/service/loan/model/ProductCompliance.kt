/*
 * Models the result of one compliance check: a rule name, whether it passed, and an optional
 * message, with Moshi reading is_valid into isValid. The companion constants give the rule name
 * strings that name can be compared with.
 */
package co.com.nornevan.network.service.loan.model

import com.squareup.moshi.Json

/**
 * Kotlin callers that leave out message get an empty string, but its type still allows null.
 */
data class ProductCompliance(
    @Json(name = "name")
    val name: String,
    @Json(name = "is_valid")
    val isValid: Boolean,
    @Json(name = "message")
    val message: String? = "",
) {
    /**
     * Plain String constants that hold rule names, not results; whether a check passed comes only
     * from isValid.
     */
    companion object {
        const val PHONE_COMPLIANCE = "user_has_phone_confirmed"
        const val ID_COMPLIANCE = "user_has_national_id_photo_approved"
        const val ID_IS_NOT_APPROVED = "user_has_national_id_approved"
        const val EMAIL_COMPLIANCE = "user_has_email_confirmed"
        const val PROFILE_COMPLIANCE = "user_has_profile_complete"
        const val LOAN_ACTIVE_COMPLIANCE = "user_has_no_active_loan"
        const val BANK_ACCOUNT_COMPLIANCE = "user_has_bank_account"
        const val DAILY_LOAN_LIMIT = "user_has_less_two_loans_day"
        const val MONTHLY_LOAN_LIMIT = "user_has_less_four_loans_month"
        const val RELOAD_DAILY_LIMIT = "user_has_less_three_recharges_day"
        const val RELOAD_MONTHLY_LIMIT = "user_has_three_phones_recharge_month"
        const val PHONE_PER_USER_LIMIT = "user_has_two_phones_recharge_day"
        const val ADDRESS_COMPLIANCE = "user_has_active_address"
        const val TYC_GENERAL = "user_has_accepted_terms_and_conditions_general"
        const val TYC_CREDIT = "user_has_accepted_terms_and_conditions_credit"
        const val POLICY_COMPLIANCE = "user_has_accepted_policy"
        const val MEMBERSHIP_ACTIVE_COMPLIANCE = "user_has_active_membership"
        const val MEMBERSHIP_EXPIRED_COMPLIANCE = "user_has_no_expired_membership"
    }
}
