/*
 * Koin module that registers one shared FirebaseAnalytics, built from the application context, and
 * one EventTracker that receives it through get().
 */
package co.com.nornevan.feature

import android.app.Application

import com.google.firebase.analytics.FirebaseAnalytics

import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val eventModule = module {

    single {
        EventTracker(get())
    }

    single { provideFirebaseAnalytics(androidApplication()) }

}

internal fun provideFirebaseAnalytics(androidApplication: Application): FirebaseAnalytics {
    return FirebaseAnalytics.getInstance(androidApplication.applicationContext)
}
