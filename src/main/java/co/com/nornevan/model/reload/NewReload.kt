package co.com.nornevan.model.reload

/**
 * Data class utilizado para encapsular todos los datos que se piden al servidor
 * para realizar una recarga correctamente
 *
 * @param provider Int?: Operador escogido
 * @param category_code String?: Codigo de catalogo escogido
 * @param packet_code String?: Paquete escogido
 * @param value String?: Valor que se va a recargar
 * @param number String?: Numero al cual se le va a hacer la recarga
 * @param recharge_type RechargeType?: Tipo de recarga
 * @param funding_method Int?: Metódo para obtener el dinero
 * @param bank_account Int?: Banco seleccionado opcional
 * @param signature String?: Firma de el/la usuario/a
 * @param sku String?: SKU seleccionado
 */
data class NewReload (
    val provider: Int ?= null,
    val category_code: String ?= null,
    val packet_code: String ?= null,
    val value: String ?= null,
    val number: String ?= null,
    val recharge_type: RechargeType ?= null,
    val funding_method: Int ?= null,
    val bank_account: Int ?= null,
    val signature: String ?= null,
    val sku: String ?= null
)
