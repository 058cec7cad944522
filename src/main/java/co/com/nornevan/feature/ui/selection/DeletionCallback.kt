/*
 * Lets a caller react when the trash button of a radio item is tapped.
 */
package co.com.nornevan.feature.ui.selection

import co.com.nornevan.feature.ui.radio.RadioItem

interface DeletionCallback {
    fun onBtnTrashClick(radioItem: RadioItem)
}
