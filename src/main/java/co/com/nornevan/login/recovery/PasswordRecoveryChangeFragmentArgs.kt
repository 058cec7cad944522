/*
 * Wraps the required token argument for the change screen and converts it to and from a Bundle
 * under the key "token", the key the change fragment reads.
 */
package co.com.nornevan.login.recovery

import android.os.Bundle
import androidx.navigation.NavArgs

data class PasswordRecoveryChangeFragmentArgs(
  val token: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("token", this.token)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PasswordRecoveryChangeFragmentArgs {
      bundle.setClassLoader(PasswordRecoveryChangeFragmentArgs::class.java.classLoader)
      val __token : String?
      if (bundle.containsKey("token")) {
        __token = bundle.getString("token")
        if (__token == null) {
          throw IllegalArgumentException("Argument \"token\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"token\" is missing and does not have an android:defaultValue")
      }
      return PasswordRecoveryChangeFragmentArgs(__token)
    }
  }
}
