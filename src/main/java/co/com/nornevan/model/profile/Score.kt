/*
 * Score holding a nullable integer state code, matched against companion constants by two getters.
 */
package co.com.nornevan.model.profile

data class Score(
        val state: Int?,
        val firstApprovedScore: Boolean? = null
) {

    /**
     * True for codes 1 or 3; a null state makes both getters false.
     */
    val isPendingOrComputing: Boolean
        get() = state == STATE_PENDING || state == STATE_COMPUTING

    val isApproved: Boolean
        get() = state == STATE_APPROVED

    companion object {
        private const val STATE_APPROVED = 0
        private const val STATE_PENDING = 1
        private const val STATE_REJECTED = 2
        private const val STATE_COMPUTING = 3
        const val STATE_ERROR = 4
        private const val STATE_PRE_APPROVED = 5
    }
}
