/*
 * Pairs a package category code with its description, and both may be null.
 */
package co.com.nornevan.model.reload

data class ReloadPackageType(
    val codigoCategoria: String?,
    val descripcion: String?
)
