package co.com.nornevan.network.injection

import android.content.Context
import android.content.SharedPreferences
import co.com.nornevan.network.BuildConfig
import co.com.nornevan.network.persistence.ApiAuthStorage
import co.com.nornevan.network.persistence.MoniApiAuthStorage
import co.com.nornevan.network.service.app.AppNetworkProvider
import co.com.nornevan.network.service.bank.BankNetworkProvider
import co.com.nornevan.network.service.email.EmailNetworkProvider
import co.com.nornevan.network.service.phone.PhoneNetworkProvider
import co.com.nornevan.network.service.profile.ProfileNetworkProvider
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
 * Only the read timeout is set; connect and write timeouts keep OkHttp's defaults.
 */
const val READ_TIMEOUT_SECONDS = 20L

const val NETWORK_PREFS_NAME = "monico-network-auth-storage"

val networkModule: Module = module {

    // auth storage
    factory { provideSharedPreferences(applicationContext = androidApplication()) }
    // Each injection gets a fresh editor from edit().
    factory { provideEditor(sharedPreferences = get()) }
    factory { provideAuthStorage(sharedPreferences = get(), editor = get()) }

    // networking
    single { provideHttpLoggingInterceptor() }
    // Each injection builds a new OkHttpClient, but they all share the single logging interceptor.
    factory { provideOkHttpClient(httpLoggingInterceptor = get(), storage = get()) }
    factory { provideRetrofit(okHttpClient = get(), baseUrl = BuildConfig.BASE_URL_API) }

    // profile
    factory { provideProfileApi(retrofit = get()) }
    // The cast registers this definition under the provider interface, so injecting
    // ProfileNetworkProvider resolves it.
    factory { provideProfileService(profileApi = get(), authStorage = get()) as ProfileNetworkProvider }

    // phone
    factory { providePhoneApi(retrofit = get()) }
    factory { providePhoneService(phoneApi = get()) as PhoneNetworkProvider }

    // email
    factory { provideEmailApi(retrofit = get()) }
    factory { provideEmailService(emailApi = get(), authStorage = get()) as EmailNetworkProvider }

    // app
    factory { provideAppApi(retrofit = get()) }
    factory { provideAppService(appApi = get()) as AppNetworkProvider }

    // bank
    factory { provideBankApi(retrofit = get()) }
    factory { provideBankService(bankApi = get()) as BankNetworkProvider }

    // websockets
    single { providePusher() }
}

internal fun provideOkHttpClient(
    httpLoggingInterceptor: HttpLoggingInterceptor,
    storage: ApiAuthStorage,
): OkHttpClient {
    // The auth interceptor is added before the logging one, so logged requests already carry the
    // app-version, device-type and token headers.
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
    // KotlinJsonAdapterFactory lets Moshi build Kotlin classes by reflection, honouring
    // constructor defaults and nullability.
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

internal fun provideAuthStorage(
    sharedPreferences: SharedPreferences,
    editor: SharedPreferences.Editor,
): ApiAuthStorage = MoniApiAuthStorage(sharedPreferences, editor)

/**
 * MODE_PRIVATE keeps this preferences file readable only by this app.
 */
internal fun provideSharedPreferences(applicationContext: Context): SharedPreferences =
    applicationContext.getSharedPreferences(
        NETWORK_PREFS_NAME,
        Context.MODE_PRIVATE
    )

internal fun provideEditor(sharedPreferences: SharedPreferences): SharedPreferences.Editor =
    sharedPreferences.edit()

internal fun providePusher(): Pusher {
    val options = PusherOptions()
    options.setCluster("mt1")
    return Pusher("YOUR_PUSHER_APP_KEY", options)
}

// Adds the app version and device type to every request, plus the JWT when one is stored
private fun authorizationInterceptor(storage: ApiAuthStorage) = Interceptor {
    // The JWT is read on every request, so a token stored after this client was built is still
    // sent.
    val currentJwt = storage.getJWT()
    val builder = it
        .request()
        .newBuilder()
        .addHeader(
            HEADER_APP_VERSION,
            "1.07"
        )
        .addHeader(HEADER_DEVICE_TYPE, "Android")
    // With no stored token (empty string), the request goes out without an Authorization header.
    if (currentJwt.isNotEmpty()) {
        builder.addHeader(HEADER_TOKEN, "JWT $currentJwt")
    }
    it.proceed(builder.build())
}
