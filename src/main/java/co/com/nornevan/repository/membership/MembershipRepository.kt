/*
 * Turns MembershipNetworkProvider responses into domain membership models, copying id, code, name,
 * price and finalPrice into a MembershipPlan wherever a plan comes back. Each method makes one
 * network call and maps the result field by field. Each also catches NetworkException to print its
 * trace, record it with Firebase Crashlytics and throw a repository exception instead. Bad
 * requests become a FieldException built from the error's key-value pair, forbidden responses a
 * ForbiddenException, and all other network failures an UnknownException. The only state is the
 * injected provider, so the methods can be called in any order.
 */
package co.com.nornevan.repository.membership

import co.com.nornevan.model.bank.BankAccountData
import co.com.nornevan.model.membership.ActiveMembership
import co.com.nornevan.model.membership.MembershipPlan
import co.com.nornevan.model.membership.MembershipSubscriptionPlan
import co.com.nornevan.model.membership.MembershipSubscriptionResult
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.membership.MembershipNetworkProvider
import co.com.nornevan.network.service.membership.model.MembershipSubscription
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.ForbiddenException
import co.com.nornevan.repository.exception.UnknownException

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONException
import java.io.IOException

class MembershipRepository(
    private val membershipNetworkProvider: MembershipNetworkProvider
) : MembershipDataProvider {

    override suspend fun getActivePlan(): MembershipPlan {
        try {
            val result =  membershipNetworkProvider.getActivePlan()
            return MembershipPlan(
                id = result.id,
                code = result.code,
                name = result.name,
                price = result.price,
                finalPrice = result.finalPrice
            )
        } catch (ex: NetworkException) {
            // Logs locally and reports to Crashlytics before translating, so the original network
            // error is kept even though callers only see the repository exception.
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            // Bad request is tested before forbidden, and any status neither check matches ends in
            // UnknownException. Exceptions other than NetworkException are not caught here and
            // reach the caller unchanged.
            if (ex.isBadRequest())
                ex.getErrorAsKeyValue().let {
                    // The pair from getErrorAsKeyValue is passed to FieldException in order, first
                    // element then second.
                    throw FieldException(it.first, it.second)
                }
            else if (ex.isForbidden()) throw ForbiddenException()
            else throw UnknownException()
        }
    }

    /**
     * Declares IOException and JSONException for Java callers; since only NetworkException is
     * caught, those pass straight through.
     */
    @Throws(IOException::class, JSONException::class)
    override suspend fun getUserMemberships(): List<MembershipSubscriptionResult> {
        try {
            val results = membershipNetworkProvider.getUserMemberships()
            // Keeps the network order and maps one result per item, so an empty list comes back
            // empty.
            return results.map {
                MembershipSubscriptionResult(it.id, it.plan, MembershipPlan(
                    id = it.planData.id,
                    code = it.planData.code,
                    name = it.planData.name,
                    price = it.planData.price,
                    finalPrice = it.planData.finalPrice
                ))
            }
        } catch (ex: NetworkException) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            if (ex.isBadRequest())
                ex.getErrorAsKeyValue().let {
                    throw FieldException(it.first, it.second)
                }
            else if (ex.isForbidden()) throw ForbiddenException()
            else throw UnknownException()
        }
    }

    override suspend fun subscribePlan(membershipSubscriptionPlan: MembershipSubscriptionPlan): MembershipSubscriptionResult {
        try {
            // Only bank_account and signature leave the request, sent under the network model's
            // names bank_account_id and signature.
            val result = membershipNetworkProvider.subscribePlan(
                MembershipSubscription(
                    bank_account_id = membershipSubscriptionPlan.bank_account,
                    signature = membershipSubscriptionPlan.signature
                )
            )
            return MembershipSubscriptionResult(id = result.id, plan = result.plan,
                planData = MembershipPlan(
                id = result.planData.id,
                code = result.planData.code,
                name = result.planData.name,
                price = result.planData.price,
                finalPrice = result.planData.finalPrice
                ))
        } catch (ex: NetworkException) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            if (ex.isBadRequest())
                ex.getErrorAsKeyValue().let {
                    throw FieldException(it.first, it.second)
                }
            else if (ex.isForbidden()) throw ForbiddenException()
            else throw UnknownException()
        }
    }

    /**
     * Returns a non-null result, narrowing the interface's nullable type, so a failed cancel
     * surfaces only as an exception.
     */
    override suspend fun cancelMembership(membershipId: Int): MembershipSubscriptionResult {
        try {
            val result = membershipNetworkProvider.cancelMembership(membershipId)
            return MembershipSubscriptionResult(id = result.id, plan = result.plan,
                planData = MembershipPlan(
                    id = result.planData.id,
                    code = result.planData.code,
                    name = result.planData.name,
                    price = result.planData.price,
                    finalPrice = result.planData.finalPrice
                ))
        } catch (ex: NetworkException) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            if (ex.isBadRequest())
                ex.getErrorAsKeyValue().let {
                    throw FieldException(it.first, it.second)
                }
            else if (ex.isForbidden()) throw ForbiddenException()
            else throw UnknownException()
        }
    }

    override suspend fun getActiveMembership(): ActiveMembership? {
        try {
            val result =  membershipNetworkProvider.getActiveMembership()
            // A null network result means there is no active membership, and the method returns
            // null instead of throwing.
            result?.let {
                return ActiveMembership(
                    id = it.id,
                    bankAccountData = BankAccountData(
                        id = it.bankAccountData?.id,
                        bankName = it.bankAccountData?.bankName,
                        type = it.bankAccountData?.type,
                        last4 = it.bankAccountData?.last4
                    ),
                    finalPrice = it.finalPrice?.toFloatOrNull(),
                    nextExpiryDate = it.nextExpiryDate,
                    dateFrom = it.dateFrom
                )
            }?: run {
                return null
            }
        } catch (ex: NetworkException) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            if (ex.isBadRequest())
                ex.getErrorAsKeyValue().let {
                    throw FieldException(it.first, it.second)
                }
            else if (ex.isForbidden()) throw ForbiddenException()
            else throw UnknownException()
        }
    }
}
