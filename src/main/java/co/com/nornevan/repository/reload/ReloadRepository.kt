/*
 * Wraps a reload network provider, turning its responses into reload model objects and its
 * failures into repository exceptions. Each suspend method calls the provider once inside a try
 * block. On a NetworkException it prints the stack trace, records it with Crashlytics and throws a
 * FieldException, ForbiddenException or UnknownException instead; other exceptions pass through
 * unchanged. Both offer methods build their installment options through getOptions, which calls
 * getQuotas. getCompliance turns a list of named checks into flags, where true means that check
 * failed.
 */
package co.com.nornevan.repository.reload

import co.com.nornevan.model.product.OperationResult
import co.com.nornevan.model.product.ProductCompliance
import co.com.nornevan.model.product.SingleProductComplianceWithMessage
import co.com.nornevan.model.reload.NewReload
import co.com.nornevan.model.reload.OptionOffer
import co.com.nornevan.model.reload.Quota
import co.com.nornevan.model.reload.ReloadOffer
import co.com.nornevan.model.reload.ReloadPackageType
import co.com.nornevan.model.reload.ReloadProductCompliance
import co.com.nornevan.model.reload.ReloadProvider
import co.com.nornevan.network.service.exceptions.NetworkException
import co.com.nornevan.network.service.reload.ReloadNetworkProvider
import co.com.nornevan.network.service.reload.model.Installment
import co.com.nornevan.network.service.reload.model.ReloadInstallmentOptions
import co.com.nornevan.repository.exception.FieldException
import co.com.nornevan.repository.exception.ForbiddenException
import co.com.nornevan.repository.exception.UnknownException

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Holds no state besides the provider, so calls are independent and can be made in any order.
 */
