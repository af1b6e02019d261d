/*
 * Encrypts and decrypts strings with AES in ECB mode, carrying the ciphertext as unwrapped Base64
 * text; each call builds a new cipher from the key string's UTF-8 bytes.
 */
package com.calrator.koi

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AesUtil {

    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"
    private const val ALGORITHM = "AES"

    fun encrypt(key: String, data: String): String {
        val cipher = getCipher(key.toByteArray(), Cipher.ENCRYPT_MODE)
        return String(Base64.encode(cipher.doFinal(data.toByteArray()), Base64.NO_WRAP))
    }

    fun decrypt(key: String, data: String): String {
        val bytes = Base64.decode(data.toByteArray(), Base64.NO_WRAP)
        val cipher = getCipher(key.toByteArray(), Cipher.DECRYPT_MODE)
        return String(cipher.doFinal(bytes))
    }

    /**
     * The key's byte length must be 16, 24 or 32, otherwise init throws.
     */
    private fun getCipher(key: ByteArray, mode: Int): Cipher {
        val keySpec = SecretKeySpec(key, ALGORITHM)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(mode, keySpec)
        return cipher
    }
}
