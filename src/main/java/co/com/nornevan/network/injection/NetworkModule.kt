/*
 * Wires the networking layer into Koin. A private SharedPreferences file backs the auth storage,
 * and the OkHttp client reads the stored JWT from that storage on every request. That client feeds
 * a Moshi-backed Retrofit instance, from which each Api and its network provider are built. Most
 * entries are factories, so each injection builds a fresh client, Retrofit and service, while the
 * logging interceptor and the Pusher client are singletons. The module must be loaded into a Koin
 * context started with an Android application, because androidApplication() supplies the Context.
 */
package co.com.nornevan.network.injection

import android.content.Context
import android.content.SharedPreferences
import co.com.nornevan.network.BuildConfig
import co.com.nornevan.network.persistence.ApiAuthStorage
import co.com.nornevan.network.persistence.MoniApiAuthStorage
import co.com.nornevan.network.service.address.AddressApi
import co.com.nornevan.network.service.app.AppApi
import co.com.nornevan.network.service.app.AppNetworkProvider
import co.com.nornevan.network.service.assistance.AssistanceApi
import co.com.nornevan.network.service.auth.AuthApi
import co.com.nornevan.network.service.bank.BankApi
import co.com.nornevan.network.service.bank.BankNetworkProvider
import co.com.nornevan.network.service.dashboard.DashboardApi
import co.com.nornevan.network.service.email.EmailApi
import co.com.nornevan.network.service.email.EmailNetworkProvider
import co.com.nornevan.network.service.legal.LegalApi
import co.com.nornevan.network.service.loan.LoanApi
import co.com.nornevan.network.service.membership.MembershipApi
import co.com.nornevan.network.service.phone.PhoneApi
import co.com.nornevan.network.service.phone.PhoneNetworkProvider
import co.com.nornevan.network.service.profile.ProfileApi
import co.com.nornevan.network.service.profile.ProfileNetworkProvider
import co.com.nornevan.network.service.reload.ReloadApi
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidApplication
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

const val HEADER_TOKEN = "Authorization"

const val HEADER_APP_VERSION = "APP-VERSION"

const val HEADER_DEVICE_TYPE = "DEVICE-TYPE"

/**
 * Passed to readTimeout only, so connect and write timeouts keep the OkHttp builder defaults.
 */
const val READ_TIMEOUT_SECONDS = 20L

/**
 * Renaming this points storage at a different preferences file, so a JWT saved under the old name
 * would no longer be found.
 */
const val NETWORK_PREFS_NAME = "monico-network-auth-storage"

val networkModule: Module = module {

    // auth storage
    factory { provideSharedPreferences(applicationContext = androidApplication()) }
    // As a factory, each resolution calls edit() again rather than Koin holding one editor object.
    factory { provideEditor(sharedPreferences = get()) }
    // Both get() calls resolve the factories above, so the editor comes from preferences opened
    // under the same file name.
    factory { provideAuthStorage(sharedPreferences = get(), editor = get()) }

    // networking
    single { provideHttpLoggingInterceptor() }
    // Factory scope means every resolution builds a new OkHttpClient with its own connection pool
    // and dispatcher, though all of them share the singleton logging interceptor.
    factory { provideOkHttpClient(httpLoggingInterceptor = get(), storage = get()) }
    // Retrofit's baseUrl throws IllegalArgumentException unless the URL ends in a slash, so
    // BASE_URL_API must keep that form.
    factory { provideRetrofit(okHttpClient = get(), baseUrl = BuildConfig.BASE_URL_API) }

    // profile
    factory { provideProfileApi(retrofit = get()) }
    // The cast makes the lambda's result type the interface, so Koin keys this definition by
    // ProfileNetworkProvider and consumers must request that type, not the concrete class.
    factory { provideProfileService(api = get(), storage = get()) as ProfileNetworkProvider }

    // phone
    factory { providePhoneApi(retrofit = get()) }
    factory { providePhoneService(api = get()) as PhoneNetworkProvider }

    // email
    factory { provideEmailApi(retrofit = get()) }
    factory { provideEmailService(api = get(), storage = get()) as EmailNetworkProvider }

    // app
    factory { provideAppApi(retrofit = get()) }
    factory { provideAppService(api = get()) as AppNetworkProvider }

    // bank
    factory { provideBankApi(retrofit = get()) }
    factory { provideBankService(api = get()) as BankNetworkProvider }

    // auth, loan, legal, dashboard, membership, reload, assistance and address
    factory(definition = AuthApiDefinition)
    factory(definition = AuthNetworkProviderDefinition)
    factory(definition = LoanApiDefinition)
    factory(definition = LoanNetworkProviderDefinition)
    factory(definition = LegalApiDefinition)
    factory(definition = LegalNetworkProviderDefinition)
    factory(definition = DashboardApiDefinition)
    factory(definition = DashboardNetworkProviderDefinition)
    factory(definition = MembershipApiDefinition)
    factory(definition = MembershipNetworkProviderDefinition)
    factory(definition = ReloadApiDefinition)
    factory(definition = ReloadNetworkProviderDefinition)
    factory(definition = AssistanceApiDefinition)
    factory(definition = AssistanceNetworkProviderDefinition)
    factory(definition = AddressApiDefinition)
    factory(definition = AddressNetworkProviderDefinition)

    // websockets
    single { providePusher() }
}

