/*
 * Koin definition that obtains SharedPreferences from provideSharedPreferences using the Android
 * Application that Koin holds, so an Android context must be given when Koin starts.
 */
package co.com.nornevan.network.injection

import android.content.SharedPreferences
import org.koin.android.ext.koin.androidApplication
import org.koin.core.definition.Definition

val SharedPreferencesDefinition: Definition<SharedPreferences> =
    { provideSharedPreferences(androidApplication()) }
