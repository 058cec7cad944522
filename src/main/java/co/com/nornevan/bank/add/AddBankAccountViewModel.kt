/*
 * Drives an add-bank-account screen through LiveData a view can observe: state for loading and
 * error progress, banks and types for the selection lists, and bankHasBeenAdded for the created
 * account. Construction immediately loads the bank and account-type lists through
 * BankDataProvider, so state is already loading before any observer attaches. addBankAccount and
 * that initial load write the same state field, so whichever finishes last decides what observers
 * see. Only RepositoryException is caught: a FieldException carries its errorMessage into the
 * state, and other repository errors give an error with no message.
 */
package co.com.nornevan.bank.add

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.bank.AccountType
import co.com.nornevan.model.bank.Bank
import co.com.nornevan.model.profile.BankAccount
import co.com.nornevan.repository.bank.BankDataProvider
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.RepositoryException
import kotlinx.coroutines.launch

class AddBankAccountViewModel(private val bankDataProvider: BankDataProvider): ViewModel(){

     private val _state = MutableLiveData<DataState>()
     val state: LiveData<DataState> = _state
     private val _bankHasBeenAdded = MutableLiveData<BankAccount>()
     val bankHasBeenAdded: LiveData<BankAccount> = _bankHasBeenAdded
     private val _banks = MutableLiveData<List<Bank>>()
     val banks: LiveData<List<Bank>> = _banks
     private val _types = MutableLiveData<List<AccountType>>()
     val types: LiveData<List<AccountType>> = _types

     init {
          getConfig()
     }

     fun addBankAccount(bankId: Int, accountType: Int, number: String){
          _state.value = DataState(isLoading = true)
          viewModelScope.launch {
               try {
                    _bankHasBeenAdded.value = bankDataProvider.addBankAccount(bankId, accountType, number)
                    _state.value = DataState(true)
               }catch (e: RepositoryException){
                    if(e is FieldException){
                         _state.value = DataState(isError = true, message = e.errorMessage)
                    }
                    else {
                         _state.value = DataState(isError = true)
                    }
               }
          }
     }

     private fun getConfig(){
          _state.value = DataState(isLoading = true)
          viewModelScope.launch {
               try {
                    // An extra Bank with id 0 and an empty name is appended after the provider's
                    // banks, so if two banks come back the list holds three, the last being id 0.
                    _banks.value = bankDataProvider.getBanks().toMutableList().apply {
                         this.add(Bank(0, ""))
                    }

                    val accountTypes = ArrayList<AccountType>().apply {
                         this.addAll(bankDataProvider.getAccountTypes())
                         // AccountType.getFromValue(null) is likewise appended as the final entry
                         // of the types list.
                         this.add(AccountType.getFromValue(null))
                    }
                    _types.value = accountTypes
                    _state.value = DataState(true)
               }
               catch (e: RepositoryException){
                   _state.value = DataState(isError = true)
               }
          }
     }
}
