/*
 * Wraps FirebaseAnalytics so callers log fixed events by method rather than by string. Each public
 * method forwards one constant event name from the companion to logEvent, which passes it on with
 * a null parameter bundle, so no event logged here carries extra parameters.
 */
package co.com.nornevan.feature

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class EventTracker(private val firebaseAnalytics: FirebaseAnalytics) {

    fun logFirstSignUp() {
        logEvent(FIRST_SIGN_UP)
    }

    fun logSecondSignUp() {
        logEvent(SECOND_SIGN_UP)
    }

    fun logLoanConfirmation() {
        logEvent(LOAN_CONFIRMATION)
    }

    fun logMembershipConfirmation() {
        logEvent(MEMBERSHIP_CONFIRMATION)
    }

    fun logPhoneValidated() {
        logEvent(PHONE_VALIDATED)
    }

    fun logFirstScoreApproved() {
        logEvent(FIRST_SCORE_APPROVED)
    }

    /**
     * The bundle defaults to null, and none of the callers above supplies one.
     */
    private fun logEvent(eventName: String, bundle: Bundle? = null) {
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    companion object {
        private const val FIRST_SIGN_UP = "first_sign_up"
        private const val SECOND_SIGN_UP = "second_sign_up"
        private const val LOAN_CONFIRMATION = "loan_confirmation"
        private const val MEMBERSHIP_CONFIRMATION = "membership_confirmation"
        private const val PHONE_VALIDATED = "phone_validated"
        private const val FIRST_SCORE_APPROVED = "first_score_approved"
    }

}
