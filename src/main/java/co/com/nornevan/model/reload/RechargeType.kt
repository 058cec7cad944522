package co.com.nornevan.model.reload

import java.io.Serializable

/**
 * Sealed class que sirve como ENUM, con funcionalidades extra
 */
sealed class RechargeType : Serializable {

    /**
     * Each instance has identity equality, so compare by type, as isPacket does, not with ==.
     */
    class AmountReload : RechargeType() {

        /**
         * getFromString maps this text back to this type.
         */
        override fun toString(): String {
            return "Reload"
        }

    }

    class PacketReload : RechargeType() {

        override fun toString(): String {
            return "Packet"
        }

    }

    companion object {

        /**
         * Metodo para convertir un String a Objeto RechargeType
         */
        fun getFromString(str: String): RechargeType {
            // Any other text, including an empty string, falls back to AmountReload, so parsing
            // never throws.
            return when (str) {
                "Reload" -> AmountReload()
                "Packet" -> PacketReload()
                else -> AmountReload()
            }
        }

    }

    /**
     * Metodo que dice si RechargeType es PacketReload
     */
    fun isPacket() = this is PacketReload

}
