package com.selrator.appex.core.extension

import java.security.SecureRandom
import java.util.Date
import kotlin.random.Random

/**
 * Top-level const vals may only refer to ones declared above them.
 */
internal const val CHARS_ALPHA_LOWER     = "abcdefghijklmnopqrstuvwxyz"
internal const val CHARS_ALPHA_UPPER     = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
internal const val CHARS_NUMERIC         = "0123456789"
internal const val CHARS_SPECIAL         = "!@#\$%&*?"
internal const val CHARS_ALPHA           = "${CHARS_ALPHA_LOWER}${CHARS_ALPHA_UPPER}"
internal const val CHARS_ALL             = "${CHARS_ALPHA}${CHARS_NUMERIC}${CHARS_SPECIAL}"
internal const val CHARS_ALPHA_NUMERIC   = "${CHARS_ALPHA}${CHARS_NUMERIC}"

internal fun String.filterIllegalChars(
    legalCharacters: String,
    allowSpaces: Boolean = true,
) = StringBuilder().also {
    // Keeps only legal characters: "a-b c" with CHARS_ALPHA gives "ab c". A space survives when
    // allowSpaces is set, or when it is in legalCharacters.
    for (char in this.indices) {
        when {
            this[char] in legalCharacters -> it.append(this[char])
            allowSpaces && this[char].toString() == " " -> it.append(" ")
        }
    }
}.toString()

internal fun generateDateSeed() = Date().time
internal fun generateRandomNumberGenerator(
    seed: Long
) = Random(seed = seed)

/**
 * Uses kotlin Random, seeded from SecureRandom and re-seeded for every character.
 * @param length Amount of characters to generate
 * @param charSet Character set Space, defaults to CHARS_ALPHA_NUMERIC
 * */
internal fun generateRandomString(
    length: Int,
    charSet: String = CHARS_ALPHA_NUMERIC
): String {
    var rng = randomizer(SecureRandom().nextLong())
    return StringBuilder().also {
        // A length of zero or less gives an empty string. An empty charSet throws, because nextInt
        // needs an upper bound greater than 0.
        for (g in 1..length) {
            // Each new generator is seeded from the previous one, so the whole string follows from
            // the first seed.
            rng = randomizer(rng.nextLong())
            it.append(charSet.toCharArray()[rng.nextInt(0, charSet.length)])
        }
    }.toString()
}

/**
 * With no seed, the current time in milliseconds is the seed.
 */
internal fun randomizer(seed: Long? = null): Random =
    generateRandomNumberGenerator(seed ?: generateDateSeed())