class ReloadRepository(
    private val reloadNetworkProvider: ReloadNetworkProvider
) : ReloadDataProvider {

    override suspend fun getProviders(): List<ReloadProvider> {
        return try {
            reloadNetworkProvider.getProviders().map {
                // Builds one ReloadProvider per network item in the same order, copying fields by
                // position.
                ReloadProvider(it.id, it.name, it.reloadCode, it.packetCode, it.logo, it.isActive)
            }
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            // The bad request case is tested first, so it wins when both flags are set. In that
            // case the pair from errorAsKeyValue becomes the FieldException arguments, first then
            // second.
            throw if (e.isBadRequest) {
                e.errorAsKeyValue.let { FieldException(it.first, it.second) }
            } else if (e.isForbidden) {
                ForbiddenException()
            } else {
                UnknownException()
            }
        }
    }

    /**
     * Keeps only the category code and description of each package type, in the provider's order.
     */
    override suspend fun getPackagesByProvider(id: Int): List<ReloadPackageType> =
        try {
            reloadNetworkProvider.getPackagesByProvider(id)
                .map { ReloadPackageType(it.categoryCode, it.description) }
        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            throw if (e.isBadRequest) {
                e.errorAsKeyValue.let { FieldException(it.first, it.second) }
            } else if (e.isForbidden) {
                ForbiddenException()
            } else {
                UnknownException()
            }
        }

    override suspend fun getOffersPackage(codigo: String): ReloadOffer = try {
        reloadNetworkProvider.getOffersPackage(codigo).run {
            // Rate strings that are null or not numeric become null rather than failing; for
            // example "abc" gives null.
            val tna = tna?.toFloatOrNull()
            // Only tea is scaled, so "0.45" comes out as about 45.0 while tna, tnm and tnaUsury
            // stay as parsed.
            val tea = tea?.toFloatOrNull()?.times(100)
            val tnm = tnm?.toFloatOrNull()
            val tnaUsury = tnaUsury?.toFloatOrNull()
            val options = getOptions(options)
            ReloadOffer(tna, tea, tnm, tnaUsury, accreditationDate, options)
        }
    } catch (e: NetworkException) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
        throw if (e.isBadRequest) {
            e.errorAsKeyValue.let { FieldException(it.first, it.second) }
        } else if (e.isForbidden) {
            ForbiddenException()
        } else {
            UnknownException()
        }
    }

    /**
     * Builds the offer exactly as getOffersPackage does, but the lookup is keyed by the provider
     * reload code.
     */
    override suspend fun getOffersAmount(providerReloadCode: Int): ReloadOffer = try {
        reloadNetworkProvider.getOffersAmount(providerReloadCode).run {
            val tna = tna?.toFloatOrNull()
            val tea = tea?.toFloatOrNull()?.times(100)
            val tnm = tnm?.toFloatOrNull()
            val tnaUsury = tnaUsury?.toFloatOrNull()
            val options = getOptions(options)
            ReloadOffer(tna, tea, tnm, tnaUsury, accreditationDate, options)
        }
    } catch (e: NetworkException) {
        e.printStackTrace()
        FirebaseCrashlytics.getInstance().recordException(e)
        throw if (e.isBadRequest) {
            e.errorAsKeyValue.let { FieldException(it.first, it.second) }
        } else if (e.isForbidden) {
            ForbiddenException()
        } else {
            UnknownException()
        }
    }

    /**
     * Each map in the list must hold at least one entry, because the first value and first key are
     * read with first(), which throws on an empty map. The first key becomes the option amount.
     * The option's details come from the first value inside that entry's installmentOptions.
     */
    private fun getOptions(options: List<Map<String, ReloadInstallmentOptions>>?): List<OptionOffer> {
        val optionsList = ArrayList<OptionOffer>()
        options?.forEach { option ->
            val result = option.values.first().let {
                // A null installmentOptions makes the whole entry null, so that option is left
                // out. A non-null but empty map would make first() throw.
                it.installmentOptions?.values?.first()?.let { value ->
                    OptionOffer(
                        amount = option.keys.first(),
                        quotas = getQuotas(value.installments),
                        codigoPaquete = value.codigoPaquete,
                        descripcion = value.descripcion,
                        capital = value.capital,
                        total = value.total,
                        cftna = value.cftna,
                        interest = value.interest,
                        sku = value.sku
                    )
                }
            }
            // Only non-null results are added, so the returned list can be shorter than the input
            // list.
            result?.apply {
                optionsList.add(this)
            }
        }
        // A null options list gives an empty list, not null.
        return optionsList
    }

    /**
     * Builds one Quota per installment in input order. A null list gives an empty result.
     */
    private fun getQuotas(installments: List<Installment>?): List<Quota> {
        val quotas = ArrayList<Quota>()
        installments?.forEach {
            quotas.add(
                Quota(
                    number = it.installment,
                    totalQuota = it.total_installment,
                    interest = it.interest,
                    capital = it.capital,
                    expiration = it.expiration
                )
            )
        }
        return quotas
    }

    /**
     * Returns Success only when a response exists and reports success. Otherwise it returns Error,
     * and a missing response or message falls back to an empty message.
     */
    override suspend fun doReload(reload: NewReload, userId: String): OperationResult {
        return try {

            // provider, value, number, bank_account and signature must be non-null, because !!
            // throws a NullPointerException. That exception is not a NetworkException, so it
            // escapes the catch below. funding_method defaults to 0 when null.
            reloadNetworkProvider.doReload(
                reload = reload.run {
                    // The network type is written with its full name because its simple name
                    // matches the imported domain NewReload.
                    co.com.nornevan.network.service.reload.model.NewReload(
                        provider = provider!!,
                        category_code = category_code,
                        packet_code = packet_code,
                        value = value!!,
                        number = number!!,
                        recharge_type = recharge_type.toString(),
                        funding_method = funding_method ?: 0,
                        bank_account = bank_account!!,
                        signature = signature!!,
                        sku = sku
                    )
                },
                userId = userId
            ).let { response ->
                if (response != null && response.isSuccess) OperationResult.Success(response.msg ?: "")
                else OperationResult.Error(response?.msg ?: "")
            }

        } catch (e: NetworkException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            throw if (e.isBadRequest) {
                e.errorAsKeyValue.let { FieldException(it.first, it.second) }
            } else if (e.isForbidden) {
                ForbiddenException()
            } else {
                UnknownException()
            }
        }
    }

    /**
     * Each flag is true only when a check with that exact name is present and invalid, so a
     * missing check counts as passing.
     */
    override suspend fun getCompliance(): ReloadProductCompliance =
        try {
            val compliances = reloadNetworkProvider.getCompliances()
            val compliance = ProductCompliance(
                terms =
                compliances.any {
                    // Because && binds tighter than ||, terms is true when either the credit terms
                    // check or the policy check is present and invalid.
                    it.name == "user_has_accepted_terms_and_conditions_credit"
                            && !it.isValid
                            || it.name == "user_has_accepted_policy"
                            && !it.isValid
                },
                email = compliances.any { it.name == "user_has_email_confirmed" && !it.isValid },
                profile = compliances.any { it.name == "user_has_profile_complete" && !it.isValid },
                phone = compliances.any { it.name == "user_has_phone_confirmed" && !it.isValid },
                nationalId = compliances.any { it.name == "user_has_national_id_photo_approved" && !it.isValid },
                bank = compliances.any { it.name == "user_has_bank_account" && !it.isValid },
                termsGeneral = compliances.any { it.name == "user_has_accepted_terms_and_conditions_general" && !it.isValid },
                activeMembership = compliances.any { it.name == "user_has_active_membership" && !it.isValid },
                expiredMembership = compliances.any { it.name == "user_has_no_expired_membership" && !it.isValid },
                address = compliances.any { it.name == "user_has_active_address" && !it.isValid }
            )
            // Each limit pairs a failed flag with the message of the first check carrying that
            // name, even when that check passed.
            ReloadProductCompliance(
                productCompliance = compliance,
                hasReachedDailyLimit = compliances.filter { it.name == "user_has_less_three_recharges_day" && !it.isValid }.run {
                    // The list must contain this check's name, because first with a predicate
                    // throws NoSuchElementException when nothing matches. For example, an invalid
                    // check here gives any() as true together with its message.
                    SingleProductComplianceWithMessage(any(), compliances.first { it.name == "user_has_less_three_recharges_day" }.message)
                },
                hasReachedMonthlyLimit = compliances.filter { s ->
                    s.name == "user_has_three_phones_recharge_month" && !s.isValid
                }.run {
                    // Monthly limit: the same rule applies, so a missing check with this name
                    // throws instead of yielding false.
                    SingleProductComplianceWithMessage(any(), compliances.first { it.name == "user_has_three_phones_recharge_month" }.message)
                },
                phoneBelongsToMoreThanOneUser = compliances.filter { s ->
                    s.name == "user_has_two_phones_recharge_day" && !s.isValid
                }.run {
                    // The same presence rule applies to this check's name.
                    SingleProductComplianceWithMessage(any(), compliances.first { it.name == "user_has_two_phones_recharge_day" }.message)
                },
                idIsBeingReviewed = compliances.any { s -> s.name == "user_has_national_id_approved" && !s.isValid }
            )
        } catch (e: NetworkException) {
            // The error mapping matches the other methods, and it covers only failures of
            // getCompliances itself, not lookups in the built result.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            throw if (e.isBadRequest) {
                e.errorAsKeyValue.let { FieldException(it.first, it.second) }
            } else if (e.isForbidden) {
                ForbiddenException()
            } else {
                UnknownException()
            }
        }
}
