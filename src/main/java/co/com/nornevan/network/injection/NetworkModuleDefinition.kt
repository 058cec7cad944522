/*
 * Registers the network layer's object graph on a Koin module. A logging interceptor feeds the
 * OkHttp client, which feeds one Retrofit instance aimed at the build's API base URL. Each feature
 * Api is created from that Retrofit and handed to its NetworkProvider. SharedPreferences and its
 * Editor are registered alongside ApiAuthStorage. Koin resolves every get() by the type expected
 * at that argument, lazily on first request, so the order of declarations here does not matter,
 * but each requested type must be registered in a loaded module.
 */
package co.com.nornevan.network.injection

import android.content.SharedPreferences
import co.com.nornevan.network.BuildConfig
import co.com.nornevan.network.persistence.ApiAuthStorage
import co.com.nornevan.network.service.address.AddressApi
import co.com.nornevan.network.service.address.AddressNetworkProvider
import co.com.nornevan.network.service.app.AppApi
import co.com.nornevan.network.service.app.AppNetworkProvider
import co.com.nornevan.network.service.assistance.AssistanceApi
import co.com.nornevan.network.service.assistance.AssistanceNetworkProvider
import co.com.nornevan.network.service.auth.AuthApi
import co.com.nornevan.network.service.auth.AuthNetworkProvider
import co.com.nornevan.network.service.bank.BankApi
import co.com.nornevan.network.service.bank.BankNetworkProvider
import co.com.nornevan.network.service.dashboard.DashboardApi
import co.com.nornevan.network.service.dashboard.DashboardNetworkProvider
import co.com.nornevan.network.service.email.EmailApi
import co.com.nornevan.network.service.email.EmailNetworkProvider
import co.com.nornevan.network.service.legal.LegalApi
import co.com.nornevan.network.service.legal.LegalNetworkProvider
import co.com.nornevan.network.service.loan.LoanApi
import co.com.nornevan.network.service.loan.LoanNetworkProvider
import co.com.nornevan.network.service.membership.MembershipApi
import co.com.nornevan.network.service.membership.MembershipNetworkProvider
import co.com.nornevan.network.service.phone.PhoneApi
import co.com.nornevan.network.service.phone.PhoneNetworkProvider
import co.com.nornevan.network.service.profile.ProfileApi
import co.com.nornevan.network.service.profile.ProfileNetworkProvider
import co.com.nornevan.network.service.reload.ReloadApi
import co.com.nornevan.network.service.reload.ReloadNetworkProvider
import com.pusher.client.Pusher
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.module.Module
import retrofit2.Retrofit

// Declares every network dependency; all are singletons except Pusher, which is a factory.
internal object NetworkModuleDefinition : Function1<Module, Unit> {

