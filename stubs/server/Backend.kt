// State and rules of the replacement back end (a stand-in for the app's real back end, which cannot be
// had here): accounts and tokens, verification, scoring, the credit line, loan and recharge financing,
// memberships, and the documents made from a loan's figures. Everything lives in memory.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.floor
import kotlin.math.pow

class Account(val id: Int, var email: String, var password: String?) {
    var tokenVersion = 0
    var firstName = ""
    var lastName = ""
    var nationalId = ""
    var bank: Int? = null
    var income: Int? = null
    val accepted = mutableMapOf<String, LocalDateTime>()
    var nationalIdState = "missing"
    var score: Int? = null
    var creditLine = 0.0
    var firstScoreSent = false
}

/** A phone number or an email address of an account, confirmed with a PIN. */
class Contact(val id: Int, val user: Int, var value: String) {
    var confirmed = false
    var primary = false
    var pin = ""
    var pinAt = 0L
}

class BankAcc(val id: Int, val user: Int, val bank: JsonObject, val type: Int, val number: String) {
    var state = 1
    var deleted = false
    val last4 get() = number.takeLast(4)
}

class Address(val id: Int, val user: Int, val region: JsonObject, val city: JsonObject, val direction: String)
class IdPhoto(val id: Int, val user: Int, val at: LocalDateTime, var state: Int)

class Inst(val id: Int, val number: Int, val capital: Double, val interest: Double, val tech: Double, val admin: Double,
           val techDiscount: Double, val adminDiscount: Double, val expiry: LocalDate, val modifiedAt: LocalDateTime) {
    var paidAt: LocalDateTime? = null
    val total get() = capital + interest + tech + admin - techDiscount - adminDiscount
}

/** A French amortization schedule: equal installments of capital plus interest, plus fees. */
class Schedule(val amount: Double, val insts: List<Inst>, val tna: Double, val tnaUsury: Double) {
    val tnm get() = tna / 12
    val tea get() = (1 + tnm).pow(12) - 1
    fun sum(f: (Inst) -> Double) = insts.sumOf(f)
    val total get() = sum { it.total }

    /** Annual nominal total cost: the monthly rate at which the installments repay the amount, times 12. */
    val cftna: Double get() {
        var lo = 0.0
        var hi = 1.0
        repeat(80) {
            val mid = (lo + hi) / 2
            val pv = insts.sumOf { it.total / (1 + mid).pow(it.number) }
            if (pv > amount) lo = mid else hi = mid
        }
        return lo * 12
    }
}

/** An installment product: a loan, or the financing of a recharge. */
class Loan(val id: Int, val user: Int, val plan: Schedule, val account: BankAcc, val createdAt: LocalDateTime) {
    var state = 1
    var accreditedAt: LocalDate? = null
}

class Recharge(val id: Int, val user: Int, val provider: JsonObject, val type: String, val number: String,
               val value: Double, val packet: JsonObject?, val account: BankAcc,
               val plan: Schedule, val createdAt: LocalDateTime) {
    var state = 1
    var msg = ""
}

class Due(val type: String, val id: Int, val account: BankAcc, val inst: Inst, val accredited: LocalDate)

class Membership(val id: Int, val user: Int, val plan: JsonObject, val account: BankAcc, val dateFrom: LocalDate,
                 val createdAt: LocalDateTime) {
    var canceledAt: LocalDateTime? = null
}

fun JsonObject.s(k: String): String = get(k).asString
fun JsonObject.i(k: String): Int = get(k).asInt
fun JsonObject.d(k: String, default: Double = 0.0): Double = get(k)?.takeIf { !it.isJsonNull }?.asDouble ?: default
fun JsonObject.o(k: String): JsonObject = getAsJsonObject(k)
fun JsonObject.list(k: String): List<JsonObject> = (get(k) as? JsonArray)?.map { it.asJsonObject } ?: emptyList()

