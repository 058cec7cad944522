package co.com.nornevan.model.profile

/**
 * Data class que representa una entidad de Usuario
 *
 * @param id Int?: Identificador del usuario
 * @param firstName String: Nombre (s) de el/la usuario/a
 * @param lastName String: Apellido(s) de el/la usuario/a
 * @param nationalId String: Cedula Nacional de el/la usuario/a
 * @param isComplete Boolean: Indica si el usuario ha llenado todos los datos
 * @param email String: Correo electronico de el/la usuario/a
 */
data class User(
    val id: Int?,
    val firstName: String,
    val lastName: String,
    val nationalId: String,
    val isComplete: Boolean,
    val email: String
) {

    /**
     * Computed once at construction and declared in the body, so equals, hashCode and toString
     * ignore it. Example: "ana maria" and "lopez" give "Ana Maria Lopez".
     */
    val fullName = "${capitalizeWords(firstName)} ${capitalizeWords(lastName)}"

    private fun capitalizeWords(str: String): String {
        return str.split(" ").joinToString(" ") { it.capitalize() }
    }

}