    /**
     * Applies all declarations to the given module through run, so this object can be passed
     * anywhere a Module-configuring function is expected.
     */
    override fun invoke(module: Module): Unit = module.run {
        // Created on first request and then reused by every consumer for as long as the Koin
        // container lives.
        single<HttpLoggingInterceptor> {
            NetworkModule.provideOkHttpLoggingInterceptor()
        }

        // Both arguments are resolved by the parameter types of provideOkHttpClient, so reordering
        // those parameters needs no change here as long as their types stay distinct.
        single<OkHttpClient> {
            NetworkModule.provideOkHttpClient(
                get(),
                get()
            )
        }

        // The base URL comes from BuildConfig, so each build variant can target its own host.
        // Every Api singleton below is built from this single Retrofit and so shares its client
        // and interceptor.
        single<Retrofit> {
            NetworkModule.provideRetrofit(
                get(),
                BuildConfig.BASE_URL_API
            )
        }

        single<SharedPreferences> {
            NetworkModule.provideSharedPreferences(
                get()
            )
        }

        // As a singleton, one Editor instance is shared by all holders, so edits staged by one
        // holder stay pending until any holder commits or applies them.
        single<SharedPreferences.Editor> {
            NetworkModule.provideSharedPreferencesEditor(
                get()
            )
        }

        // Both arguments are looked up by type, so the storage sees the same preference singletons
        // as any other consumer.
        single<ApiAuthStorage> {
            NetworkModule.provideApiAuthStorage(
                get(), get()
            )
        }

        // Factory scope gives each injection site a fresh Pusher, so each holder owns its own
        // instance and its lifecycle. No container dependencies are passed in.
        factory<Pusher> {
            NetworkModule.providePusher(
            )
        }

        // Each Api is a Retrofit-generated implementation tied to the shared base URL and client.
        single<AuthApi> {
            NetworkModule.provideAuthApi(
                get()
            )
        }

        // Providers that receive two get() calls take one more container-resolved dependency
        // besides their Api. Profile, Email and Reload follow the same two-argument form.
        single<AuthNetworkProvider> {
            NetworkModule.provideAuthNetworkProvider(
                get(), get()
            )
        }

        single<AppApi> {
            NetworkModule.provideAppApi(
                get()
            )
        }

        // Single-argument providers wrap only their Api.
        single<AppNetworkProvider> {
            NetworkModule.provideAppNetworkProvider(
                get()
            )
        }

        single<BankApi> {
            NetworkModule.provideBankApi(
                get()
            )
        }

        single<BankNetworkProvider> {
            NetworkModule.provideBankNetworkProvider(
                get()
            )
        }

        single<ProfileApi> {
            NetworkModule.provideProfileApi(
                get()
            )
        }

        single<ProfileNetworkProvider> {
            NetworkModule.provideProfileNetworkProvider(
                get(), get()
            )
        }

        single<EmailApi> {
            NetworkModule.provideEmailApi(
                get()
            )
        }

        single<EmailNetworkProvider> {
            NetworkModule.provideEmailNetworkProvider(
                get(), get()
            )
        }

        single<PhoneApi> {
            NetworkModule.providePhoneApi(
                get()
            )
        }

        single<PhoneNetworkProvider> {
            NetworkModule.providePhoneNetworkProvider(
                get()
            )
        }

        single<LoanApi> {
            NetworkModule.provideLoanApi(
                get()
            )
        }

        single<LoanNetworkProvider> {
            NetworkModule.provideLoanNetworkProvider(
                get()
            )
        }

        single<LegalApi> {
            NetworkModule.provideLegalApi(
                get()
            )
        }

        single<LegalNetworkProvider> {
            NetworkModule.provideLegalNetworkProvider(
                get()
            )
        }

        single<DashboardApi> {
            NetworkModule.provideDashboardApi(
                get()
            )
        }

        // Api and provider pairs are independent of each other, so resolving one feature's
        // provider never builds another feature's Api.
        single<DashboardNetworkProvider> {
            NetworkModule.provideDashboardNetworkProvider(
                get()
            )
        }

        single<MembershipApi> {
            NetworkModule.provideMembershipApi(
                get()
            )
        }

        single<MembershipNetworkProvider> {
            NetworkModule.provideMembershipNetworkProvider(
                get()
            )
        }

        single<ReloadApi> {
            NetworkModule.provideReloadApi(
                get()
            )
        }

        single<ReloadNetworkProvider> {
            NetworkModule.provideReloadNetworkProvider(
                get(), get()
            )
        }

        single<AssistanceApi> {
            NetworkModule.provideAssistanceApi(
                get()
            )
        }

        single<AssistanceNetworkProvider> {
            NetworkModule.provideAssistanceNetworkProvider(
                get()
            )
        }

        single<AddressApi> {
            NetworkModule.provideAddressApi(
                get()
            )
        }

        // Adding a new service means registering both its Api and its provider, as in this last
        // pair. Otherwise resolving the provider fails at runtime.
        single<AddressNetworkProvider> {
            NetworkModule.provideAddressNetworkProvider(
                get()
            )
        }
    }
}
