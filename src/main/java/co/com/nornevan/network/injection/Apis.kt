/*
 * Turns a shared Retrofit instance into typed clients, one function per backend service interface.
 * Each function just calls retrofit.create with the interface's class, so every client uses the
 * base URL, converters and HTTP client configured on the Retrofit passed in, and its methods
 * become HTTP calls when invoked.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.service.address.AddressApi
import co.com.nornevan.network.service.app.AppApi
import co.com.nornevan.network.service.assistance.AssistanceApi
import co.com.nornevan.network.service.auth.AuthApi
import co.com.nornevan.network.service.bank.BankApi
import co.com.nornevan.network.service.dashboard.DashboardApi
import co.com.nornevan.network.service.email.EmailApi
import co.com.nornevan.network.service.legal.LegalApi
import co.com.nornevan.network.service.loan.LoanApi
import co.com.nornevan.network.service.membership.MembershipApi
import co.com.nornevan.network.service.phone.PhoneApi
import co.com.nornevan.network.service.profile.ProfileApi
import co.com.nornevan.network.service.reload.ReloadApi
import retrofit2.Retrofit

/**
 * Retrofit.create returns a proxy for the interface and throws if the class given is not an
 * interface; the same holds for every function below.
 */
fun provideAuthApi(
    retrofit: Retrofit
): AuthApi = retrofit.create(AuthApi::class.java)

fun provideAppApi(
    retrofit: Retrofit
): AppApi = retrofit.create(AppApi::class.java)

fun provideBankApi(
    retrofit: Retrofit
): BankApi = retrofit.create(BankApi::class.java)

fun provideProfileApi(
    retrofit: Retrofit
): ProfileApi = retrofit.create(ProfileApi::class.java)

fun provideEmailApi(
    retrofit: Retrofit
): EmailApi = retrofit.create(EmailApi::class.java)

fun providePhoneApi(
    retrofit: Retrofit
): PhoneApi = retrofit.create(PhoneApi::class.java)

fun provideLoanApi(
    retrofit: Retrofit
): LoanApi = retrofit.create(LoanApi::class.java)

fun provideLegalApi(
    retrofit: Retrofit
): LegalApi = retrofit.create(LegalApi::class.java)

fun provideDashboardApi(
    retrofit: Retrofit
): DashboardApi = retrofit.create(DashboardApi::class.java)

fun provideMembershipApi(
    retrofit: Retrofit
): MembershipApi = retrofit.create(MembershipApi::class.java)

fun provideReloadApi(
    retrofit: Retrofit
): ReloadApi = retrofit.create(ReloadApi::class.java)

/**
 * Each call builds a new proxy, so calling these functions repeatedly yields separate but
 * equivalent client objects.
 */
fun provideAssistanceApi(
    retrofit: Retrofit
): AssistanceApi = retrofit.create(AssistanceApi::class.java)

fun provideAddressApi(
    retrofit: Retrofit
): AddressApi = retrofit.create(AddressApi::class.java)
