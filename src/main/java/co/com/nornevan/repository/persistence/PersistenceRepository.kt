/*
 * Stores the flags in SharedPreferences. Each getter reads its key and defaults to false. Each
 * setter writes through the injected editor and calls apply, so the write is committed
 * asynchronously and the setter returns at once.
 */
package co.com.nornevan.repository.persistence

import android.content.SharedPreferences

/**
 * Reads use sharedPreferences but writes use editor, so both must belong to the same preferences
 * file for a set flag to read back.
 */
class PersistenceRepository(
    private val sharedPreferences: SharedPreferences,
    private val editor: SharedPreferences.Editor
) : PersistenceDataProvider {

    override var hasRatedAppFlag: Boolean
        get() = sharedPreferences.getBoolean(KEY_HAS_RATED_APP, false)
        set(rated) = editor.putBoolean(KEY_HAS_RATED_APP, rated).apply()

    override var showRateAppFlag: Boolean
        get() = sharedPreferences.getBoolean(KEY_SHOW_RATE_APP, false)
        set(show) = editor.putBoolean(KEY_SHOW_RATE_APP, show).apply()

    override var hasShownLoanOnBoard: Boolean
        get() = sharedPreferences.getBoolean(KEY_HAS_SHOWN_LOAN_ONBOARD, false)
        set(shown) = editor.putBoolean(KEY_HAS_SHOWN_LOAN_ONBOARD, shown).apply()

    override var hasRegisteredFirstScoreEvent: Boolean
        get() = sharedPreferences.getBoolean(KEY_HAS_REGISTERED_FIRST_SCORE_EVENT, false)
        set(registered) = editor.putBoolean(KEY_HAS_REGISTERED_FIRST_SCORE_EVENT, registered).apply()

    override fun clear() {
        // Clearing removes every key in the editor's preferences file, not only these four, so
        // afterwards every flag reads false.
        editor.clear().apply()
    }

    /**
     * These strings are the stored keys; renaming one makes its saved value read back as false.
     */
    companion object {
        const val KEY_HAS_RATED_APP = "has_rated_app"
        const val KEY_SHOW_RATE_APP = "show_rate_app"
        const val KEY_HAS_SHOWN_LOAN_ONBOARD = "has_shown_loan_onboard"
        const val KEY_HAS_REGISTERED_FIRST_SCORE_EVENT = "has_registered_first_score_event"
    }
}
