/*
 * Fetches the devolutions response from the profile network provider and turns each
 * expiration-date entry into a Devolution. Within each Devolution, installments are grouped by
 * bank id into DevolutionByBank entries, using buildDevolutionInstallment and addToMap.
 * getDevolutions returns one Devolution per date, sorted by expiration date, and rethrows network
 * failures as repository exceptions. getOverdueDevolutions merges every date that has an overdue
 * installment into a single Devolution. That Devolution's total is the sum of its bank totals.
 * addToMap mutates the given map and the per-bank installment lists in place.
 */
package co.com.nornevan.repository.devolutions

import co.com.nornevan.model.devolutions.Devolution
import co.com.nornevan.model.devolutions.DevolutionByBank
import co.com.nornevan.model.history.ProductState
import co.com.nornevan.model.history.ProductType
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.profile.ProfileNetworkProvider
import co.com.nornevan.network.service.profile.model.DevolutionInstallment
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.ForbiddenException
import co.com.nornevan.repository.exception.UnknownException

import com.google.firebase.crashlytics.FirebaseCrashlytics

class DevolutionsRepository(
    private val profileNetworkProvider: ProfileNetworkProvider
) : DevolutionsDataProvider {

    override suspend fun getDevolutions(): List<Devolution> {
        return try {
            val devolutionsResponse = profileNetworkProvider.getDevolutions()
            val devolutions = mutableListOf<Devolution>()

            // Each entry pairs an expiration date with that day's data.
            for ((expirationDate, dayDev) in devolutionsResponse.devolutions) {

                // The day's total is taken as reported and converted to Float, not recomputed from
                // the installments.
                val total = dayDev.total.toFloat()
                val map = mutableMapOf<Int, DevolutionByBank>()

                dayDev.installments.forEach {
                    addToMap(map, it, buildDevolutionInstallment(it))
                }

                devolutions.add(Devolution(total, map, expirationDate))
            }

            // Sorting only matters with two or more entries; sortBy orders ascending by
            // expirationDate.
            if (devolutions.size > 1) {
                devolutions.sortBy { it.expirationDate }
            }

            devolutions
        } catch (exception: NetworkException) {
            exception.printStackTrace()

            FirebaseCrashlytics.getInstance().recordException(exception)

            when {
                // errorAsKeyValue is a pair whose first and second values become the
                // FieldException arguments.
                exception.isBadRequest() -> {
                    val message = exception.errorAsKeyValue
                    throw FieldException(message.first, message.second)
                }
                exception.isForbidden() -> {
                    throw ForbiddenException()
                }
                else -> {
                    throw UnknownException()
                }
            }
        }
    }

    override suspend fun getOverdueDevolutions(): List<Devolution> {
        val devolutionsResponse = profileNetworkProvider.getDevolutions()
        val devolutions = mutableListOf<Devolution>()

        for ((expirationDate, dayDev) in devolutionsResponse.devolutions) {
            // Days without any overdue installment are skipped, but a matching day contributes all
            // of its installments, not only the overdue ones.
            if (dayDev.installments.any { it.isOverdue }) {
                // The list holds at most one element: the first matching day creates it and later
                // matching days merge into it.
                if (devolutions.isEmpty()) {
                    val map = mutableMapOf<Int, DevolutionByBank>()
                    dayDev.installments.forEach {
                        addToMap(map, it, buildDevolutionInstallment(it))
                    }
                    devolutions.add(Devolution(0F, map, expirationDate))
                } else {
                    // The copied map shares its DevolutionByBank values, so addToMap appends to
                    // the same lists. For example, bank 7 with 100 on one day and 50 on another
                    // ends as one entry with two installments.
                    val map = devolutions[0].installmentsByBank.toMutableMap()
                    dayDev.installments.forEach {
                        addToMap(map, it, buildDevolutionInstallment(it))
                    }
                    // The merged Devolution carries the expirationDate of the last matching day in
                    // iteration order.
                    devolutions[0] = Devolution(0F, map, expirationDate)
                }
                // This replaces the 0F placeholder with the sum of the bank totals after each
                // matching day; bank totals of 150 and 30 give 180.
                devolutions[0].total = devolutions[0].installmentsByBank.values.map { it.total }.sum()
            }
        }

        return devolutions
    }

    private fun addToMap(
        map: MutableMap<Int, DevolutionByBank>,
        sourceInstallment: DevolutionInstallment,
        devolutionInstallment: co.com.nornevan.model.devolutions.DevolutionInstallment
    ) {
        // Bank name and last four digits come from the first installment seen for that bank id.
        if (map.containsKey(sourceInstallment.bankId)) {
            map[sourceInstallment.bankId]?.installments!!.add(devolutionInstallment)
            // The total is recomputed from the whole list, so adding 50 to an existing 100 gives
            // 150.
            map[sourceInstallment.bankId]?.total = map[sourceInstallment.bankId]?.installments!!.map { it.amount }.sum()
        } else {
            val installments = mutableListOf<co.com.nornevan.model.devolutions.DevolutionInstallment>()
            installments.add(devolutionInstallment)
            // A new bank starts with a one-item list whose total equals that installment's amount.
            val devolutionByBank = DevolutionByBank(sourceInstallment.bankName, sourceInstallment.bankLast4, installments, installments.map { it.amount }.sum())
            map[sourceInstallment.bankId] = devolutionByBank
        }
    }

    /**
     * The product type is parsed from its string and the state from its code; the other fields are
     * copied as received.
     */
    private fun buildDevolutionInstallment(sourceInstallment: DevolutionInstallment): co.com.nornevan.model.devolutions.DevolutionInstallment {
        return co.com.nornevan.model.devolutions.DevolutionInstallment(
            sourceInstallment.productId,
            ProductType.getFromString(sourceInstallment.productType),
            sourceInstallment.amount,
            sourceInstallment.number,
            sourceInstallment.accreditationDate,
            ProductState.getFromCode(sourceInstallment.state),
            sourceInstallment.delayPaymentDate
        )
    }
}
