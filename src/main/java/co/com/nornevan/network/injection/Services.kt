/*
 * Factory functions that build each network service from its API interface, with AuthService,
 * ProfileService and EmailService also receiving the ApiAuthStorage that holds the JWT. Each
 * function calls the constructor directly and keeps nothing, so every call returns a new service
 * instance. Any sharing, such as handing one storage object to all three token-aware services,
 * depends on how the caller wires these functions together.
 */
package co.com.nornevan.network.injection

import co.com.nornevan.network.persistence.ApiAuthStorage
import co.com.nornevan.network.service.address.AddressApi
import co.com.nornevan.network.service.address.AddressService
import co.com.nornevan.network.service.app.AppApi
import co.com.nornevan.network.service.app.AppService
import co.com.nornevan.network.service.assistance.AssistanceApi
import co.com.nornevan.network.service.assistance.AssistanceService
import co.com.nornevan.network.service.auth.AuthApi
import co.com.nornevan.network.service.auth.AuthService
import co.com.nornevan.network.service.bank.BankApi
import co.com.nornevan.network.service.bank.BankService
import co.com.nornevan.network.service.dashboard.DashboardApi
import co.com.nornevan.network.service.dashboard.DashboardService
import co.com.nornevan.network.service.email.EmailApi
import co.com.nornevan.network.service.email.EmailService
import co.com.nornevan.network.service.legal.LegalApi
import co.com.nornevan.network.service.legal.LegalService
import co.com.nornevan.network.service.loan.LoanApi
import co.com.nornevan.network.service.loan.LoanService
import co.com.nornevan.network.service.membership.MembershipApi
import co.com.nornevan.network.service.membership.MembershipService
import co.com.nornevan.network.service.phone.PhoneApi
import co.com.nornevan.network.service.phone.PhoneService
import co.com.nornevan.network.service.profile.ProfileApi
import co.com.nornevan.network.service.profile.ProfileService
import co.com.nornevan.network.service.reload.ReloadApi
import co.com.nornevan.network.service.reload.ReloadService

import com.pusher.client.Pusher

/**
 * Only the auth, profile and email factories take the token storage; the other services are built
 * from their API alone.
 */
fun provideAuthService(api: AuthApi, storage: ApiAuthStorage): AuthService = AuthService(api, storage)

fun provideAppService(api: AppApi): AppService = AppService(api)

fun provideBankService(api: BankApi): BankService = BankService(api)

fun provideProfileService(api: ProfileApi, storage: ApiAuthStorage): ProfileService = ProfileService(api, storage)

fun provideEmailService(api: EmailApi, storage: ApiAuthStorage): EmailService = EmailService(api, storage)

fun providePhoneService(api: PhoneApi): PhoneService = PhoneService(api)

fun provideLoanService(api: LoanApi): LoanService = LoanService(api)

fun provideLegalService(api: LegalApi): LegalService = LegalService(api)

fun provideDashboardService(api: DashboardApi): DashboardService = DashboardService(api)

fun provideMembershipService(api: MembershipApi): MembershipService = MembershipService(api)

/**
 * Only the ReloadApi is passed to the ReloadService constructor; the Pusher argument does not
 * reach the service.
 */
fun provideReloadService(api: ReloadApi, pusher: Pusher): ReloadService = ReloadService(api)

fun provideAssistanceService(api: AssistanceApi) : AssistanceService = AssistanceService(api)

/**
 * AddressService is built from the AddressApi interface itself, not from an
 * AddressNetworkProvider.
 */
fun provideAddressService(api: AddressApi) : AddressService = AddressService(api)
