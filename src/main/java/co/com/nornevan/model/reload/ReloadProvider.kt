/*
 * Describes a reload provider; packet reloads are possible only when a packet code exists.
 */
package co.com.nornevan.model.reload

data class ReloadProvider(
    val id: Int?,
    val name: String?,
    val reloadCode: Int?,
    val packetCode: Int?,
    val logo: String?,
    val isActive: Boolean
) {
    fun canReloadPacket() = packetCode != null
}
