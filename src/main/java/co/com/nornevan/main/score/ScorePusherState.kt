/*
 * Gson reads a score channel event into this class, with its numeric state and first-score flag,
 * and the class adds checks on that state.
 */
package co.com.nornevan.main.score

import com.google.gson.annotations.SerializedName

class ScorePusherState(@SerializedName("state") val state: Int? = null,
                       @SerializedName("first_score") val firstApprovedScore: Boolean? = null) {

    fun isApproved(): Boolean {
        return state == STATE_APPROVED
    }

    /**
     * A null state counts as neither pending nor approved.
     */
    fun isPendingOrComputing(): Boolean {
        return (state == STATE_PENDING) || (state == STATE_COMPUTING)
    }

    companion object {
        /**
         * Public so the view model can build a timeout or failure score.
         */
        const val STATE_ERROR = 4;

        private const val STATE_APPROVED = 0;
        private const val STATE_PENDING = 1;
        private const val STATE_REJECTED = 2;
        private const val STATE_COMPUTING = 3;
        private const val STATE_PRE_APPROVED = 5;
    }
}
