/*
 * Encrypts text with AES in CBC mode under a key derived from a passphrase, and returns the random
 * IV followed by the ciphertext as one uppercase hex string.
 */
package co.com.nornevan.network.service.profile;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    public static String encryptAES(String data, String key) {

        String result = "";
        try {

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKey clave = new SecretKeySpec(hash128bits(key), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, clave);

            // The IV is 16 bytes, so the first 32 hex characters are the IV; e.g. 5 bytes of data
            // pad to one block, giving 64 characters in all.
            String iv = bytesToHex(cipher.getIV());
            result = bytesToHex(cipher.doFinal(data.getBytes("UTF-8")));
            return iv + result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps the first 16 of the 32 SHA-256 bytes, giving a 128-bit AES key.
     */
    private static byte[] hash128bits(String key) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest sg = MessageDigest.getInstance("SHA-256");

        byte[] data = key.getBytes("UTF-8");
        data = sg.digest(data);
        data = Arrays.copyOf(data, 16);
        return data;

    }

    private static String bytesToHex(byte[] bytes) {

        char[] hexChars = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; i++) {

            // Masking maps the byte to 0..255, so -1 becomes 255, written FF.
            int v = bytes[i] & 0xFF;

            hexChars[i * 2] = "0123456789ABCDEF".toCharArray()[v >>> 4];
            hexChars[i * 2 + 1] = "0123456789ABCDEF".toCharArray()[v & 0x0F];

        }

        return new String(hexChars);
    }

}