internal fun provideOkHttpClient(
    httpLoggingInterceptor: HttpLoggingInterceptor,
    storage: ApiAuthStorage,
): OkHttpClient {
    // Application interceptors run in the order added, so the logging interceptor receives the
    // request after the app version, device type and token headers have been attached, and its log
    // shows them.
    return OkHttpClient.Builder()
        .addInterceptor(authorizationInterceptor(storage = storage))
        .addInterceptor(httpLoggingInterceptor)
        .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()
}

internal fun provideRetrofit(
    okHttpClient: OkHttpClient,
    baseUrl: String,
): Retrofit {
    // KotlinJsonAdapterFactory lets Moshi build reflective adapters for Kotlin classes, honouring
    // constructor default values and non-null property types when decoding responses.
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(
            MoshiConverterFactory.create(
                Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
            )
        )
        .build()
}

/**
 * Typed as the interface, so the module registers the storage under ApiAuthStorage, the type that
 * the client and the services request.
 */
internal fun provideAuthStorage(
    sharedPreferences: SharedPreferences,
    editor: SharedPreferences.Editor,
): ApiAuthStorage = MoniApiAuthStorage(sharedPreferences, editor)

/**
 * MODE_PRIVATE limits the file to this app, and Android returns the same cached instance for a
 * given name within a process.
 */
internal fun provideSharedPreferences(applicationContext: Context): SharedPreferences =
    applicationContext.getSharedPreferences(
        NETWORK_PREFS_NAME,
        Context.MODE_PRIVATE
    )

internal fun provideEditor(sharedPreferences: SharedPreferences): SharedPreferences.Editor =
    sharedPreferences.edit()

internal fun providePusher(): Pusher {
    // Constructing the client only stores these options; no socket opens until a caller invokes
    // connect() on the returned Pusher.
    val options = PusherOptions()
    options.setCluster("mt1")
    options.setHost(BuildConfig.PUSHER_HOST)
    options.setWsPort(BuildConfig.PUSHER_PORT)
    // With encryption off, Pusher connects with plain ws to the port given by setWsPort rather
    // than to a wss port.
    options.setEncrypted(false)
    return Pusher("YOUR_PUSHER_APP_KEY", options)
}

// Adds the app version and device type to every request, plus the JWT when one is stored
private fun authorizationInterceptor(storage: ApiAuthStorage) = Interceptor {
    // Read on every request, so a JWT saved or cleared after the client was built applies to the
    // next call without rebuilding the client.
    val currentJwt = storage.getJWT()
    val builder = it
        .request()
        .newBuilder()
        .addHeader(
            HEADER_APP_VERSION,
            "1.07"
        )
        .addHeader(HEADER_DEVICE_TYPE, "Android")
    // An empty stored value means no session: the request goes out with only the two fixed
    // headers. A stored value abc yields the header Authorization: JWT abc.
    if (currentJwt.isNotEmpty()) {
        // addHeader appends rather than replaces, so a request that already carries Authorization
        // would be sent with both values.
        builder.addHeader(HEADER_TOKEN, "JWT $currentJwt")
    }
    // proceed hands the rebuilt request to the next interceptor, the logging one, and returns the
    // response unchanged.
    it.proceed(builder.build())
}

/**
 * The providers of this file, Apis.kt, Services.kt and LoggingInterceptorProvider.kt under the
 * names NetworkModuleDefinition calls them by.
 */
