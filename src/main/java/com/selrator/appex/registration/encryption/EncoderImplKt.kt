/*
 * Builds a Koin module holding one shared EncoderImpl bound to Encoder, using UTF-8 and NO_WRAP
 * Base64 by default, so encoded text has no line breaks.
 */
package com.selrator.appex.registration.encryption

import android.util.Base64
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Returns a module providing [EncoderImpl]
 */
fun fetchEncoderModule(
    charset: Charset = StandardCharsets.UTF_8,
    encoding: Int = Base64.NO_WRAP,
) = module {
    single { EncoderImpl(charset, encoding) } bind Encoder::class
}
