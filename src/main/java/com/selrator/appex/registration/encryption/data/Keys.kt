/*
 * Pairs the key for encrypting with the key for decrypting.
 */
package com.selrator.appex.registration.encryption.data

import java.security.Key

class Keys(val encryptKey: Key, val decryptKey: Key)
