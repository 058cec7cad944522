package co.com.nornevan.model.reload

/**
 * Data class que viene dentro de la lista de offers, cada Quota es una de las opciones
 * que se pueden pagar.
 *
 * @param number Int?: Numero de cuotas que se pueden escoger
 * @param interest String?: Interes a calcular en el total a pagar basado en el numero de cuotas
 * @param capital String?: Capital
 * @param expiration String?: Fecha maxima de pago
 * @param totalQuota String?: Total de la cuota
 */
data class Quota (
    val number: Int?,
    val interest: String?,
    val capital: String?,
    val expiration: String?,
    val totalQuota: String?
)
