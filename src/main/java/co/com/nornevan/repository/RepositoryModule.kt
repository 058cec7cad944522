/*
 * Wires the app's data layer into Koin. Each single binds a data-provider interface to a concrete
 * repository and resolves its constructor arguments with get() by type from the Koin graph.
 * Firebase, remote config, external storage and shared preferences objects come from the helper
 * functions at the bottom. Singles are created lazily on first request, so a definition may depend
 * on one declared further down, as RemoteConfigStorage does on FirebaseRemoteConfig.
 */
package co.com.nornevan.repository

import android.content.Context
import android.content.SharedPreferences

import co.com.nornevan.network.service.address.AddressNetworkProvider
import co.com.nornevan.network.service.app.AppNetworkProvider
import co.com.nornevan.network.service.assistance.AssistanceNetworkProvider
import co.com.nornevan.network.service.auth.AuthNetworkProvider
import co.com.nornevan.network.service.bank.BankNetworkProvider
import co.com.nornevan.network.service.dashboard.DashboardNetworkProvider
import co.com.nornevan.network.service.email.EmailNetworkProvider
import co.com.nornevan.network.service.legal.LegalNetworkProvider
import co.com.nornevan.network.service.loan.LoanNetworkProvider
import co.com.nornevan.network.service.membership.MembershipNetworkProvider
import co.com.nornevan.network.service.phone.PhoneNetworkProvider
import co.com.nornevan.network.service.profile.ProfileNetworkProvider
import co.com.nornevan.network.service.reload.ReloadNetworkProvider
import co.com.nornevan.repository.address.AddressDataProvider
import co.com.nornevan.repository.address.AddressRepository
import co.com.nornevan.repository.assistance.AssistanceDataProvider
import co.com.nornevan.repository.assistance.AssistanceRepository
import co.com.nornevan.repository.bank.BankDataProvider
import co.com.nornevan.repository.bank.BankRepository
import co.com.nornevan.repository.dashboard.DashboardDataProvider
import co.com.nornevan.repository.dashboard.DashboardRepository
import co.com.nornevan.repository.devolutions.DevolutionsDataProvider
import co.com.nornevan.repository.devolutions.DevolutionsRepository
import co.com.nornevan.repository.email.EmailDataProvider
import co.com.nornevan.repository.email.EmailRepository
import co.com.nornevan.repository.history.HistoryDataProvider
import co.com.nornevan.repository.history.HistoryRepository
import co.com.nornevan.repository.identification.IdentificationDataProvider
import co.com.nornevan.repository.identification.IdentificationRepository
import co.com.nornevan.repository.loan.LoanDataProvider
import co.com.nornevan.repository.loan.LoanRepository
import co.com.nornevan.repository.login.AuthDataProvider
import co.com.nornevan.repository.login.AuthRepository
import co.com.nornevan.repository.main.HomeDataProvider
import co.com.nornevan.repository.main.HomeRepository
import co.com.nornevan.repository.membership.MembershipDataProvider
import co.com.nornevan.repository.membership.MembershipRepository
import co.com.nornevan.repository.persistence.ExternalFilesDir
import co.com.nornevan.repository.persistence.LocalStorageDataProvider
import co.com.nornevan.repository.persistence.LocalStorageRepository
import co.com.nornevan.repository.persistence.PersistenceDataProvider
import co.com.nornevan.repository.persistence.PersistenceRepository
import co.com.nornevan.repository.personaldata.PersonalDataProvider
import co.com.nornevan.repository.personaldata.PersonalDataRepository
import co.com.nornevan.repository.phone.PhoneDataProvider
import co.com.nornevan.repository.phone.PhoneRepository
import co.com.nornevan.repository.profile.ProfileDataProvider
import co.com.nornevan.repository.profile.ProfileRepository
import co.com.nornevan.repository.reload.ReloadDataProvider
import co.com.nornevan.repository.reload.ReloadRepository
import co.com.nornevan.repository.remoteconfig.RemoteConfigStorage
import co.com.nornevan.repository.remoteconfig.RemoteConfigStorageImp
import co.com.nornevan.repository.terms.TermsDataProvider
import co.com.nornevan.repository.terms.TermsRepository

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

/**
 * Name of the private preferences file behind PersistenceRepository; renaming it leaves values
 * saved under the old name unreachable.
 */
const val GENERAL_PREFS_NAME = "monico-general-storage"

