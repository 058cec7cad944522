/*
 * A ViewModel that holds a LoanDataProvider and has no members of its own.
 */
package co.com.nornevan.loan.signature

import androidx.lifecycle.ViewModel
import co.com.nornevan.repository.loan.LoanDataProvider

class SignatureViewModel(private val repo: LoanDataProvider) : ViewModel()
