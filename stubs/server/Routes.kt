// Endpoints of the replacement back end (a stand-in for the app's real back end, which cannot be had
// here), with the paths, JSON names and error forms the app's *Api.kt interfaces and models use.
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import kotlin.math.floor

private val isoTime = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
private fun iso(t: LocalDateTime) = t.format(isoTime)
private fun percent(x: Double) = String.format(Locale.US, "%.2f%%", x * 100)
private fun round4(x: Double) = Math.round(x * 10000) / 10000.0
private fun wrap(list: List<Any?>) =
    linkedMapOf("previous_page" to null, "next_page" to null, "current_page" to 1, "count" to list.size, "results" to list)

private fun versionAtLeast(v: String, min: String): Boolean {
    val x = v.split(".").map { it.trim().toIntOrNull() ?: 0 }
    val y = min.split(".").map { it.trim().toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
        if (d != 0) return d > 0
    }
    return true
}

fun routes(b: Backend): List<Route> {
    val r = mutableListOf<Route>()
    fun get(p: String, public: Boolean = false, h: (Call) -> Any?) = r.add(Route("GET", p, public, h))
    fun post(p: String, public: Boolean = false, h: (Call) -> Any?) = r.add(Route("POST", p, public, h))
    fun patch(p: String, h: (Call) -> Any?) = r.add(Route("PATCH", p, false, h))
    fun delete(p: String, h: (Call) -> Any?) = r.add(Route("DELETE", p, false, h))
    val publish = { channel: String, data: Map<String, Any?> -> ReplacementServer.pusher?.publish(channel, data) }
    val rc = b.rechargeCfg
    val dailyMsg = "Llegaste al límite de ${rc.i("daily_limit")} recargas por día"
    val dayPhonesMsg = "Puedes recargar máximo ${rc.i("phones_per_day")} números por día"
    val monthPhonesMsg = "Puedes recargar máximo ${rc.i("phones_per_month")} números por mes"

    // ---- JSON shapes ----
    fun userJson(a: Account) = linkedMapOf("id" to a.id, "first_name" to a.firstName, "last_name" to a.lastName,
        "email" to a.email, "bank" to a.bank, "income" to a.income, "national_id" to a.nationalId,
        "phone" to (b.phonesOf(a).find { it.primary && it.confirmed }?.value ?: ""), "is_complete" to b.complete(a),
        "bank_data" to b.bank(a.bank), "income_data" to b.income(a.income)?.let { incomeJson(it) })
    fun session(a: Account) = linkedMapOf("token" to b.tokens.issue(a), "user" to userJson(a))
    fun contactJson(c: Contact, key: String) = linkedMapOf("id" to c.id, key to c.value, "confirmed" to c.confirmed, "primary" to c.primary)
    fun accJson(x: BankAcc) = linkedMapOf("id" to x.id, "bank" to x.bank, "account_type" to x.type, "number" to x.number,
        "state" to x.state, "last_4" to x.last4)
    fun accData(x: BankAcc) = linkedMapOf("id" to x.id, "bank_name" to x.bank.s("name"), "account_type" to x.type, "last_4" to x.last4)
    fun planJson(p: JsonObject) = linkedMapOf("id" to p.i("id"), "code" to p.i("code"), "name" to p.s("name"),
        "price" to p.i("price"), "final_price" to p.i("final_price"))
    fun subJson(m: Membership) = linkedMapOf("id" to m.id, "plan" to m.plan.i("id"), "bank_account" to m.account.id, "plan_data" to planJson(m.plan))
    fun addressJson(x: Address) = linkedMapOf("id" to x.id, "region" to x.region.i("id"), "city" to x.city.i("id"),
        "direction" to x.direction, "city_name" to x.city.s("name"), "region_name" to x.region.s("name"),
        "region_display_name" to x.region.s("display_name"))
    fun loanJson(l: Loan): Map<String, Any?> {
        val p = l.plan
        return linkedMapOf("id" to l.id, "created_at" to iso(l.createdAt), "state" to b.stateOf(l), "amount" to money(p.amount),
            "installments" to p.insts.size,
            "installment_set" to p.insts.map { i ->
                linkedMapOf("id" to i.id, "number" to i.number, "state" to b.instState(l, i), "capital" to money(i.capital),
                    "interest" to money(i.interest), "tech_expenses" to money(i.tech), "tech_discount" to money(i.techDiscount),
                    "admin_expenses" to money(i.admin), "admin_discount" to money(i.adminDiscount), "expiry_date" to i.expiry.toString(),
                    "modified_at" to iso(i.modifiedAt), "total_installment" to money(i.total))
            },
            "bank_account" to l.account.id, "bank_account_data" to accData(l.account),
            "accreditation_date" to l.accreditedAt?.toString(), "signature" to null,
            "interest" to money(p.sum { it.interest }), "tech_expenses" to money(p.sum { it.tech }),
            "admin_expenses" to money(p.sum { it.admin }), "tech_discount" to money(p.sum { it.techDiscount }),
            "admin_discount" to money(p.sum { it.adminDiscount }), "tna" to rate(p.tna), "cftna" to rate(p.cftna),
            "tea" to rate(p.tea), "tnm" to rate(p.tnm), "tna_usury" to rate(p.tnaUsury))
    }

    fun ownAcc(c: Call, id: Int, field: String? = null) = b.accountsOf(c.me).find { it.id == id }
        ?: if (field != null) bad(field, "Cuenta bancaria no encontrada.") else notFound()

    /** Recharge limits, each true while within it; a number already recharged in the period does not count twice. */
    fun rechargeLimits(a: Account, number: String?, except: Recharge?): List<Boolean> {
        val done = b.rechargesOf(a).filter { it !== except && it.state == 5 }
        val today = done.filter { it.createdAt.toLocalDate() == b.today() }
        val month = done.filter { YearMonth.from(it.createdAt) == YearMonth.from(b.today()) }
        fun phonesOk(list: List<Recharge>, max: Int) = list.map { it.number }.toSet().let { it.size < max || (number != null && number in it) }
        return listOf(today.size < rc.i("daily_limit"), phonesOk(today, rc.i("phones_per_day")), phonesOk(month, rc.i("phones_per_month")))
    }

    fun compliances(a: Account, recharge: Boolean): List<Map<String, Any?>> {
        fun c(name: String, ok: Boolean, msg: String = "") = linkedMapOf("name" to name, "is_valid" to ok, "message" to msg)
        val list = mutableListOf(
            c("user_has_profile_complete", b.complete(a), "Completa tus datos personales."),
            c("user_has_phone_confirmed", b.phonesOf(a).any { it.confirmed }, "Confirma tu número de celular."),
            c("user_has_email_confirmed", b.mailsOf(a).any { it.confirmed }, "Confirma tu correo electrónico."),
            c("user_has_active_address", b.addressOf(a) != null, "Registra tu dirección de residencia."),
            c("user_has_national_id_photo_approved", b.idSent(a), "Envía las fotos de tu documento de identidad."),
            c("user_has_accepted_policy", "policy" in a.accepted, "Acepta la política de tratamiento de datos."),
            c("user_has_accepted_terms_and_conditions_general", "general" in a.accepted, "Acepta los términos y condiciones."),
            c("user_has_accepted_terms_and_conditions_credit", "credit" in a.accepted, "Acepta las condiciones del crédito."),
            c("user_has_bank_account", b.accountsOf(a).isNotEmpty(), "Registra una cuenta bancaria."),
            c("user_has_active_membership", b.membershipOf(a) != null, "Activa tu membresía."),
            c("user_has_no_expired_membership", true))
        if (!recharge) {
            val asked = b.loansOf(a)
            list += c("user_has_no_active_loan", b.openLoans(a).isEmpty(), "Ya usaste tu cupo: tienes un préstamo activo.")
            list += c("user_has_less_two_loans_day", asked.count { it.createdAt.toLocalDate() == b.today() } < b.loanCfg.i("daily_limit"),
                "Llegaste al límite de préstamos por día")
            list += c("user_has_less_four_loans_month", asked.count { YearMonth.from(it.createdAt) == YearMonth.from(b.today()) } < b.loanCfg.i("monthly_limit"),
                "Llegaste al límite de préstamos por mes")
        } else {
            val ok = rechargeLimits(a, null, null)
            list += c("user_has_national_id_approved", b.idApproved(a), "Estamos validando tu documento de identidad.")
            list += c("user_has_less_three_recharges_day", ok[0], dailyMsg)
            list += c("user_has_two_phones_recharge_day", ok[1], dayPhonesMsg)
            list += c("user_has_three_phones_recharge_month", ok[2], monthPhonesMsg)
        }
        return list
    }

    // ---- auth ----
    fun emailTaken(email: String, except: Account?) = b.accounts.any { it !== except && it.email.equals(email, true) } ||
        b.mails.any { it.user != except?.id && it.confirmed && it.value.equals(email, true) }

    fun setPassword(c: Call, a: Account) {
        val p1 = c.need("new_password1")
        val p2 = c.need("new_password2")
        b.passwordProblem(p1, a.email)?.let { bad("new_password1", it) }
        if (p1 != p2) bad("new_password2", "Las dos contraseñas no coinciden.")
        a.password = b.hash(p1)
        a.tokenVersion++
    }

    fun social(c: Call, field: String): Any {
        val email = c.need(field).trim().lowercase()
        if (!b.emailRegex.matches(email)) bad("non_field_errors", "No fue posible validar tu cuenta con el proveedor.")
        val a = b.accounts.find { it.email.equals(email, true) } ?: Account(b.next("user"), email, null).also { b.accounts.add(it) }
        val m = b.mailsOf(a).find { it.value.equals(email, true) }
            ?: Contact(b.next("email"), a.id, email).also { it.primary = b.mailsOf(a).isEmpty(); b.mails.add(it) }
        m.confirmed = true
        return session(a)
    }

    post("v1/auth/login/moni/", true) { c ->
        val email = c.need("email").trim()
        val pw = c.need("password")
        val a = b.accounts.find { it.email.equals(email, true) }
        if (a == null || !b.checkPassword(a, pw)) bad("non_field_errors", "No es posible iniciar sesión con las credenciales proporcionadas.")
        session(a)
    }
    post("v1/auth/signup/", true) { c ->
        val email = c.need("email").trim().lowercase()
        if (!b.emailRegex.matches(email)) bad("email", "Introduce una dirección de correo electrónico válida.")
        if (emailTaken(email, null)) bad("email", "Ya existe un usuario registrado con este correo electrónico.")
        val p1 = c.need("password1")
        val p2 = c.need("password2")
        b.passwordProblem(p1, email)?.let { bad("password1", it) }
        if (p1 != p2) bad("password2", "Las dos contraseñas no coinciden.")
        val a = Account(b.next("user"), email, b.hash(p1)).also { b.accounts.add(it) }
        val m = Contact(b.next("email"), a.id, email).also { it.primary = true; b.mails.add(it) }
        b.newPin(m, sms = false)
        session(a)
    }
    post("v1/auth/refresh-jwt-token/", true) { c ->
        val t = c.str("token") ?: ""
        val a = (if (t.isBlank()) null else b.tokens.verify(t, refresh = true)) ?: bad("non_field_errors", "El token no es válido o expiró.")
        linkedMapOf("token" to b.tokens.issue(a, b.tokens.origIat(t)), "user" to userJson(a))
    }
    post("v1/auth/login/google/", true) { c -> social(c, "id_token") }
    post("v1/auth/login/facebook/", true) { c -> social(c, "access_token") }
    post("v1/auth/send-password-recovery-key/", true) { c ->
        val email = c.need("email").trim()
        val a = b.accounts.find { it.email.equals(email, true) } ?: bad("email", "No encontramos una cuenta con este correo electrónico.")
        val key = hex(ByteArray(16).also { b.random.nextBytes(it) }).lowercase()
        b.recoveryKeys[key] = a.id to b.now().plusHours(24)
        b.send("mail", a.email, "Para crear una nueva contraseña abre https://nornevan.com.co/password-recovery/$key", key)
    }
    post("v1/auth/password-recovery/{token}/", true) { c ->
        val (uid, until) = b.recoveryKeys[c.params[0]] ?: bad("key", "El enlace no es válido o ya fue usado.")
        if (until.isBefore(b.now())) bad("key", "El enlace expiró.")
        setPassword(c, b.accounts.first { it.id == uid })
        b.recoveryKeys.remove(c.params[0])
        Unit
    }
    post("v1/auth/change-password/") { c -> setPassword(c, c.me) }
    // The app clears its token before this call, so it may come without one: then there is nothing to end.
    post("v1/auth/logout/alldevices/", true) { c -> c.account?.let { it.tokenVersion++ }; Unit }
    // This server sends no push notifications: the device token is taken and not kept.
    post("v1/profiles/set-device-token/") { Unit }
    get("v1/auth/mobile-versions-available/", true) { c ->
        val v = c.query["version"] ?: bad("version", "Este campo es requerido.")
        mapOf("available" to versionAtLeast(v, ReplacementServer.minAppVersion))
    }

    // ---- profile ----
    get("v1/profiles/users/") { c -> userJson(c.me) }
    patch("v1/profiles/users/") { c ->
        val a = c.me
        val nid = (c.str("national_id") ?: a.nationalId).trim()
        if (!b.nationalIdOk(nid)) bad("national_id", "Ingresa un número de cédula válido (de 6 a 10 dígitos).")
        if (b.accounts.any { it !== a && it.nationalId == nid }) bad("national_id", "Ya existe una cuenta con este número de documento.")
        if (nid != a.nationalId && b.idApproved(a)) bad("national_id", "Tu documento ya fue validado y no se puede cambiar.")
        val first = (c.str("first_name") ?: a.firstName).trim()
        if (!b.nameRegex.matches(first)) bad("first_name", "Ingresa un nombre válido.")
        val last = (c.str("last_name") ?: a.lastName).trim()
        if (!b.nameRegex.matches(last)) bad("last_name", "Ingresa un apellido válido.")
        val income = if (c.str("income") != null) c.int("income") else a.income
        if (b.income(income) == null) bad("income", "Selecciona un rango de ingresos válido.")
        val bank = if (c.str("bank") != null) c.int("bank") else a.bank
        if (b.bank(bank) == null) bad("bank", "Selecciona un banco válido.")
        a.nationalId = nid; a.firstName = first; a.lastName = last; a.income = income; a.bank = bank
        userJson(a)
    }
    get("v1/profiles/dashboard/") { c ->
        val a = c.me
        val due = b.unpaid(a)
        val overdue = due.filter { it.inst.expiry.isBefore(b.today()) }.sumOf { it.inst.total }
        linkedMapOf("overdue_amount" to money(overdue), "credit_line_amount" to money(b.available(a)),
            "national_id_state" to a.nationalIdState, "phone_number_state" to b.phonesOf(a).any { it.confirmed },
            "email_address_state" to b.mailsOf(a).any { b.emailRegex.matches(it.value) }, "has_active_loan" to b.openLoans(a).isNotEmpty(),
            "next_expiry_date" to due.minOfOrNull { it.inst.expiry }?.toString(),
            "products_available" to mapOf("loans" to (a.score == 0), "recharges" to (a.score == 0)),
            "has_devolutions" to due.isNotEmpty(), "score_approved" to (a.score == 0),
            "has_active_membership" to (b.membershipOf(a) != null), "has_active_address" to (b.addressOf(a) != null))
    }
    get("v1/profiles/devolutions/") { c ->
        val groups = b.unpaid(c.me).sortedBy { it.inst.expiry }.groupBy { it.inst.expiry.toString() }
        mapOf("devolutions" to groups.mapValues { (_, items) ->
            linkedMapOf("total" to money(items.sumOf { it.inst.total }), "installments" to items.map { d ->
                linkedMapOf("product_id" to d.id, "product_type" to d.type, "amount" to round2(d.inst.total), "number" to d.inst.number,
                    "accreditation_date" to d.accredited.toString(), "state" to if (d.inst.expiry.isBefore(b.today())) 12 else 2,
                    "bank_name" to d.account.bank.s("name"), "bank_id" to d.account.id, "last_4" to d.account.last4,
                    "delay_payment_date" to d.inst.expiry.plusDays(b.loanCfg.i("grace_days").toLong()).toString())
            })
        })
    }
    get("v1/credit-lines/current-credit-line/") { c ->
        val a = c.me
        val state = when {
            !b.complete(a) -> 4
            a.nationalId in b.seed.o("score").getAsJsonArray("rejected_national_ids").map { it.asString } -> 2.also { a.score = 2; a.creditLine = 0.0 }
            else -> 0.also { if (a.score != 0) { a.score = 0; a.creditLine = b.income(a.income)!!.d("credit_line") } }
        }
        val first = state == 0 && !a.firstScoreSent
        if (first) a.firstScoreSent = true
        log("score of user ${a.id}: state $state, credit line ${money(a.creditLine)}")
        ReplacementServer.later(700) { publish("score__${a.nationalId}", linkedMapOf("state" to state, "first_score" to first)) }
        linkedMapOf("scoring_service_id" to "sc-${a.id}-${System.currentTimeMillis()}", "state" to 3)
    }
    get("v1/profiles/history/") { c ->
        val a = c.me
        (b.loansOf(a).map { it.createdAt to linkedMapOf("id" to it.id, "product_id" to it.id, "product_type" to "loan",
            "state" to b.stateOf(it), "amount" to money(it.plan.amount), "created_at" to iso(it.createdAt)) } +
        b.rechargesOf(a).map { it.createdAt to linkedMapOf("id" to it.id, "product_id" to it.id, "product_type" to "recharge",
            "state" to it.state, "amount" to money(it.value), "created_at" to iso(it.createdAt)) } +
        b.memberships.filter { it.user == a.id }.map { it.createdAt to linkedMapOf("id" to it.id, "product_id" to it.id,
            "product_type" to "membership", "state" to if (it.canceledAt == null) 23 else 24,
            "amount" to money(it.plan.d("final_price")), "created_at" to iso(it.createdAt)) })
            .sortedByDescending { it.first }.map { it.second }
    }

    // ---- ID photos ----
    fun photoCounts(a: Account): Pair<Int, Int> {
        val mine = b.photos.filter { it.user == a.id }
        return mine.count { b.daysAgo(it.at) == 0L } to mine.count { b.daysAgo(it.at) < 7 }
    }
    fun isImage(dataUrl: String): Boolean = try {
        val bytes = Base64.getMimeDecoder().decode(dataUrl.substringAfter(","))
        bytes.size > 64 && ((bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()) || (bytes[0] == 0x89.toByte() && bytes[1] == 0x50.toByte()))
    } catch (e: Exception) { false }

    get("v1/profiles/photos/limit/") { c ->
        val (day, week) = photoCounts(c.me)
        mapOf("exceeds_daily_limit" to (day >= b.photoCfg.i("daily_limit")), "exceeds_weekly_limit" to (week >= b.photoCfg.i("weekly_limit")))
    }
    post("v1/profiles/photos/") { c ->
        val a = c.me
        val (day, week) = photoCounts(a)
        if (day >= b.photoCfg.i("daily_limit")) bad("daily_limit_exceeded", "Superaste los intentos de hoy. Intenta de nuevo mañana.")
        if (week >= b.photoCfg.i("weekly_limit")) bad("weekly_limit_exceeded", "Superaste los intentos de esta semana.")
        val data = c.need("data")
        // AES-128/CBC: key = first 16 bytes of SHA-256(token + user id); data = hex IV + hex ciphertext.
        val payload = try {
            val key = MessageDigest.getInstance("SHA-256").digest((c.token + a.id).toByteArray()).copyOf(16)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(unhex(data.substring(0, 32))))
            JsonParser.parseString(String(cipher.doFinal(unhex(data.substring(32))), Charsets.UTF_8)).asJsonObject
        } catch (e: Exception) {
            bad("data", "No pudimos leer las fotos enviadas.")
        }
        val images = payload.get("images")?.takeIf { it.isJsonObject }?.asJsonObject
        val img = listOf("image_1", "image_2").map { images?.get(it)?.takeIf { e -> e.isJsonPrimitive }?.asString.orEmpty() }
        if (img.any { it.isBlank() }) bad("images", "Envía las fotos de las dos caras del documento.")
        val type = payload.get("photo_type")?.takeIf { it.isJsonPrimitive }?.asInt ?: 3
        val clientState = payload.get("state")?.takeIf { it.isJsonPrimitive }?.asInt
        val photo = IdPhoto(b.next("photo"), a.id, b.now(), 0).also { b.photos.add(it) }
        a.nationalIdState = "pending"
        val readable = img.all { isImage(it) }
        log("ID photos of user ${a.id}: type $type, ${payload.get("validation_percent")}% by the app, images readable: $readable")
        // The review: a fully checked document is approved, a readable one is approved by hand, else rejected.
        ReplacementServer.later(b.photoCfg.i("review_seconds") * 1000L) {
            if (b.photos.last { it.user == a.id } === photo) {
                photo.state = if (!readable) 4 else if (clientState == 3) 3 else 2
                a.nationalIdState = mapOf(3 to "approved", 2 to "manually_approved", 4 to "manually_rejected").getValue(photo.state)
                log("ID review of user ${a.id}: ${a.nationalIdState}")
            }
        }
        linkedMapOf("id" to photo.id, "image_1" to null, "image_2" to null, "photo_type" to type, "state" to 0)
    }

    // ---- banks ----
    get("v1/banks/banks/") { b.seed.list("banks") }
    get("v1/banks/incomes/") { b.seed.list("incomes").map { incomeJson(it) } }
    get("v1/banks/accounts/") { c ->
        val state = c.query["state"]?.toIntOrNull()
        wrap(b.accountsOf(c.me).filter { state == null || it.state == state }.map { accJson(it) })
    }
    get("v1/banks/accounts/{id}/") { c -> accJson(ownAcc(c, c.id())) }
    post("v1/banks/accounts/") { c ->
        val bank = b.bank(c.int("bank")) ?: bad("bank", "Selecciona un banco válido.")
        val type = c.int("account_type")?.takeIf { it == 0 || it == 1 } ?: bad("account_type", "Selecciona un tipo de cuenta válido.")
        val number = c.need("number").replace(" ", "").replace("-", "")
        if (!number.matches(Regex("^[0-9]{6,20}$"))) bad("number", "Ingresa un número de cuenta válido (de 6 a 20 dígitos).")
        if (b.accountsOf(c.me).any { it.bank == bank && it.number == number }) bad("number", "Ya registraste esta cuenta.")
        val x = BankAcc(b.next("account"), c.me.id, bank, type, number).also { b.bankAccounts.add(it) }
        linkedMapOf("id" to x.id, "account_type" to x.type, "number" to x.number, "state" to x.state)
    }
    delete("v1/banks/accounts/{id}/") { c ->
        val x = ownAcc(c, c.id())
        if (b.openLoans(c.me).any { it.account === x } || b.membershipOf(c.me)?.account === x)
            bad("non_field_errors", "No puedes eliminar una cuenta asociada a un producto activo.")
        x.deleted = true
        Reply(204)
    }
    get("v1/movements/payment-methods/") { b.seed.o("payment_methods") }

    // ---- emails and phones ----
    fun pinOk(x: Contact, pin: String) = x.pin.isNotEmpty() && x.pin == pin.trim() && System.currentTimeMillis() - x.pinAt < 10 * 60_000
    fun ownContact(list: List<Contact>, c: Call) = list.find { it.id == c.id() && it.user == c.me.id } ?: notFound()

    get("v1/email-addresses/email-addresses/") { c -> wrap(b.mailsOf(c.me).map { contactJson(it, "email") }) }
    post("v1/email-addresses/email-addresses/") { c ->
        val a = c.me
        val email = c.need("email").trim().lowercase()
        if (!b.emailRegex.matches(email)) bad("email", "Introduce una dirección de correo electrónico válida.")
        val mine = b.mailsOf(a).find { it.value.equals(email, true) }
        if (mine?.confirmed == true) bad("email", "Este correo ya está confirmado en tu cuenta.")
        if (mine == null && emailTaken(email, a)) bad("email", "Este correo ya está registrado en otra cuenta.")
        val m = mine ?: Contact(b.next("email"), a.id, email).also { it.primary = b.mailsOf(a).none { x -> x.primary }; b.mails.add(it) }
        b.newPin(m, sms = false)
        contactJson(m, "email")
    }
    patch("v1/email-addresses/email-addresses/{id}/confirm/") { c ->
        val m = ownContact(b.mails, c)
        if (!pinOk(m, c.need("pin"))) bad("pin", "El código no es correcto o ya expiró.")
        if (emailTaken(m.value, c.me)) bad("email", "Este correo ya está registrado en otra cuenta.")
        m.confirmed = true
        m.pin = ""
        mapOf("new_token" to b.tokens.issue(c.me))
    }
    patch("/v1/email-addresses/email-addresses/{id}/primary/") { c ->
        val m = ownContact(b.mails, c)
        if (!m.confirmed) bad("email", "Confirma este correo antes de usarlo como principal.")
        b.mailsOf(c.me).forEach { it.primary = false }
        m.primary = true
        c.me.email = m.value
        mapOf("new_token" to b.tokens.issue(c.me))
    }
    patch("v1/email-addresses/email-addresses/{id}/resend/") { c ->
        val m = ownContact(b.mails, c)
        if (m.confirmed) bad("email", "Este correo ya está confirmado.")
        b.newPin(m, sms = false)
    }
    delete("v1/email-addresses/email-addresses/{id}/") { c ->
        val m = ownContact(b.mails, c)
        if (m.primary) bad("email", "No puedes eliminar tu correo principal.")
        b.mails.remove(m)
        Reply(204)
    }

    get("v1/phone-numbers/phone-numbers/") { c -> wrap(b.phonesOf(c.me).map { contactJson(it, "number") }) }
    post("v1/phone-numbers/phone-numbers/") { c ->
        val a = c.me
        val number = c.need("number").filter { it.isDigit() }.removePrefix("57").takeLast(10)
        if (!number.matches(Regex("^3[0-9]{9}$"))) bad("number", "Ingresa un número de celular válido de 10 dígitos.")
        val mine = b.phonesOf(a).find { it.value == number }
        if (mine?.confirmed == true) bad("number", "Este número ya está confirmado en tu cuenta.")
        if (b.phones.any { it.user != a.id && it.confirmed && it.value == number }) bad("number", "Este número ya está registrado en otra cuenta.")
        val p = mine ?: Contact(b.next("phone"), a.id, number).also { b.phones.add(it) }
        b.newPin(p, sms = true)
        contactJson(p, "number")
    }
    patch("v1/phone-numbers/phone-numbers/{id}/confirm/") { c ->
        val p = ownContact(b.phones, c)
        if (!pinOk(p, c.need("pin"))) bad("pin", "El código no es correcto o ya expiró.")
        if (b.phones.any { it.user != c.me.id && it.confirmed && it.value == p.value }) bad("number", "Este número ya está registrado en otra cuenta.")
        p.confirmed = true
        p.pin = ""
        if (b.phonesOf(c.me).none { it.primary }) p.primary = true
        Unit
    }
    patch("v1/phone-numbers/phone-numbers/{id}/resend/") { c ->
        val p = ownContact(b.phones, c)
        if (p.confirmed) bad("number", "Este número ya está confirmado.")
        b.newPin(p, sms = true)
        contactJson(p, "number")
    }
    patch("v1/phone-numbers/phone-numbers/{id}/primary/") { c ->
        val p = ownContact(b.phones, c)
        if (!p.confirmed) bad("number", "Confirma este número antes de usarlo como principal.")
        b.phonesOf(c.me).forEach { it.primary = false }
        p.primary = true
        contactJson(p, "number")
    }
    delete("v1/phone-numbers/phone-numbers/{id}/") { c ->
        val p = ownContact(b.phones, c)
        if (p.primary) bad("number", "No puedes eliminar tu número principal.")
        b.phones.remove(p)
        Reply(204)
    }

    // ---- address ----
    get("v1/cities/regions/") {
        b.seed.list("regions").map { linkedMapOf("id" to it.i("id"), "name" to it.s("name"), "alternate_names" to it.s("alternate_names"),
            "display_name" to it.s("display_name"), "country" to it.i("country")) }
    }
    get("v1/cities/cities/") { c ->
        (b.seed.list("regions").find { it.i("id") == c.query["region"]?.toIntOrNull() }?.list("cities") ?: emptyList<JsonObject>())
    }
    get("v1/cities/address/") { c -> wrap(listOfNotNull(b.addressOf(c.me)?.let { addressJson(it) })) }
    post("v1/cities/address/") { c ->
        val region = b.seed.list("regions").find { it.i("id") == c.int("region") } ?: bad("region", "Selecciona un departamento válido.")
        val city = region.list("cities").find { it.i("id") == c.int("city") } ?: bad("city", "Selecciona una ciudad del departamento elegido.")
        val direction = c.need("direction").trim()
        if (direction.length < 5 || direction.none { it.isDigit() }) bad("direction", "Ingresa una dirección válida, con número.")
        b.addresses.removeIf { it.user == c.me.id }
        addressJson(Address(b.next("address"), c.me.id, region, city, direction).also { b.addresses.add(it) })
    }

    // ---- legal ----
    val legal = b.seed.o("legal")
    for ((path, key) in listOf("terms-and-conditions/general/" to "general", "terms-and-conditions/credit/" to "credit",
            "terms-and-conditions/assistance/" to "assistance", "policy/" to "policy")) {
        get("v1/legal/$path", true) { mapOf("text" to legal.s(key)) }
        if (key != "assistance") post("v1/legal/$path") { c -> c.me.accepted[key] = b.now(); Unit }
    }
    get("v1/legal/documents/{type}") { c ->
        val a = c.me
        val template = legal.o("documents").get(c.params[0])?.asString ?: notFound()
        val n = c.query["installments"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val amount = c.query["amount"]?.toDoubleOrNull()
        val acc = c.query["bank_id"]?.toIntOrNull()?.let { id -> b.accountsOf(a).find { it.id == id } }
        val plan = amount?.let { b.schedule(it, n, b.loanCfg, keep = false) }
        val blank = "__________"
        mapOf("text" to b.fill(template, mapOf("name" to "${a.firstName} ${a.lastName}".trim().ifEmpty { blank },
            "national_id" to a.nationalId.ifEmpty { blank }, "amount" to (amount?.let { pesos(it) } ?: blank),
            "installments" to n.toString(), "installment_amount" to (plan?.let { pesos(it.insts[0].total) } ?: blank),
            "total" to (plan?.let { pesos(it.total) } ?: blank), "tna" to percent(b.loanCfg.d("tna")),
            "tea" to percent(Math.pow(1 + b.loanCfg.d("tna") / 12, 12.0) - 1), "bank" to (acc?.bank?.s("name") ?: blank),
            "account" to (acc?.let { "terminada en ${it.last4}" } ?: blank),
            "date" to b.today().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))))
    }

    // ---- loans ----
    get("v1/loans/compliances") { c -> compliances(c.me, recharge = false) }
    get("v1/offers/loans") { c ->
        val a = c.me
        c.query["bank_account"]?.toIntOrNull()?.let { ownAcc(c, it, "bank_account") }
        val cfg = b.loanCfg
        val counts = cfg.getAsJsonArray("installments").map { it.asInt }
        val tnm = cfg.d("tna") / 12
        linkedMapOf("tna" to rate(cfg.d("tna")), "tea" to rate(Math.pow(1 + tnm, 12.0) - 1), "tnm" to rate(tnm),
            "tna_usury" to rate(cfg.d("tna_usury")), "step_1" to cfg.s("step_1"), "step_2" to cfg.s("step_2"),
            "step_limit" to cfg.s("step_limit"), "accreditation_date" to b.today().toString(), "available_installments" to counts,
            "options" to b.loanAmounts(a).map { amount ->
                mapOf(amount.toString() to mapOf("french" to counts.associate { n ->
                    n.toString() to b.scheduleJson(b.schedule(amount.toDouble(), n, cfg, keep = false)) }))
            },
            "membership_expiry_date" to (b.membershipOf(a)?.let { b.nextExpiry(it) } ?: b.today().plusMonths(1)).toString())
    }
    post("v1/loans/loans/") { c ->
        val a = c.me
        val cfg = b.loanCfg
        val amount = c.need("amount").toDoubleOrNull() ?: bad("amount", "Ingresa un monto válido.")
        val n = c.needInt("installments")
        val acc = ownAcc(c, c.needInt("bank_account"), "bank_account")
        c.need("signature")
        val asked = b.loansOf(a)
        when {
            !b.complete(a) -> bad("non_field_errors", "Completa tus datos personales.")
            a.score != 0 -> bad("non_field_errors", "No tienes un cupo de crédito aprobado.")
            !b.idApproved(a) -> bad("non_field_errors", "Tu documento de identidad aún no está aprobado.")
            "credit" !in a.accepted || "general" !in a.accepted -> bad("non_field_errors", "Debes aceptar los términos y condiciones del crédito.")
            b.membershipOf(a) == null -> bad("non_field_errors", "Necesitas una membresía activa para pedir un préstamo.")
            b.openLoans(a).isNotEmpty() -> bad("non_field_errors", "Ya tienes un préstamo activo.")
            asked.count { it.createdAt.toLocalDate() == b.today() } >= cfg.i("daily_limit") -> bad("non_field_errors", "Llegaste al límite de préstamos por día.")
            asked.count { YearMonth.from(it.createdAt) == YearMonth.from(b.today()) } >= cfg.i("monthly_limit") -> bad("non_field_errors", "Llegaste al límite de préstamos por mes.")
            n !in cfg.getAsJsonArray("installments").map { it.asInt } -> bad("installments", "Ese número de cuotas no está disponible.")
            amount < cfg.d("min_amount") || amount > floor(b.available(a)) ->
                bad("amount", "El monto debe estar entre ${pesos(cfg.d("min_amount"))} y ${pesos(floor(b.available(a)))}.")
        }
        val loan = Loan(b.next("loan"), a.id, b.schedule(amount, n, cfg), acc, b.now()).also { b.loans.add(it) }
        // Disbursement: the loan waits (1) until the transfer to the account is done (5) or is refused (4, Rejected:
        // the account is gone, or its bank refuses transfers to it, as the seed's failing_accounts).
        ReplacementServer.later(cfg.i("process_millis").toLong()) {
            loan.state = if (acc.deleted || cfg.getAsJsonArray("failing_accounts").any { it.asString == acc.number }) 4 else 5
            if (loan.state == 5) loan.accreditedAt = b.today()
            log("loan ${loan.id} of user ${a.id}: state ${loan.state}")
            publish("loan__completed__${a.id}", mapOf("state" to loan.state))
        }
        loanJson(loan)
    }
    fun ownLoan(c: Call) = b.loans.find { it.id == c.id() && it.user == c.me.id } ?: notFound()
    get("v1/loans/loans/{id}/") { c -> loanJson(ownLoan(c)) }
    get("v1/loans/loans/{id}/conditions/") { c ->
        val l = ownLoan(c)
        val a = c.me
        val p = l.plan
        val lines = listOf("CONDICIONES DEL PRESTAMO No. ${l.id}", "",
            "Titular: ${a.firstName} ${a.lastName}", "Cedula: ${a.nationalId}", "Fecha de solicitud: ${iso(l.createdAt).replace("T", " ")}",
            "Fecha de desembolso: ${l.accreditedAt ?: "pendiente"}", "Cuenta: ${l.account.bank.s("name")} terminada en ${l.account.last4}", "",
            "Monto: ${pesos(p.amount)}", "Cuotas: ${p.insts.size}", "Intereses: ${pesos(p.sum { it.interest })}",
            "Gastos de tecnologia: ${pesos(p.sum { it.tech })}", "Gastos de administracion: ${pesos(p.sum { it.admin })}",
            "Total a pagar: ${pesos(p.total)}", "Tasa nominal anual: ${percent(p.tna)}", "Tasa efectiva anual: ${percent(p.tea)}",
            "Tasa nominal mensual: ${percent(p.tnm)}", "Costo financiero total (CFTNA): ${percent(p.cftna)}",
            "Tasa de usura vigente: ${percent(p.tnaUsury)}", "", "Plan de pagos:") +
            p.insts.map { "  Cuota ${it.number}: ${pesos(it.total)} con vencimiento ${it.expiry}" }
        Reply(200, bytes = b.pdf(lines), type = "application/pdf")
    }

    // ---- memberships ----
    get("v1/memberships/active-plan/") { planJson(b.activePlan()) }
    get("v1/memberships/active-membership/") { c ->
        val m = b.membershipOf(c.me)
        linkedMapOf("id" to m?.id, "bank_account_data" to m?.let { accData(it.account) }, "fixed_price" to m?.let { money(it.plan.d("price")) },
            "next_expiry_date" to m?.let { b.nextExpiry(it).toString() }, "date_from" to m?.dateFrom?.toString(),
            "final_price" to m?.let { money(it.plan.d("final_price")) })
    }
    get("v1/memberships/memberships/") { c -> wrap(b.memberships.filter { it.user == c.me.id }.map { subJson(it) }) }
    post("v1/memberships/memberships/") { c ->
        val acc = ownAcc(c, c.needInt("bank_account"), "bank_account")
        c.need("signature")
        if (b.membershipOf(c.me) != null) bad("non_field_errors", "Ya tienes una membresía activa.")
        subJson(Membership(b.next("membership"), c.me.id, b.activePlan(), acc, b.today(), b.now()).also { b.memberships.add(it) })
    }
    patch("v1/memberships/memberships/{id}/cancel/") { c ->
        val m = b.memberships.find { it.id == c.id() && it.user == c.me.id } ?: notFound()
        if (c.body.isJsonPrimitive && c.body.asString != m.id.toString()) bad("id", "El identificador no corresponde a la membresía.")
        if (m.canceledAt != null) bad("non_field_errors", "Esta membresía ya está cancelada.")
        if (b.openLoans(c.me).isNotEmpty()) bad("non_field_errors", "No puedes cancelar tu membresía mientras tengas un préstamo activo.")
        m.canceledAt = b.now()
        subJson(m)
    }
    get("v1/assistances/assistances/") { c ->
        wrap(b.seed.list("assistances").mapIndexed { i, x ->
            linkedMapOf("name" to x.s("name"), "icon" to "http://${c.host}/static/assistance-${i + 1}.png", "is_active" to x.get("is_active").asBoolean,
                "description" to x.s("description"), "limit" to x.s("limit"), "amount_per_membership" to x.i("amount_per_membership"),
                "phone" to x.s("phone"))
        })
    }

    // ---- recharges ----
    fun rechargeOption(value: Double, pkg: JsonObject?): Map<String, Any?> {
        val s = b.schedule(value, 1, rc, keep = false)
        val i = s.insts[0]
        return mapOf(value.toInt().toString() to mapOf("installment_options" to mapOf("1" to linkedMapOf(
            "capital" to round2(i.capital), "interest" to round2(i.interest), "total" to round2(s.total), "cftna" to round4(s.cftna),
            "codigoPaquete" to pkg?.s("code"), "descripcion" to pkg?.s("description"), "sku" to pkg?.s("sku"),
            "installments" to listOf(linkedMapOf("installment" to 1, "interest" to money(i.interest), "capital" to money(i.capital),
                "expiration" to i.expiry.toString(), "total_installment" to money(i.total)))))))
    }
    fun rechargeOffer(a: Account, options: List<Pair<Double, JsonObject?>>): Map<String, Any?> {
        val tnm = rc.d("tna") / 12
        return linkedMapOf("tna" to rate(rc.d("tna")), "tea" to rate(Math.pow(1 + tnm, 12.0) - 1), "tnm" to rate(tnm),
            "tna_usury" to rate(rc.d("tna_usury")),
            "membership_expiry_date" to (b.membershipOf(a)?.let { b.nextExpiry(it) } ?: b.today().plusMonths(1)).toString(),
            "available_installments" to listOf(1), "accreditation_date" to b.today().toString(),
            "options" to options.filter { it.first <= b.available(a) }.map { rechargeOption(it.first, it.second) })
    }
    fun rechargeState(r: Recharge) = when {
        r.state != 5 -> r.state
        r.plan.insts.all { it.paidAt != null } -> 20
        r.plan.insts.any { it.expiry.isBefore(b.today()) } -> 12
        else -> 5
    }

    get("v1/recharges/compliances/") { c -> compliances(c.me, recharge = true) }
    get("v1/recharges/providers/") { c ->
        wrap(b.seed.list("providers").map { p -> linkedMapOf("id" to p.i("id"), "name" to p.s("name"), "reload_code" to p.i("reload_code"),
            "packet_code" to p.i("packet_code"), "logo" to "http://${c.host}/static/provider-${p.i("id")}.png", "is_active" to p.get("is_active").asBoolean) })
    }
    get("v1/recharges/providers/{id}/category_packages_operator/") { c ->
        (b.provider(c.id()) ?: notFound()).list("categories").map { mapOf("category_code" to it.s("category_code"), "description" to it.s("description")) }
    }
    get("v1/offers/recharges/reload") { c ->
        val code = c.query["provider"]?.toIntOrNull()
        val p = b.seed.list("providers").find { it.i("reload_code") == code } ?: bad("provider", "Operador no encontrado.")
        rechargeOffer(c.me, p.getAsJsonArray("amounts").map { it.asDouble to null })
    }
    get("v1/offers/recharges/packet") { c ->
        val cat = b.seed.list("providers").flatMap { it.list("categories") }.find { it.s("category_code") == c.query["category_code"] }
            ?: bad("category_code", "Categoría no encontrada.")
        rechargeOffer(c.me, cat.list("packages").map { it.d("price") to it })
    }
    post("v1/recharges/recharges/") { c ->
        val a = c.me
        val p = b.provider(c.needInt("provider"))?.takeIf { it.get("is_active").asBoolean } ?: bad("provider", "Operador no disponible.")
        val type = c.need("recharge_type")
        if (type != "Reload" && type != "Packet") bad("recharge_type", "Tipo de recarga no válido.")
        val number = c.need("number").filter { it.isDigit() }.removePrefix("57").takeLast(10)
        if (!number.matches(Regex("^3[0-9]{9}$"))) bad("number", "Ingresa un número de celular válido de 10 dígitos.")
        val value = c.need("value").toDoubleOrNull() ?: bad("value", "Valor no válido.")
        var pkg: JsonObject? = null
        if (type == "Reload") {
            if (p.getAsJsonArray("amounts").none { it.asDouble == value }) bad("value", "Ese valor de recarga no está disponible.")
        } else {
            val code = c.str("packet_code") ?: bad("packet_code", "Elige un paquete.")
            val found = p.list("categories").flatMap { cat -> cat.list("packages").map { cat to it } }.find { it.second.s("code") == code }
                ?: bad("packet_code", "Ese paquete no está disponible.")
            pkg = found.second
            if (pkg.d("price") != value) bad("value", "El valor no corresponde al paquete.")
        }
        val acc = ownAcc(c, c.needInt("bank_account"), "bank_account")
        c.need("signature")
        val rech = Recharge(b.next("recharge"), a.id, p, type, number, value, pkg, acc, b.schedule(value, 1, rc), b.now())
        b.recharges.add(rech)
        // The operator's answer comes later, on Pusher: the app reads only that.
        ReplacementServer.later(rc.i("process_millis").toLong()) {
            val ok = rechargeLimits(a, number, rech)
            val problem = when {
                !b.idApproved(a) -> "Tu documento de identidad aún no está aprobado."
                a.score != 0 -> "No tienes un cupo de crédito aprobado."
                "credit" !in a.accepted -> "Debes aceptar las condiciones del crédito."
                acc.deleted -> "La cuenta bancaria elegida ya no está disponible."
                !ok[0] -> dailyMsg
                !ok[1] -> dayPhonesMsg
                !ok[2] -> monthPhonesMsg
                b.used(a) > a.creditLine + 0.001 -> "No tienes cupo suficiente para esta recarga."
                else -> null
            }
            rech.state = if (problem == null) 5 else 25
            rech.msg = problem ?: "Tu recarga de ${pesos(value)} al número $number fue exitosa."
            log("recharge ${rech.id} of user ${a.id}: ${rech.msg}")
            publish("recharge__completed__${a.id}", linkedMapOf("id" to rech.id.toString(), "state" to if (problem == null) "ok" else "error", "msg" to rech.msg))
        }
        linkedMapOf("id" to rech.id.toString(), "state" to "pending", "msg" to "")
    }
    get("v1/recharges/recharges/{id}/") { c ->
        val x = b.recharges.find { it.id == c.id() && it.user == c.me.id } ?: notFound()
        val i = x.plan.insts[0]
        linkedMapOf("accreditation_date" to x.createdAt.toLocalDate().toString(), "number" to x.number, "provider_name" to x.provider.s("name"),
            "recharge_type" to x.type, "value" to x.value,
            "loans" to listOf(linkedMapOf("id" to x.id.toString(),
                "bank_account_data" to linkedMapOf("id" to x.account.id.toString(), "bank_name" to x.account.bank.s("name"), "last_4" to x.account.last4),
                "state" to rechargeState(x), "installments" to 1, "amount" to x.value.toInt(), "interest" to round2(i.interest),
                "expiry_date" to i.expiry.toString(), "accreditation_date" to x.createdAt.toLocalDate().toString(),
                "tna" to round4(x.plan.tna), "tnm" to round4(x.plan.tnm), "tna_usury" to round4(x.plan.tnaUsury),
                "cftna" to round4(x.plan.cftna), "tea" to round4(x.plan.tea))),
            "state" to rechargeState(x), "packet_description" to (x.packet?.s("description") ?: ""))
    }

    // ---- pictures for operator logos and assistance icons (solid colour) ----
    get("static/{name}", true) { c ->
        val (kind, n) = Regex("^(provider|assistance)-(\\d+)\\.png$").matchEntire(c.params[0])?.destructured ?: notFound()
        val color = if (kind == "provider") b.provider(n.toInt())?.s("color")
            else b.seed.list("assistances").getOrNull(n.toInt() - 1)?.s("color")
        val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { this.color = Color.decode(color ?: notFound()); fillRect(0, 0, 96, 96); dispose() }
        Reply(200, bytes = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray(), type = "image/png")
    }
    return r
}

private fun incomeJson(x: JsonObject) = linkedMapOf("id" to x.i("id"), "amount_min" to x.i("amount_min"), "amount_max" to x.i("amount_max"))
