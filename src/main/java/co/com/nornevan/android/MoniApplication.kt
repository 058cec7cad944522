/*
 * Starts Koin dependency injection when the app process starts, binding the Android context and
 * loading all feature modules listed below. Koin must be running before any component asks for a
 * dependency.
 */
package co.com.nornevan.android

import android.app.Application
import co.com.nornevan.bank.bankModule
import co.com.nornevan.devolutions.devolutionsModule
import co.com.nornevan.dni.dniModule
import co.com.nornevan.email.emailModule
import co.com.nornevan.feature.eventModule
import co.com.nornevan.loan.loanModule
import co.com.nornevan.login.loginModule
import co.com.nornevan.main.mainModule
import co.com.nornevan.membership.membershipModule
import co.com.nornevan.network.injection.networkModule
import co.com.nornevan.phone.phoneModule
import co.com.nornevan.profile.profileModule
import co.com.nornevan.reload.reloadModule
import co.com.nornevan.repository.repositoryModule
import co.com.nornevan.terms.termsModule
import co.com.nornevan.validation.validationModule
import co.nornevan.assistance.ui.assistanceModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class MoniApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity or service is created, so definitions
        // exist before first use; starting Koin a second time would throw.
        startKoin {
            // Lets definitions call androidContext() to get the application context, which
            // outlives activities.
            androidContext(this@MoniApplication)

            // Definitions resolve lazily at get() time, so a module may depend on one listed after
            // it.
            modules(
                listOf(
                    repositoryModule,
                    networkModule,
                    mainModule,
                    loginModule,
                    profileModule,
                    bankModule,
                    phoneModule,
                    emailModule,
                    loanModule,
                    validationModule,
                    termsModule,
                    dniModule,
                    devolutionsModule,
                    membershipModule,
                    reloadModule,
                    eventModule,
                    assistanceModule,
                )
            )
        }
    }
}
