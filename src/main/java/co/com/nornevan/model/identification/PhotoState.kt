package co.com.nornevan.model.identification

/**
 * Valid is the only subtype, so a when over PhotoState needs one branch.
 */
sealed class PhotoState {
    class Valid(): PhotoState()
    companion object {
        // Every value currently maps to Valid
        fun getFromValue(value: Int) : PhotoState = Valid()
    }
}
