/*
 * Builds the navigation action from the add-phone screen to phone verification. The companion
 * factory wraps the number and id in a private NavDirections whose bundle carries them under
 * "phoneNumber" and "phoneId".
 */
package co.com.nornevan.phone.add

import android.os.Bundle

import androidx.navigation.NavDirections

import co.com.nornevan.phone.R

/**
 * The private constructor means callers can only use the companion factory.
 */
class AddPhoneFragmentDirections private constructor() {
  private data class ActionAddPhoneFragmentToPhoneVerificationFragment(
    val phoneNumber: String,
    val phoneId: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_addPhoneFragment_to_phoneVerificationFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("phoneNumber", this.phoneNumber)
      result.putInt("phoneId", this.phoneId)
      return result
    }
  }

  companion object {
    fun actionAddPhoneFragmentToPhoneVerificationFragment(phoneNumber: String, phoneId: Int):
        NavDirections = ActionAddPhoneFragmentToPhoneVerificationFragment(phoneNumber, phoneId)
  }
}
