/*
 * Contract for moving a host between three numbered steps.
 */
package co.com.nornevan.loan

interface LoanStepperInterface {
    fun setFirstStep()
    fun setSecondStep()
    fun setThirdStep()
}
