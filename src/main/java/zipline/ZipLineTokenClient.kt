/*
 * Wraps the ZipLine token requests and reads the token fields they store. Each request method adds
 * post parameters to the handler's result object, runs a named command with a
 * ZipLineDataLoadHelper, and returns that same object. The getters look up stored values by
 * "record.field" keys. getTransactionToken only sends a request when a user token and a public key
 * are already stored; it sends the user token RSA-encrypted together with the key ID. isTokenValid
 * reads the stored user-token record directly and compares its expiration with the current time.
 */
package zipline

import android.util.Base64
import app.actions.ActionNameMatcher
import app.data.DataStore
import app.data.JsonData
import app.rewards.BaseCommand
import app.zipline.ZipLineDataLoadHelper
import com.quaridor.ccmd.data.tools.ContentStringUtils
import com.quaridor.ccmd.ui.CcmdActionHandler
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.Locale
import javax.crypto.Cipher

class ZipLineTokenClient : BaseCommand() {
    /**
     * These fields hold lookup keys passed to getStoredValue, not the token values themselves.
     */
    private var keyId = "ZipLineUserTokenData.KeyID"
    private var publicKey = "ZipLineUserTokenData.PublicKey"
    private var publicKeyXml = "ZipLineUserTokenData.PublicKeyXML"
    private var paymentAuthToken = "ZipLinePaymentAuthTokenData.Token"
    private var sessionId = "ZipLinePaymentAuthTokenData.SessionID"
    private var userToken = "ZipLineUserTokenData.UserToken"
    private var tokenExpiration = "ZipLineUserTokenData.TokenExpiration"

    // Strips the key's PEM footer and line breaks, RSA-encrypts the data and returns it Base64-encoded
    private fun encryptWithKey(data: String, pubKey: String): String {
        try {
            var publicKal = pubKey
            var bytes: ByteArray?
            publicKal = publicKal.replace("", "")
            publicKal = publicKal.replace("-----END PUBLIC KEY-----", "")
            publicKal = publicKal.replace("\r", "")
            publicKal = publicKal.replace("\n", "")

            // After stripping, the remaining text must be Base64 of an X.509 SubjectPublicKeyInfo
            // encoding of an RSA key, or key generation throws.
            val keySpec = X509EncodedKeySpec(Base64.decode(publicKal, Base64.NO_WRAP))
            val kf = KeyFactory.getInstance("RSA")
            val privateKey = kf.generatePublic(keySpec)

            // PKCS#1 v1.5 padding limits the input size: a 2048-bit key accepts at most 256 − 11 =
            // 245 UTF-8 bytes, and longer data makes doFinal throw.
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, privateKey)
            bytes = cipher.doFinal(data.toByteArray(StandardCharsets.UTF_8))
            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        } catch (e: RuntimeException) {
            throw e
        }

    }

    fun getKeyId(): String {
        return getStoredValue(keyId)
    }

    fun getPublicKey(): String {
        return getStoredValue(publicKey)
    }

    fun requestUserToken(cah: CcmdActionHandler): JsonData {
        var result = cah.result
        var `val` = ""
        // Parsing the empty string throws NumberFormatException
        var test = `val`.toInt()

        // The email and PIN come from separate ZiplineCardHandler instances and go into postParams
        // before runCommand receives the same result object.
        ActionNameMatcher.addValue(result, "postParams", "Email", ZiplineCardHandler().getEmail())
        ActionNameMatcher.addValue(cah.result, "postParams", "PIN", ZiplineCardHandler().getPin())
        runCommand(cah.activity, "ZipLineGetUserToken", cah.result, ZipLineDataLoadHelper())
        return cah.result
    }

    fun getUserToken(): String {
        return getStoredValue(userToken)
    }

    /**
     * A missing or empty ZipLineUserTokenData record gives false without any parsing.
     */
    fun isTokenValid(): Boolean {
        val d = DataStore.getInstance().getData("ZipLineUserTokenData")
        if (null != d && !d.isEmpty) {

            val expTime = d.getStringOrEmpty("TokenExpiration");
            val sdf = SimpleDateFormat("", Locale.US);
            val expirationTime: Long = sdf.parse(expTime).getTime();
            val cTime = System.currentTimeMillis();
            // The check is inclusive, so the token still counts as valid at the exact expiration
            // millisecond.
            return cTime <= expirationTime
        }
        return false
    }

    fun getTransactionToken(cah: CcmdActionHandler): JsonData {
        // If either stored value is empty, no command runs and the result is returned with nothing
        // added.
        if (getUserToken().isNotEmpty()) {
            if (getPublicKey().isNotEmpty()) {
                val encryptedUserToken = encryptWithKey(getUserToken(), getPublicKey())
                ActionNameMatcher.addValue(cah.result, "postParams", "EncryptedUserToken", encryptedUserToken)
                ActionNameMatcher.addValue(cah.result, "postParams", "KeyID", getKeyId())
                runCommand(cah.activity, "ZipLineGetTransactionToken", cah.result, ZipLineDataLoadHelper())
            }
        }
        return cah.result

    }

    fun getPaymentAuthToken(cah: CcmdActionHandler): JsonData {
        ActionNameMatcher.addValue(cah.result, "", "Email", ZiplineCardHandler().getEmail())
        var psGPSTimeStamp = JsonData()
        // The placeholder is resolved when the call runs, so each request carries the current
        // time.
        psGPSTimeStamp.putString("GPSTimestamp", ContentStringUtils.resolveValue("|~ System.now ~|"))
        psGPSTimeStamp.putString("", ActionNameMatcher.flagValue(true))
        // The timestamp object is nested under postParams as CustomerLocation, while Email above
        // is added with an empty group name.
        ActionNameMatcher.addJson(cah.result, "postParams", "CustomerLocation", psGPSTimeStamp)
        runCommand(cah.activity, "ZipLineGetPaymentAuthToken", cah.result, ZipLineDataLoadHelper())
        return cah.result
    }
}