internal object NetworkModule {
    fun provideOkHttpLoggingInterceptor() = provideHttpLoggingInterceptor()
    fun provideOkHttpClient(httpLoggingInterceptor: HttpLoggingInterceptor, storage: ApiAuthStorage) =
        co.com.nornevan.network.injection.provideOkHttpClient(httpLoggingInterceptor, storage)
    fun provideRetrofit(okHttpClient: OkHttpClient, baseUrl: String) =
        co.com.nornevan.network.injection.provideRetrofit(okHttpClient, baseUrl)
    fun provideSharedPreferences(applicationContext: Context) =
        co.com.nornevan.network.injection.provideSharedPreferences(applicationContext)
    /**
     * provideEditor has no same-named member in this object, so it can be called without
     * qualification.
     */
    fun provideSharedPreferencesEditor(sharedPreferences: SharedPreferences) = provideEditor(sharedPreferences)
    fun provideApiAuthStorage(sharedPreferences: SharedPreferences, editor: SharedPreferences.Editor) =
        provideAuthStorage(sharedPreferences, editor)
    fun providePusher() = co.com.nornevan.network.injection.providePusher()
    fun provideAuthApi(retrofit: Retrofit) = co.com.nornevan.network.injection.provideAuthApi(retrofit)
    fun provideAuthNetworkProvider(api: AuthApi, storage: ApiAuthStorage) = provideAuthService(api, storage)
    fun provideAppApi(retrofit: Retrofit) = co.com.nornevan.network.injection.provideAppApi(retrofit)
    fun provideAppNetworkProvider(api: AppApi) = provideAppService(api)
    fun provideBankApi(retrofit: Retrofit) = co.com.nornevan.network.injection.provideBankApi(retrofit)
    fun provideBankNetworkProvider(api: BankApi) = provideBankService(api)
    fun provideProfileApi(retrofit: Retrofit) = co.com.nornevan.network.injection.provideProfileApi(retrofit)
    fun provideProfileNetworkProvider(api: ProfileApi, storage: ApiAuthStorage) = provideProfileService(api, storage)
    fun provideEmailApi(retrofit: Retrofit) = co.com.nornevan.network.injection.provideEmailApi(retrofit)
    fun provideEmailNetworkProvider(api: EmailApi, storage: ApiAuthStorage) = provideEmailService(api, storage)
    fun providePhoneApi(retrofit: Retrofit) = co.com.nornevan.network.injection.providePhoneApi(retrofit)
    fun providePhoneNetworkProvider(api: PhoneApi) = providePhoneService(api)
    fun provideLoanApi(retrofit: Retrofit) = co.com.nornevan.network.injection.provideLoanApi(retrofit)
    fun provideLoanNetworkProvider(api: LoanApi) = provideLoanService(api)
    fun provideLegalApi(retrofit: Retrofit) = co.com.nornevan.network.injection.provideLegalApi(retrofit)
    fun provideLegalNetworkProvider(api: LegalApi) = provideLegalService(api)
    fun provideDashboardApi(retrofit: Retrofit) = co.com.nornevan.network.injection.provideDashboardApi(retrofit)
    fun provideDashboardNetworkProvider(api: DashboardApi) = provideDashboardService(api)
    fun provideMembershipApi(retrofit: Retrofit) = co.com.nornevan.network.injection.provideMembershipApi(retrofit)
    fun provideMembershipNetworkProvider(api: MembershipApi) = provideMembershipService(api)
    fun provideReloadApi(retrofit: Retrofit) = co.com.nornevan.network.injection.provideReloadApi(retrofit)
    /**
     * Unlike the other providers here, the reload provider takes the Pusher client, so resolving
     * it also pulls in the singleton websocket client.
     */
    fun provideReloadNetworkProvider(api: ReloadApi, pusher: Pusher) = provideReloadService(api, pusher)
    fun provideAssistanceApi(retrofit: Retrofit) = co.com.nornevan.network.injection.provideAssistanceApi(retrofit)
    fun provideAssistanceNetworkProvider(api: AssistanceApi) = provideAssistanceService(api)
    fun provideAddressApi(retrofit: Retrofit) = co.com.nornevan.network.injection.provideAddressApi(retrofit)
    fun provideAddressNetworkProvider(api: AddressApi) = provideAddressService(api)
}