fun money(x: Double): String = String.format(Locale.US, "%.2f", x)
fun rate(x: Double): String = String.format(Locale.US, "%.4f", x)
fun pesos(x: Double): String = "$" + String.format(Locale.forLanguageTag("es-CO"), "%,.0f", x)
fun round2(x: Double) = Math.round(x * 100) / 100.0
fun hex(b: ByteArray) = b.joinToString("") { "%02X".format(it) }
fun unhex(s: String) = ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
val OPEN_STATES = setOf(0, 1, 2, 3, 5, 7, 9, 10, 11)

class Tokens(private val b: Backend) {
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val ttl = 24 * 3600L
    private val refreshWindow = 7 * 24 * 3600L
    private val enc = Base64.getUrlEncoder().withoutPadding()
    private fun now() = System.currentTimeMillis() / 1000
    private fun sign(s: String) = enc.encodeToString(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(s.toByteArray()))

    fun issue(a: Account, origIat: Long = now()): String {
        val head = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val body = enc.encodeToString(gson.toJson(mapOf("user_id" to a.id, "email" to a.email, "exp" to now() + ttl,
            "orig_iat" to origIat, "ver" to a.tokenVersion, "jti" to hex(ByteArray(6).also { b.random.nextBytes(it) }))).toByteArray())
        return "$head.$body.${sign("$head.$body")}"
    }

    /** The account a token stands for, or null if it is forged, revoked, expired (or past refresh). */
    fun verify(t: String, refresh: Boolean = false): Account? {
        val p = t.split(".")
        if (p.size != 3 || sign("${p[0]}.${p[1]}") != p[2]) return null
        val c = try { gson.fromJson(String(Base64.getUrlDecoder().decode(p[1])), JsonObject::class.java) } catch (e: Exception) { return null }
        val a = b.accounts.find { it.id == c.i("user_id") } ?: return null
        if (c.i("ver") != a.tokenVersion) return null
        if (if (refresh) c.get("orig_iat").asLong + refreshWindow < now() else c.get("exp").asLong < now()) return null
        return a
    }

    fun origIat(t: String): Long = gson.fromJson(String(Base64.getUrlDecoder().decode(t.split(".")[1])), JsonObject::class.java).get("orig_iat").asLong
}

class Backend(val seed: JsonObject) {
    val tokens = Tokens(this)
    private val ids = mutableMapOf<String, Int>()
    fun next(kind: String): Int = ids.merge(kind, 1) { x, y -> x + y }!!
    val random = SecureRandom()

    val accounts = mutableListOf<Account>()
    val phones = mutableListOf<Contact>()
    val mails = mutableListOf<Contact>()
    val bankAccounts = mutableListOf<BankAcc>()
    val addresses = mutableListOf<Address>()
    val photos = mutableListOf<IdPhoto>()
    val loans = mutableListOf<Loan>()
    val recharges = mutableListOf<Recharge>()
    val memberships = mutableListOf<Membership>()
    val recoveryKeys = mutableMapOf<String, Pair<Int, LocalDateTime>>()

    val loanCfg = seed.o("loan")
    val rechargeCfg = seed.o("recharge")
    val photoCfg = seed.o("id_photos")
    /** The back end's clock; the setting server.clock.offset.days moves it (e.g. to see installments fall due). */
    fun now(): LocalDateTime = LocalDateTime.now().plusDays(System.getProperty("server.clock.offset.days", "0").toLong())
    fun today(): LocalDate = now().toLocalDate()

    // ---- messages the back end "sends" ----
    fun send(channel: String, to: String, text: String, code: String) {
        // The message is only appended to ReplacementServer.outbox (channel, recipient, text and
        // code) and written to the log; no SMS or email reaches the phone number or address,
        // unlike a real back end that sends the verification code.
        ReplacementServer.outbox.add(mapOf("channel" to channel, "to" to to, "text" to text, "code" to code))
        log("$channel to $to: $text")
    }

    fun newPin(c: Contact, sms: Boolean) {
        c.pin = (1..6).map { random.nextInt(10) }.joinToString("")
        c.pinAt = System.currentTimeMillis()
        if (sms) send("sms", c.value, "Tu código de verificación es ${c.pin}", c.pin)
        else send("mail", c.value, "Confirma tu correo con el código ${c.pin}", c.pin)
    }

