/*
 * Models a product's lifecycle state as a sealed hierarchy of stateless subclasses, each
 * overriding toString with a Spanish label, some of them empty. getFromCode turns a numeric code
 * into a fresh instance. Since no subclass overrides equals, two instances of one state are never
 * ==, so callers compare with is.
 */
package co.com.nornevan.model.history

import java.io.Serializable

sealed class ProductState : Serializable {
    companion object {
        /**
         * Maps codes 0 to 12 and 20, 23, 24, 25 and 26 onto new instances; every other code, such
         * as 13 or -1, yields Error, the same as code 25. The return type is inferred as
         * ProductState.
         */
        fun getFromCode(code: Int) = when (code) {
            0 -> Initial()
            1 -> Waiting()
            2 -> Pending()
            3 -> Approved()
            4 -> Rejected()
            5 -> Accredited()
            6 -> UndoAccredited()
            7 -> AccreditationSent()
            8 -> AccreditationFailed()
            9 -> RetryAccreditation()
            10 -> DebitationSent()
            11 -> DebitationFail()
            12 -> Overdue()
            20 -> Paid()
            23 -> Granted()
            24 -> Canceled()
            25 -> Error()
            26 -> Annulled()
            else -> Error()
        }
    }

    class Initial : ProductState() {
        override fun toString(): String {
            return "Inicial"
        }
    }

    class Waiting : ProductState() {
        override fun toString(): String {
            return "Esperando"
        }
    }

    class Pending : ProductState() {
        override fun toString(): String {
            return "Pendiente"
        }
    }

    class Approved : ProductState() {
        override fun toString(): String {
            return "Aprobado"
        }
    }

    class Rejected : ProductState() {
        override fun toString(): String {
            return "Rechazado"
        }
    }

    class Accredited : ProductState() {
        override fun toString(): String {
            return "Acreditado"
        }
    }

    /**
     * UndoAccredited, code 6, returns an empty label, as do RetryAccreditation and Granted among
     * the coded states.
     */
    class UndoAccredited : ProductState() {
        override fun toString(): String {
            return ""
        }
    }

    class AccreditationSent : ProductState() {
        override fun toString(): String {
            return "Acreditación enviada"
        }
    }

    class AccreditationFailed : ProductState() {
        override fun toString(): String {
            return "Acreditación fallida"
        }
    }

    class RetryAccreditation : ProductState() {
        override fun toString(): String {
            return ""
        }
    }

    class DebitationSent : ProductState() {
        override fun toString(): String {
            return "Débito enviado"
        }
    }

    class DebitationFail : ProductState() {
        override fun toString(): String {
            return "Débito fallido"
        }
    }

    class Overdue : ProductState() {
        override fun toString(): String {
            return "Impago"
        }
    }

    /**
     * OverdueExported and every state from here to RequestDocumentation, except Paid, is never
     * built by getFromCode, so only direct construction creates them.
     */
    class OverdueExported : ProductState() {
        override fun toString(): String {
            return ""
        }
    }

    class OverdueExportedFail : ProductState() {
        override fun toString(): String {
            return ""
        }
    }

    class OverdueProducts : ProductState() {
        override fun toString(): String {
            return "Productos en mora"
        }
    }

    class Extended : ProductState() {
        override fun toString(): String {
            return ""
        }
    }

    class ExtendedExported : ProductState() {
        override fun toString(): String {
            return ""
        }
    }

    class ExtendedExportedFail : ProductState() {
        override fun toString(): String {
            return ""
        }
    }

    class ExtendedExportedRetry : ProductState() {
        override fun toString(): String {
            return ""
        }
    }

    /**
     * Paid is the only state in this stretch that getFromCode reaches, through code 20.
     */
    class Paid : ProductState() {
        override fun toString(): String {
            return "Pagado"
        }
    }

    class UndoPaid : ProductState() {
        override fun toString(): String {
            return ""
        }
    }

    class RequestDocumentation : ProductState() {
        override fun toString(): String {
            return ""
        }
    }

    /**
     * Code 23 maps here, although the label is empty.
     */
    class Granted : ProductState() {
        override fun toString(): String {
            return ""
        }
    }

    class Canceled : ProductState() {
        override fun toString(): String {
            return "Cancelado"
        }
    }

    /**
     * Error is both code 25 and the fallback for any unlisted code, so an Error instance can't
     * tell the caller which code arrived.
     */
    class Error : ProductState() {
        override fun toString(): String {
            return "Error"
        }
    }

    /**
     * Annulled, code 26, is the highest code getFromCode recognizes.
     */
    class Annulled : ProductState() {
        override fun toString(): String {
            return "Anulado"
        }
    }
}
