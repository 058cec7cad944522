/*
 * Loads the bank and income option lists and submits personal data, publishing results through
 * read-only LiveData backed by private mutable fields. Each public call first sets dataState to
 * loading, then works in a viewModelScope coroutine and ends with a success or error state.
 * sendData also refetches the profile to publish whether the user is complete, and logs a sign-up
 * event.
 */
package co.com.nornevan.login.personal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import co.com.nornevan.feature.EventTracker
import co.com.nornevan.feature.model.DataState
import co.com.nornevan.model.bank.Bank
import co.com.nornevan.model.bank.Income
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.RepositoryException
import co.com.nornevan.repository.personaldata.PersonalDataProvider
import co.com.nornevan.repository.profile.ProfileDataProvider

import kotlinx.coroutines.launch

class PersonalDataViewModel(
    private val personalDataProvider: PersonalDataProvider,
    private val profileRepository: ProfileDataProvider,
    private val eventTracker: EventTracker
) : ViewModel() {

    private val _incomeList = MutableLiveData<List<Income>>()
    val incomeList: LiveData<List<Income>> = _incomeList

    private val _bankList = MutableLiveData<List<Bank>>()
    val bankList: LiveData<List<Bank>> = _bankList

    private val _dataState = MutableLiveData<DataState>()
    val dataState: LiveData<DataState> = _dataState

    private val _userIsComplete = MutableLiveData<Boolean>()
    val userIsComplete: LiveData<Boolean> = _userIsComplete

    fun getLists() {
        // This is set synchronously before the coroutine starts, and assigning value requires the
        // main thread.
        _dataState.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                // The two fetches run one after the other, so if getBanks throws, getIncomes never
                // runs and neither list is updated.
                val bankList = personalDataProvider.getBanks()
                val incomeList = personalDataProvider.getIncomes()

                val mIncomeList = incomeList.toMutableList()
                // A blank entry with a null id and an empty name goes at the end, so three incomes
                // become four items.
                mIncomeList.add(Income(null, ""))

                val mBankList = bankList.toMutableList()
                mBankList.add(Bank(null, ""))

                _incomeList.value = mIncomeList
                _bankList.value = mBankList
                // This is set only after both lists are posted, so observers that react to success
                // already see the filled lists.
                _dataState.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                e.printStackTrace()
                _dataState.value = DataState(isError = true)
            }
        }
    }

    fun sendData(
        name: String,
        surname: String,
        bank: Int?,
        income: Int?,
        nationalId: String
    ) {
        _dataState.value = DataState(isLoading = true)
        viewModelScope.launch {
            try {
                personalDataProvider.sendData(
                    name,
                    surname,
                    bank,
                    income,
                    nationalId
                )
                // A null profile or a false isComplete both publish false.
                val profile = profileRepository.getUserData(true)
                _userIsComplete.value = profile?.isComplete == true
                // The event is logged only after both the submit and the profile fetch succeed.
                eventTracker.logSecondSignUp()
                _dataState.value = DataState(isSuccess = true)
            } catch (e: RepositoryException) {
                // A FieldException's message and field are copied into the error state, while
                // other repository errors give a bare error.
                if (e is FieldException) {
                    _dataState.value =
                        DataState(isError = true, message = e.errorMessage, field = e.field)
                } else {
                    _dataState.value = DataState(isError = true)
                }
            }
        }
    }
}
