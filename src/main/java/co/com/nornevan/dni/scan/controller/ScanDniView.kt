/*
 * Callbacks the presenter uses to report validation and to ask for the back.
 */
package co.com.nornevan.dni.scan.controller

interface ScanDniView {

    fun dniHasBeenValidated()

    fun showAnotherOneToast()
}
