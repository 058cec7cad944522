/*
 * Models identification kinds as a sealed hierarchy in which each subclass reports a private
 * integer code and a short lowercase label, and getFromValue turns a code back into an instance.
 */
package co.com.nornevan.model.identification

sealed class IdentificationType {
    abstract val value: Int

    class CedulaCiudadania(): IdentificationType() {
        override val value: Int
            get() = CDC
        override fun toString() = "cdc"
    }
    class CedulaExtranjeria(): IdentificationType() {
        override val value: Int
            get() = CE
        override fun toString() = "ce"
    }
    class UnknownType(): IdentificationType() {
        override val value: Int
            get() = UNKNOWN
        override fun toString() = "unknown"
    }

    companion object {
        /**
         * Null and every code other than 0 or 2, including 3, yield UnknownType; each call builds
         * a new plain instance, which compares by identity, so check kinds with is.
         */
        fun getFromValue(value: Int?) : IdentificationType = when (value) {
            CDC -> CedulaCiudadania()
            CE -> CedulaExtranjeria()
            else -> UnknownType()
        }
    }
}

private const val CDC = 0
private const val CE = 2
private const val UNKNOWN = 3
