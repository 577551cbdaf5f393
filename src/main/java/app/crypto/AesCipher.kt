/*
 * Encrypts and decrypts bytes with AES/CBC/PKCS7Padding, and turns an encoded key string and
 * encoded data into plaintext. decryptString rebuilds the AES key by splitting the decoded key
 * bytes into even and odd halves, XORing them and decoding the result as text. It then hands that
 * key and the decoded data to decrypt. Calls share no state beyond the injected codecs and the
 * UTF-8 charset.
 */
package app.crypto

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.experimental.xor

/**
 * codec decodes the encrypted data and the XOR result, while keyDeriver's own codec decodes the
 * raw key text.
 */
class AesCipher(
        val codec: BinaryTextCodec,
        val keyDeriver: KeyDeriver) {

    private val charset: Charset = Charset.forName("UTF-8")

    @Throws(
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            NoSuchPaddingException::class,
            IllegalBlockSizeException::class,
            BadPaddingException::class)
    fun encrypt(key: ByteArray, message: ByteArray): ByteArray
    {
        // Sixteen random bytes go ahead of the message, so a 20-byte message becomes 36 bytes,
        // which PKCS7 pads to a 48-byte output.
        val initVector: ByteArray = ByteArray(16) // AES block size
        val random = SecureRandom()
        random.nextBytes(initVector)

        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        // No IvParameterSpec is passed, so in encrypt mode the cipher picks its own IV from
        // random.
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeySpec(key, "AES/CBC/PKCS7Padding"),
                random)

        // add initialization vector to our data before encryption
        val encryptedMessage = ByteArray(message.size + initVector.size)

        System.arraycopy(initVector, 0, encryptedMessage, 0, initVector.size)
        System.arraycopy(message, 0, encryptedMessage, initVector.size, message.size)

        return cipher.doFinal(encryptedMessage)
    }

    @Throws(
            InvalidKeyException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class,
            NoSuchAlgorithmException::class,
            InvalidAlgorithmParameterException::class)
    fun decrypt(key: ByteArray, data: ByteArray): ByteArray
    {
        // firstly we need to extract the initialization vector
        val initVector = data.copyOfRange(0, 16) // AES block size
        // Input shorter than 16 bytes makes copyOfRange throw IndexOutOfBoundsException; a 48-byte
        // input splits into a 16-byte IV and 32 ciphertext bytes.
        val encryptedData = data.copyOfRange(16, data.size)

        val initVectorSpec = IvParameterSpec(initVector)

        val keySpec = SecretKeySpec(key, "AES")

        // only now we use the actual message to decrypt
        val decryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")

        // A wrong key or IV usually surfaces as BadPaddingException from doFinal.
        decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, initVectorSpec)

        return decryptCipher.doFinal(encryptedData)
    }

    @Throws(
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            NoSuchPaddingException::class,
            InvalidAlgorithmParameterException::class)
    fun decryptString(encrypted: String, keyData: String): String
    {
        // decode the key data
        val decodedKey = keyDeriver.codec.decode(keyData)

        // split it into two parts: the even bytes and the odd bytes
        val key1: ByteArray = ByteArrayOutputStream(decodedKey.size / 2).apply {

            // size / 2 rounds down, so a 7-byte key drops its last byte and key1 and key2 each get
            // 3 bytes.
            for (i: Int in 0 until decodedKey.size / 2)
            {
                this.write(decodedKey[i * 2].toInt())
            }
        }.toByteArray()

        val key2: ByteArray = ByteArrayOutputStream(decodedKey.size / 2).apply {

            for (i: Int in 0 until decodedKey.size / 2)
            {
                this.write(decodedKey[i * 2 + 1].toInt())
            }
        }.toByteArray()

        // time to decode the main data
        val decodedData = codec.decode(encrypted)

        // xor the first and second parts of the decoded key
        val base64XorKey: ByteArray = ByteArray(key1.size).apply {
            for (i: Int in key1.indices)
            {
                // key1 and key2 always have equal length, so i % key2.size is just i; bytes
                // [a0,b0,a1,b1] give [a0 xor b0, a1 xor b1]. An empty key skips the loop, so the
                // modulo never runs. The result is read as UTF-8 and decoded again to get the AES
                // key.
                this[i] = (key1[i] xor key2[i % key2.size]).toByte()
            }
        }

        // convert from base64 to the actual key
        val decodedXorKey = codec.decode(String(base64XorKey, charset))

        // decrypt and return
        return String(decrypt(decodedXorKey, decodedData), charset)
    }
}
