/*
 * Holds the outcome of a ping request, with a nested Builder that gathers fields step by step and
 * then creates the Result2. message first returns any explicitly set text and otherwise falls back
 * to error details from the response meta. isSuccess is decided by the meta code inside the
 * response body, not by the statusCode field. equals and hashCode cover the five constructor
 * values, and message is left out.
 */
package app.ping

import com.ixtaren.api.types.FoursquareType
import com.ixtaren.api.types.ResponseV2
import com.ixtaren.internal.network.FoursquareError

@Suppress("EqualsOrHashCode")
class Result2 internal constructor(
    val statusCode: Int,
    private val retryCount: Int,
    val response: ResponseV2<*>?,
    private val statusLine: String?,
    val foursquareError: FoursquareError?
) {

    class Builder {

        /**
         * statusCode stays null until withStatusCode is called, and build turns a missing code
         * into -1.
         */
        private var statusCode: Int? = null
        private var retryCount = 0
        private var response: ResponseV2<*>? = null
        private var statusLine: String? = null
        private var foursquareError: FoursquareError? = null
        private var message: String? = null

        fun withRetryCount(retryCount: Int): Builder {
            this.retryCount = retryCount
            return this
        }

        fun withResponse(responseV2: ResponseV2<*>): Builder {
            this.response = responseV2
            return this
        }

        fun withFoursquareError(foursquareError: FoursquareError?): Builder {
            this.foursquareError = foursquareError
            return this
        }

        fun withMessage(message: String?): Builder {
            this.message = message
            return this
        }

        fun withStatusCode(statusCode: Int): Builder {
            this.statusCode = statusCode
            return this
        }

        fun withStatusLine(statusLine: String?): Builder {
            this.statusLine = statusLine
            return this
        }

        /**
         * message is not a constructor parameter, so it is copied onto the new instance after
         * construction.
         */
        fun build(): Result2 = Result2(statusCode ?: -1, retryCount, response, statusLine, foursquareError).apply {
            message = this@Builder.message
        }
    }

    /**
     * Returns the [FoursquareType] returned by the ping response
     */
    val result: FoursquareType?
        get() = response?.result

    /**
     * Lookup order: a non-empty stored message wins. Next comes the meta error message, then the
     * meta error detail, which may itself be null.
     */
    var message: String? = null
        get() {
            if (!field.isNullOrEmpty()) {
                return field
            }

            // Meta is used only when an error object is present; a response without one never
            // gives a fallback message.
            val meta = if (foursquareError != null) response?.meta else null
            val errorMessage: String? = meta?.getErrorMessage()
            if (!errorMessage.isNullOrEmpty()) {
                return errorMessage
            }

            if (meta != null) {
                return meta.getErrorDetail()
            }

            return null
        }

    /**
     * Returns a Boolean value indicating if this result was successful.
     */
    val isSuccess: Boolean
        get() {
            // With no response or no meta, the result is false. Otherwise a meta code of 200 or
            // 204 counts as success, and 199 or 300 does not.
            val code = response?.meta?.code ?: return false
            return code in 200..299
        }

    /**
     * The error object is compared by reference, while the response and status line use equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Result2) return false

        return statusCode == other.statusCode &&
                retryCount == other.retryCount &&
                response == other.response &&
                statusLine == other.statusLine &&
                foursquareError === other.foursquareError
    }

    override fun hashCode(): Int {
        var result = statusCode.hashCode()
        result = 31 * result + retryCount.hashCode()
        result = 31 * result + (response?.hashCode() ?: 0)
        result = 31 * result + (statusLine?.hashCode() ?: 0)
        result = 31 * result + (foursquareError?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
            "Result(statusCode=$statusCode, retryCount=$retryCount, response=$response, statusLine=$statusLine, foursquareError=$foursquareError)"
}
