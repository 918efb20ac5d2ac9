package com.weldabex.gamesdk.utils

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.PublicKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RSAUtils {
    private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    /**
     * Reads a Base64 X.509 (SubjectPublicKeyInfo) RSA public key.
     */
    fun loadPublicKey(publicKeyStr: String): PublicKey {
        val keyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT)
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(keyBytes))
    }

    /**
     * PKCS#1 v1.5 padding leaves 11 bytes of each key-sized block for padding, so longer data is
     * encrypted block by block and the cipher blocks are joined.
     */
    fun encryptData(data: ByteArray, publicKey: PublicKey): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        val maxBlock = ((publicKey as RSAPublicKey).modulus.bitLength() + 7) / 8 - 11
        val out = ByteArrayOutputStream()
        var offset = 0
        while (offset < data.size) {
            val length = minOf(maxBlock, data.size - offset)
            out.write(cipher.doFinal(data, offset, length))
            offset += length
        }
        return out.toByteArray()
    }
}