    // ---- passwords ----
    fun hash(pw: String, salt: ByteArray = ByteArray(16).also { random.nextBytes(it) }): String {
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(pw.toCharArray(), salt, 20000, 256)).encoded
        return "pbkdf2$${hex(salt)}$${hex(key)}"
    }

    fun checkPassword(a: Account, pw: String): Boolean =
        a.password?.let { stored -> MessageDigest.isEqual(hash(pw, unhex(stored.split("$")[1])).toByteArray(), stored.toByteArray()) } ?: false

    private val common = setOf("12345678", "123456789", "1234567890", "password", "password1", "contraseña", "qwerty123",
        "abc12345", "11111111", "00000000", "87654321", "iloveyou", "colombia", "colombia1", "qwertyui", "asdfghjk")

    fun passwordProblem(pw: String, email: String?): String? = when {
        pw.length < 8 -> "La contraseña es demasiado corta. Debe contener al menos 8 caracteres."
        pw.all { it.isDigit() } -> "La contraseña no puede ser completamente numérica."
        pw.lowercase() in common -> "La contraseña es demasiado común."
        email != null && email.substringBefore("@").length >= 4 && pw.lowercase().contains(email.substringBefore("@").lowercase()) ->
            "La contraseña es demasiado parecida a tu correo electrónico."
        else -> null
    }

    val emailRegex = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

    // ---- seed look-ups ----
    fun bank(id: Int?) = seed.list("banks").find { it.i("id") == id }
    fun income(id: Int?) = seed.list("incomes").find { it.i("id") == id }
    fun provider(id: Int) = seed.list("providers").find { it.i("id") == id }
    fun activePlan() = seed.list("plans").first { it.get("active")?.asBoolean != false }

    // ---- an account's things ----
    fun phonesOf(a: Account) = phones.filter { it.user == a.id }
    fun mailsOf(a: Account) = mails.filter { it.user == a.id }
    fun accountsOf(a: Account) = bankAccounts.filter { it.user == a.id && !it.deleted }
    fun addressOf(a: Account) = addresses.lastOrNull { it.user == a.id }
    fun loansOf(a: Account) = loans.filter { it.user == a.id }
    fun rechargesOf(a: Account) = recharges.filter { it.user == a.id }
    fun membershipOf(a: Account) = memberships.lastOrNull { it.user == a.id && it.canceledAt == null }

    val nameRegex = Regex("^[\\p{L} '.-]{2,50}$")
    fun nationalIdOk(s: String) = s.matches(Regex("^[0-9]{6,10}$"))
    fun complete(a: Account) = nameRegex.matches(a.firstName) && nameRegex.matches(a.lastName) &&
        nationalIdOk(a.nationalId) && bank(a.bank) != null && income(a.income) != null
    fun idApproved(a: Account) = a.nationalIdState in setOf("approved", "manually_approved")
    fun idSent(a: Account) = a.nationalIdState !in setOf("missing", "rejected", "manually_rejected")

    /** Loan state as the app reads it: overdue (12) once an installment is past due, paid (20) once all are. */
    fun stateOf(l: Loan): Int = when {
        l.state == 5 && l.plan.insts.all { it.paidAt != null } -> 20
        l.state == 5 && l.plan.insts.any { it.paidAt == null && it.expiry.isBefore(today()) } -> 12
        else -> l.state
    }

    fun instState(l: Loan, i: Inst) = when {
        i.paidAt != null -> 20
        l.state != 5 -> l.state
        i.expiry.isBefore(today()) -> 12
        else -> 2
    }

    fun openLoans(a: Account) = loansOf(a).filter { it.state in OPEN_STATES && stateOf(it) != 20 }

    /** Unpaid installments of accredited loans and recharges. */
    fun unpaid(a: Account): List<Due> =
        loansOf(a).filter { it.state == 5 }.flatMap { l ->
            l.plan.insts.filter { it.paidAt == null }.map { Due("loan", l.id, l.account, it, l.accreditedAt ?: l.createdAt.toLocalDate()) }
        } + rechargesOf(a).filter { it.state == 5 }.flatMap { r ->
            r.plan.insts.filter { it.paidAt == null }.map { Due("recharge", r.id, r.account, it, r.createdAt.toLocalDate()) }
        }

    fun used(a: Account): Double =
        openLoans(a).sumOf { l -> l.plan.insts.filter { it.paidAt == null }.sumOf { it.capital } } +
        rechargesOf(a).filter { it.state in OPEN_STATES }.sumOf { r -> r.plan.insts.filter { it.paidAt == null }.sumOf { it.capital } }

    fun available(a: Account): Double = if (a.score == 0) maxOf(0.0, a.creditLine - used(a)) else 0.0

    fun nextExpiry(m: Membership): LocalDate {
        var d = m.dateFrom.plusMonths(1)
        while (!d.isAfter(today())) d = d.plusMonths(1)
        return d
    }

    // ---- financing ----
    fun schedule(amount: Double, n: Int, cfg: JsonObject, keep: Boolean = true, start: LocalDate = today()): Schedule {
        val r = cfg.d("tna") / 12
        val payment = if (r == 0.0) amount / n else amount * r / (1 - (1 + r).pow(-n))
        var balance = amount
        val insts = (1..n).map { k ->
            val interest = round2(balance * r)
            val capital = if (k == n) round2(balance) else round2(payment - interest)
            balance -= capital
            Inst(if (keep) next("installment") else 0, k, capital, interest, cfg.d("tech_fee"), cfg.d("admin_fee"), cfg.d("tech_discount"),
                cfg.d("admin_discount"), start.plusMonths(k.toLong()), now())
        }
        return Schedule(amount, insts, cfg.d("tna"), cfg.d("tna_usury"))
    }

    /** The amounts a loan can take: from the minimum by step_1 up to step_limit, then by step_2, up to what is available. */
    fun loanAmounts(a: Account): List<Int> {
        val max = floor(available(a)).toInt()
        val out = mutableListOf<Int>()
        var x = loanCfg.i("min_amount")
        while (x <= max) {
            out.add(x)
            x += if (x < loanCfg.i("step_limit")) loanCfg.i("step_1") else loanCfg.i("step_2")
        }
        if (out.isNotEmpty() && out.last() != max && max - out.last() >= 1000) out.add(max - max % 1000)
        return out
    }

    fun scheduleJson(p: Schedule): Map<String, Any?> = linkedMapOf(
        "installments" to p.insts.map {
            linkedMapOf("installment" to it.number, "interest" to money(it.interest), "capital" to money(it.capital),
                "tech_expenses" to money(it.tech), "admin_expenses" to money(it.admin), "tech_discount" to money(it.techDiscount),
                "admin_discount" to money(it.adminDiscount), "expiration" to it.expiry.toString(), "total_installment" to money(it.total))
        },
        "capital" to money(p.sum { it.capital }), "interest" to money(p.sum { it.interest }),
        "tech_expenses" to money(p.sum { it.tech }), "admin_expenses" to money(p.sum { it.admin }),
        "tech_discount" to money(p.sum { it.techDiscount }), "admin_discount" to money(p.sum { it.adminDiscount }),
        "total" to money(p.total), "cftna" to rate(p.cftna), "tna_usury" to rate(p.tnaUsury))

    // ---- documents ----
    fun fill(template: String, values: Map<String, String>) =
        values.entries.fold(template) { t, (k, v) -> t.replace("{$k}", v) }

    /** A one-page PDF (Helvetica, WinAnsi) with the given lines, written by hand. */
    fun pdf(lines: List<String>): ByteArray {
        fun esc(s: String) = s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
        val content = "BT /F1 11 Tf 50 790 Td 15 TL\n" + lines.joinToString("") { "(${esc(it)}) Tj T*\n" } + "ET\n"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length ${content.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n${content}endstream")
        val out = ByteArrayOutputStream()
        fun w(s: String) = out.write(s.toByteArray(Charsets.ISO_8859_1))
        w("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> out.size().also { w("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.size()
        w("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { w(String.format("%010d 00000 n \n", it)) }
        w("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toByteArray()
    }

    fun daysAgo(t: LocalDateTime) = ChronoUnit.DAYS.between(t.toLocalDate(), today())
}
