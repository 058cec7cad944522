/*
 * Holds a process-wide deep link path and host and maps the path to one of the named actions.
 * Callers set the path and host, read action, and call reset to clear both back to empty strings;
 * because this is an object, every caller shares that state.
 */
package co.com.nornevan.feature

object DeepLink {

    const val REGISTER = "signup"
    const val LOGIN = "signin"
    const val RECOVER_PASSWORD = "recover-password"
    const val PROFILE = "user/profile"
    const val MEMBERSHIP = "membership"
    const val DATA = "user/data"
    const val BANKS = "user/bank"
    const val CBUS = "user/cbus"
    const val CHANGE_PASSWORD = "change-password"
    const val LOAN = "loan"
    const val PAYMENT = "payment"
    const val HELP = "help"
    const val VALIDATE_ID = "validate-id"
    const val HOME = "/user"
    const val PASSWORD_RECOVERY = "password-recovery"

    private var path: String = ""

    private var host: String = ""

    fun getPath(): String = path

    // Null values leave the current path unchanged
    fun setPath(value: String?) {
        value?.let { path = it }
    }

    // Null values leave the current host unchanged
    fun setHost(value: String?) {
        value?.let { host = it }
    }

    fun reset() {
        path = ""
        host = ""
    }

    val action: String
        get() = when {
            path.contains(LOGIN) -> LOGIN
            path.contains(REGISTER) -> REGISTER
            path.contains(RECOVER_PASSWORD) -> RECOVER_PASSWORD
            path.contains(PROFILE) -> PROFILE
            path.contains(MEMBERSHIP) -> MEMBERSHIP
            path.contains(DATA) -> DATA
            path.contains(CBUS) || path.contains(BANKS) -> BANKS
            path.contains(CHANGE_PASSWORD) -> CHANGE_PASSWORD
            path.contains(LOAN) -> LOAN
            path.contains(PAYMENT) -> PAYMENT
            path.contains(HELP) -> HELP
            path == HOME -> HOME
            path.contains(PASSWORD_RECOVERY) -> PASSWORD_RECOVERY
            path.contains(VALIDATE_ID) -> VALIDATE_ID
            else -> ""
        }
}
