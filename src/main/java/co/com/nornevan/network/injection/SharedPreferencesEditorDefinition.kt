/*
 * Koin definition that creates a SharedPreferences.Editor via provideEditor, passing it one
 * dependency the container resolves by type.
 */
package co.com.nornevan.network.injection

import android.content.SharedPreferences
import org.koin.core.definition.Definition

val SharedPreferencesEditorDefinition: Definition<SharedPreferences.Editor> =
    { provideEditor(get()) }
