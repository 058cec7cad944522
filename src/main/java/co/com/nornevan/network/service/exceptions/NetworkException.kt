package co.com.nornevan.network.service.exceptions

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException

open class NetworkException(
        private val httpStatus: Int, private val errorBody: String? = null
) : Exception(errorBody) {

    private val moshi: Moshi by lazy {
        Moshi.Builder().build()
    }

    val isBadRequest: Boolean get() = httpStatus == CODE_BAD_REQUEST
    val isForbidden: Boolean get() = httpStatus == CODE_FORBIDDEN
    /**
     * Connect and unknown-host failures are mapped to NetworkSocketTimeoutException, so they also
     * report true here.
     */
    val isSocketTimeout: Boolean get() = httpStatus == CODE_SOCKET_TIMEOUT

    @Throws(IOException::class)
    private fun parseAsFieldError(s: String): Map<String, List<String>>? {
        val type = Types.newParameterizedType(Map::class.java, String::class.java, List::class.java)
        return moshi.adapter<Map<String, List<String>>>(type).fromJson(s)
    }

    @Throws(IOException::class)
    private fun parseAsSingleFieldError(s: String): Map<String, String>? {
        val type = Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)
        return moshi.adapter<Map<String, String>>(type).fromJson(s)
    }

    @Throws(JSONException::class)
    private fun parseAsStringArrayError(s: String): Map<String, String> {
        val jsonArray = JSONArray(s)
        // Array errors have no field, so the key is empty, e.g. ["Invalid pin"] gives ("",
        // "Invalid pin"); an empty array gives ("", "").
        return mapOf("" to (jsonArray.opt(0) as String? ?: ""))
    }

    /**
     * Reads the error body as a field-to-messages map, a field-to-message map or a string array,
     * in that order, and returns the first key and message found.
     */
    @Throws(IOException::class, JSONException::class)
    fun getErrorAsKeyValue(): Pair<String, String> {
        var fieldError: Map<String, List<String>>? = null
        var singleFieldError: Map<String, String>? = null
        var arrayStringError: Map<String, String>? = null
        try {
            fieldError = parseAsFieldError(errorBody.toString())
        } catch (ex: JsonDataException) {
            try {
                singleFieldError = parseAsSingleFieldError(errorBody.toString())
            } catch (ex: JsonDataException) {
                try {
                    arrayStringError = parseAsStringArrayError(errorBody.toString())
                } catch (ex: JsonDataException) {
                    // No known error format matched; an empty pair is returned below.
                }
            }
        }
        // Formats are tried in a fixed order, and each fallback runs only when the previous parse
        // threw JsonDataException.
        return when {
            // Only the first entry is used, e.g. {"email": ["Enter a valid address."]} gives
            // ("email", "Enter a valid address."). An empty map or message list gives "" in its
            // place.
            fieldError != null -> Pair(fieldError.keys.firstOrNull() ?: "", fieldError.values.firstOrNull()?.firstOrNull() ?: "")
            singleFieldError != null -> Pair(singleFieldError.keys.first(), singleFieldError.values.first())
            arrayStringError != null -> Pair(arrayStringError.keys.first(), arrayStringError.values.first())
            else -> Pair("", "")
        }
    }

    // Function forms of isBadRequest and isForbidden and the property form of getErrorAsKeyValue,
    // as callers use both.
    @JvmName("badRequest")
    fun isBadRequest(): Boolean = isBadRequest

    @JvmName("forbidden")
    fun isForbidden(): Boolean = isForbidden

    val errorAsKeyValue: Pair<String, String> @JvmName("errorAsKeyValue") get() = getErrorAsKeyValue()

    companion object {
        const val CODE_BAD_REQUEST = 400
        const val CODE_FORBIDDEN = 403
        const val CODE_SOCKET_TIMEOUT = 504
    }
}
