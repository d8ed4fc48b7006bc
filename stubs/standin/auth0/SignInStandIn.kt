/*
 * Stand-in for the Auth0 tenant the Auth0 module signs in with (hosted login, token endpoint,
 * signing keys, Users API and logout). The tenant is not reachable here: this plain sign-in
 * server runs on loopback over HTTPS (the Auth0 SDK accepts https domains only) and issues
 * RS256-signed ID and access tokens carrying the claims the app reads. Its TLS certificate is the
 * one all stand-ins share (standin.StandInTls).
 */
package standin.auth0

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import standin.StandInTls

/**
 * A sign-in server for one client id. Members can be registered up front; the hosted sign-up
 * page adds new accounts (without a member id, as the app's SUBMITSIGNUP makes the member).
 * emptyParameters lists the requiredFields an account's profile lacks.
 */
class SignInStandIn(
    val clientId: String,
    private val requiredFields: List<String> = listOf("firstName", "lastName", "zipCode"),
    private val signUpsNeedEmailVerification: Boolean = false
) {
    class Account(
        val email: String,
        val password: String,
        val memberId: String?,
        val fpAccountId: String,
        val profile: MutableMap<String, String> = mutableMapOf(),
        var emailVerified: Boolean = true,
        val sub: String = "auth0|" + UUID.randomUUID().toString().replace("-", "")
    )

    private class Grant(val account: Account, val redirectUri: String, val codeChallenge: String, val nonce: String?, val scope: String, val audience: String?)

    private val accounts = ConcurrentHashMap<String, Account>()
    private val codes = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Grant>()
    private val signingKeys: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
    private val keyId = UUID.randomUUID().toString()
    private lateinit var server: HttpsServer

    val port: Int
        get() = server.address.port

    /** The Auth0 domain the app is configured with: "localhost:port". */
    val domain: String
        get() = "localhost:$port"

    private val issuer: String
        get() = "https://$domain/"

    fun register(account: Account): Account {
        accounts[account.email.lowercase()] = account
        return account
    }

    fun account(email: String): Account? = accounts[email.lowercase()]

    fun start(port: Int = 0): SignInStandIn {
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.httpsConfigurator = HttpsConfigurator(StandInTls.serverContext())
        server.createContext("/authorize") { handle(it) { authorize(it) } }
        server.createContext("/u/login") { handle(it) { logIn(it, signUp = false) } }
        server.createContext("/u/signup") { handle(it) { logIn(it, signUp = true) } }
        server.createContext("/oauth/token") { handle(it) { token(it) } }
        server.createContext("/.well-known/jwks.json") { handle(it) { send(it, 200, jwks().toString(), JSON) } }
        server.createContext("/api/v2/users/") { handle(it) { user(it) } }
        server.createContext("/v2/logout") { handle(it) { logout(it) } }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }

    // ---- endpoints ----

    private fun authorize(exchange: HttpExchange) {
        val query = params(exchange.requestURI.rawQuery)
        when {
            query["client_id"] != clientId -> send(exchange, 400, "Unknown client", TEXT)
            query["response_type"] != "code" || query["redirect_uri"].isNullOrEmpty() -> send(exchange, 400, "Unsupported request", TEXT)
            query["code_challenge_method"] != "S256" || query["code_challenge"].isNullOrEmpty() -> send(exchange, 400, "PKCE is required", TEXT)
            else -> {
                val signUp = query["screen_hint"] == "signup"
                val hidden = query.entries.joinToString("") { (k, v) -> "<input type=\"hidden\" name=\"${html(k)}\" value=\"${html(v)}\">" }
                val page = "<html><body><form method=\"post\" action=\"${if (signUp) "/u/signup" else "/u/login"}\">$hidden" +
                    "<input name=\"email\"><input name=\"password\" type=\"password\"><button>${if (signUp) "Sign up" else "Log in"}</button></form></body></html>"
                send(exchange, 200, page, "text/html")
            }
        }
    }

    /**
     * The sign-in (or sign-up) form's post: on success the browser goes back to the app with a
     * code, otherwise with error=access_denied.
     */
    private fun logIn(exchange: HttpExchange, signUp: Boolean) {
        val form = params(exchange.requestBody.bufferedReader().readText())
        val redirectUri = form["redirect_uri"] ?: return send(exchange, 400, "No redirect_uri", TEXT)
        if (form["client_id"] != clientId) return send(exchange, 400, "Unknown client", TEXT)
        val email = form["email"].orEmpty().trim()
        val password = form["password"].orEmpty()
        val state = form["state"].orEmpty()
        val account = if (signUp) {
            // Unless signUpsNeedEmailVerification is set, sign-ups count as verified at once,
            // whereas Auth0 marks new database users unverified until they follow the emailed
            // link.
            if (email.isEmpty() || !email.contains("@") || password.length < 8) null
            else if (account(email) != null) null
            else register(Account(email, password, null, (100000000L + accounts.size).toString(), emailVerified = !signUpsNeedEmailVerification))
        } else {
            account(email)?.takeIf { it.password == password }
        }
        // A failed sign-in or sign-up redirects back with error=access_denied, whereas Auth0's
        // Universal Login keeps the browser on its page and shows the error there.
        if (account == null) {
            val description = if (signUp) "The user could not be created." else "Wrong email or password."
            return redirect(exchange, redirectUri, mapOf("error" to "access_denied", "error_description" to description, "state" to state))
        }
        val code = UUID.randomUUID().toString()
        // Codes here last until they are used, whereas Auth0's expire shortly after they are
        // issued.
        codes[code] = Grant(account, redirectUri, form["code_challenge"].orEmpty(), form["nonce"], form["scope"] ?: "openid", form["audience"])
        redirect(exchange, redirectUri, mapOf("code" to code, "state" to state))
    }

    private fun token(exchange: HttpExchange) {
        val body = exchange.requestBody.bufferedReader().readText()
        val request = if (body.trim().startsWith("{")) JSONObject(body).let { json -> json.keys().asSequence().associateWith { json.optString(it) } } else params(body)
        if (request["client_id"] != clientId) return tokenError(exchange, "invalid_client", "Unknown client")
        val grant = when (request["grant_type"]) {
            "authorization_code" -> {
                val grant = codes.remove(request["code"].orEmpty()) ?: return tokenError(exchange, "invalid_grant", "Invalid authorization code")
                if (grant.redirectUri != request["redirect_uri"]) return tokenError(exchange, "invalid_grant", "redirect_uri does not match")
                val verifier = request["code_verifier"].orEmpty()
                val challenge = base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
                if (challenge != grant.codeChallenge) return tokenError(exchange, "invalid_grant", "Failed to verify code verifier")
                grant
            }
            "refresh_token" -> refreshTokens[request["refresh_token"].orEmpty()]
                ?: return tokenError(exchange, "invalid_grant", "Unknown or invalid refresh token.")
            else -> return tokenError(exchange, "unsupported_grant_type", "Unsupported grant type")
        }
        send(exchange, 200, tokens(grant, request["scope"]).toString(), JSON)
    }

    private fun user(exchange: HttpExchange) {
        val userId = URLDecoder.decode(exchange.requestURI.rawPath.removePrefix("/api/v2/users/"), "UTF-8")
        // Only the signature, expiry and sub are checked here, while Auth0's Management API also
        // requires its api/v2 audience and a scope that allows the read.
        val claims = verify(exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim())
        val account = accounts.values.firstOrNull { it.sub == userId }
        if (claims == null || account == null || claims.optString("sub") != userId) {
            return send(exchange, 401, JSONObject().put("statusCode", 401).put("error", "Unauthorized").put("message", "Invalid token").toString(), JSON)
        }
        val metadata = JSONObject()
        account.profile.forEach { (key, value) -> if (key != "firstName" && key != "lastName") metadata.put(key, value) }
        val profile = JSONObject().put("user_id", account.sub).put("email", account.email).put("email_verified", account.emailVerified)
            .put("user_metadata", metadata)
        account.profile["firstName"]?.let { profile.put("given_name", it) }
        account.profile["lastName"]?.let { profile.put("family_name", it) }
        send(exchange, 200, profile.toString(), JSON)
    }

    private fun logout(exchange: HttpExchange) {
        val query = params(exchange.requestURI.rawQuery)
        val returnTo = query["returnTo"]
        if (returnTo.isNullOrEmpty()) send(exchange, 200, "OK", TEXT) else redirect(exchange, returnTo, emptyMap())
    }

    // ---- tokens ----

    private fun tokens(grant: Grant, requestedScope: String?): JSONObject {
        val now = System.currentTimeMillis() / 1000
        val account = grant.account
        val missing = requiredFields.filter { account.profile[it].isNullOrBlank() }
        val idClaims = JSONObject()
            .put("iss", issuer).put("sub", account.sub).put("aud", clientId).put("iat", now).put("exp", now + 36000)
            .put("email", account.email).put("email_verified", account.emailVerified)
            .put("https://pdisoftware.net/fpAccountId", account.fpAccountId)
            .put("https://pdisoftware.net/emptyParameters", JSONObject().put("emptyParamsList", JSONArray(missing)))
            .put("https://pdisoftware.net/emailVerificationRequired", !account.emailVerified)
        account.memberId?.let { idClaims.put("https://pdisoftware.net/memberId", it) }
        grant.nonce?.let { idClaims.put("nonce", it) }
        val scope = requestedScope ?: grant.scope
        // With no audience requested, this issues a signed JWT for api/v2, whereas Auth0 then
        // issues an opaque access token usable only at /userinfo.
        val accessClaims = JSONObject().put("iss", issuer).put("sub", account.sub).put("aud", grant.audience ?: "${issuer}api/v2/")
            .put("iat", now).put("exp", now + 86400).put("scope", scope)
        val result = JSONObject().put("access_token", sign(accessClaims)).put("id_token", sign(idClaims))
            .put("token_type", "Bearer").put("expires_in", 86400).put("scope", scope)
        if (grant.scope.split(" ").contains("offline_access")) {
            // A refresh hands back the same refresh token, whereas Auth0 returns none without
            // rotation and a new one with it.
            val refreshToken = refreshTokens.entries.firstOrNull { it.value === grant }?.key ?: UUID.randomUUID().toString()
            refreshTokens[refreshToken] = grant
            result.put("refresh_token", refreshToken)
        }
        return result
    }

    private fun sign(claims: JSONObject): String {
        val header = JSONObject().put("alg", "RS256").put("typ", "JWT").put("kid", keyId)
        val content = base64Url(header.toString().toByteArray()) + "." + base64Url(claims.toString().toByteArray())
        val signature = Signature.getInstance("SHA256withRSA").apply { initSign(signingKeys.private); update(content.toByteArray()) }.sign()
        return content + "." + base64Url(signature)
    }

    /** The claims of a token this server signed and that has not expired, else null. */
    private fun verify(token: String?): JSONObject? {
        val parts = token?.split(".")?.takeIf { it.size == 3 } ?: return null
        val verifier = Signature.getInstance("SHA256withRSA").apply { initVerify(signingKeys.public); update((parts[0] + "." + parts[1]).toByteArray()) }
        if (!verifier.verify(Base64.getUrlDecoder().decode(parts[2]))) return null
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(parts[1])))
        return claims.takeIf { it.optLong("exp") > System.currentTimeMillis() / 1000 }
    }

    private fun jwks(): JSONObject {
        val key = signingKeys.public as RSAPublicKey
        return JSONObject().put("keys", JSONArray().put(
            JSONObject().put("kty", "RSA").put("use", "sig").put("alg", "RS256").put("kid", keyId)
                .put("n", base64Url(unsigned(key.modulus))).put("e", base64Url(unsigned(key.publicExponent)))
        ))
    }

    // ---- plumbing ----

    private fun handle(exchange: HttpExchange, block: (HttpExchange) -> Unit) {
        try {
            block(exchange)
        } catch (e: Exception) {
            send(exchange, 500, e.toString(), TEXT)
        } finally {
            exchange.close()
        }
    }

    private fun tokenError(exchange: HttpExchange, error: String, description: String) =
        send(exchange, 403, JSONObject().put("error", error).put("error_description", description).toString(), JSON)

    private fun redirect(exchange: HttpExchange, target: String, query: Map<String, String>) {
        val suffix = query.entries.joinToString("&") { (k, v) -> URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v, "UTF-8") }
        val location = if (suffix.isEmpty()) target else target + (if (target.contains("?")) "&" else "?") + suffix
        exchange.responseHeaders.add("Location", location)
        exchange.sendResponseHeaders(302, -1)
    }

    private fun send(exchange: HttpExchange, status: Int, body: String, type: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun params(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val (key, value) = if (it.contains("=")) it.substringBefore("=") to it.substringAfter("=") else it to ""
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun html(text: String) = text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")

    private fun unsigned(value: BigInteger): ByteArray = value.toByteArray().let { if (it[0] == 0.toByte()) it.copyOfRange(1, it.size) else it }

    private fun base64Url(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private companion object {
        const val JSON = "application/json"
        const val TEXT = "text/plain"
    }
}