val repositoryModule = module {

    // One shared instance, injected into AuthRepository as firebaseService.
    single<FirebaseInstanceId> { provideFirebaseInstanceId() }

    // Resolves the auth network provider and the FirebaseInstanceId single declared just above.
    single<AuthDataProvider> {
        AuthRepository(
            authService = get(),
            firebaseService = get()
        )
    }

    single<HomeDataProvider> {
        HomeRepository(
            appService = get()
        )
    }

    // Combines two network providers, bank and profile, in one repository.
    single<PersonalDataProvider> {
        PersonalDataRepository(
            bankNetworkProvider = get(),
            profileNetworkProvider = get()
        )
    }

    single<ProfileDataProvider> {
        ProfileRepository(
            profileNetworkProvider = get()
        )
    }

    single<DashboardDataProvider> {
        DashboardRepository(
            networkProvider = get()
        )
    }

    single<BankDataProvider> {
        BankRepository(
            bankNetworkProvider = get()
        )
    }

    single<PhoneDataProvider> {
        PhoneRepository(
            phoneNetworkProvider = get()
        )
    }

    single<EmailDataProvider> {
        EmailRepository(
            emailNetworkProvider = get()
        )
    }

    // Draws on three network providers, so all three must be resolvable before history data can be
    // built.
    single<HistoryDataProvider> {
        HistoryRepository(
            loanNetworkProvider = get(),
            reloadNetworkProvider = get(),
            profileNetworkProvider = get()
        )
    }

    // The second argument resolves LocalStorageDataProvider, which in turn needs ExternalFilesDir,
    // so first use builds that whole chain.
    single<LoanDataProvider> {
        LoanRepository(
            loanNetworkProvider = get(),
            localStorageDataProvider = get()
        )
    }

    single<TermsDataProvider> {
        TermsRepository(
            termsNetworkProvider = get()
        )
    }

    // remoteConfigStorage resolves the RemoteConfigStorage single, which needs
    // FirebaseRemoteConfig.
    single<IdentificationDataProvider> {
        IdentificationRepository(
            profileNetworkProvider = get(),
            remoteConfigStorage = get()
        )
    }

    single<DevolutionsDataProvider> {
        DevolutionsRepository(
            profileNetworkProvider = get()
        )
    }

    single<MembershipDataProvider> {
        MembershipRepository(
            membershipNetworkProvider = get()
        )
    }

    // The instance argument is the FirebaseRemoteConfig defined on the next definition below;
    // laziness makes that forward reference work.
    single<RemoteConfigStorage> {
        RemoteConfigStorageImp(
            instance = get()
        )
    }

    single<FirebaseRemoteConfig> { provideRemoteConfig() }

    single<ReloadDataProvider> {
        ReloadRepository(
            reloadNetworkProvider = get()
        )
    }

    single<AssistanceDataProvider> {
        AssistanceRepository(
            assistanceNetworkProvider = get(),
            legalNetworkProvider = get()
        )
    }

    // androidApplication() only works when an Android context was registered when Koin started;
    // otherwise resolving this single fails.
    single<ExternalFilesDir> { provideExternalFilesDir(androidApplication())}

    single<LocalStorageDataProvider> {
        LocalStorageRepository(
            externalFilesDir = get()
        )
    }

    single<AddressDataProvider> {
        AddressRepository(
            addressNetworkProvider = get()
        )
    }

    // getSharedPreferences is called twice with the same name, and Android hands back the same
    // SharedPreferences object per name within a process, so the editor writes to the same store
    // the repository reads.
    single<PersistenceDataProvider> {
        PersistenceRepository(
            sharedPreferences = provideGeneralSharedPrefs(androidApplication()),
            editor = provideEditor(provideGeneralSharedPrefs(androidApplication()))
        )
    }
}

/**
 * MODE_PRIVATE restricts the file to this app's user ID.
 */
internal fun provideGeneralSharedPrefs(applicationContext: Context): SharedPreferences {
    return applicationContext.getSharedPreferences(
        GENERAL_PREFS_NAME,
        Context.MODE_PRIVATE
    )
}

/**
 * edit() returns a new editor each call; inside the PersistenceRepository single it is called
 * once, so that repository keeps one editor for its lifetime.
 */
internal fun provideEditor(sharedPreferences: SharedPreferences): SharedPreferences.Editor {
    return sharedPreferences.edit()
}

/**
 * getInstance returns the remote config of the default Firebase app; apply configures it and
 * returns the same object.
 */
internal fun provideRemoteConfig(): FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance().apply {
    // Fetches are throttled to at most one per 12 hours, which is 43,200 seconds.
    val configSettings = FirebaseRemoteConfigSettings.Builder()
        .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(12))
        .build()

    // Both setters return tasks that are not awaited, so a read made immediately after creation
    // may run before the settings and defaults are applied.
    setConfigSettingsAsync(configSettings)
    // The default value is returned for this key until a fetched and activated value replaces it.
    setDefaultsAsync(LinkedHashMap<String, Any>().apply {
        put("min_percentage_for_valid", 75.0)
    })
}

/**
 * Returns the instance-ID object for the default Firebase app, so Firebase must already be
 * initialized.
 */
internal fun provideFirebaseInstanceId(): FirebaseInstanceId {
    return FirebaseInstanceId.getInstance()
}

/**
 * getExternalFilesDir(null) gives the app-specific directory on external storage, or null when
 * that storage is unavailable; the value is passed to ExternalFilesDir as is.
 */
internal fun provideExternalFilesDir(context: Context) = ExternalFilesDir(
    externalFilesDir = context.getExternalFilesDir(null)
)
