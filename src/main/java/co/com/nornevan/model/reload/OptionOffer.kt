package co.com.nornevan.model.reload

/**
 * Data class representando una Opcion Postpago
 *
 * @param amount String?: Monto de la deuda
 * @param quotas List<Quota>?: Lista de cuotas entregadas por el servidor
 * @param codigoPaquete String?: Paquete Postpago recibido por el servidor
 * @param descripcion String?: Descripcion del paquete Postpago recibido por el servidor
 * @param capital Float?: Capital
 * @param interest Float?: Interes
 * @param total Float?: Total a pagar
 * @param cftna Float?: CFTNA
 * @param tnm Float?: Tasa Nominal Mensual
 * @param sku String?: SKU del paquete postpago ofrecido
 */
data class OptionOffer (
    val amount: String?,
    val quotas: List<Quota>?,
    val codigoPaquete: String?,
    val descripcion: String?,
    val capital: Float?,
    val interest: Float?,
    val total: Float?,
    val cftna: Float?,
    val tnm: Float?  = null,
    val sku: String?
)
