/*
 * Unchecked exception type with no message, cause or extra fields.
 */
package com.melvero.arity

class ArityActionHandlerKtGetArityScoreNullPointerException : RuntimeException() {
}
