/*
 * Keeps string values in the "SecurePreferences" shared preferences file, encrypted with an RSA
 * key pair in the Android Keystore. putSecureValue creates the key pair on first use and encrypts
 * the value's UTF-8 bytes with the public key. It then Base64-encodes the result and saves it
 * under the key. getSecureValue reads the stored text and hands it to KeyStoreCrypto.decrypt.
 * Reads fall back to an empty string, while writes throw CryptoException.
 */
package app.security;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.security.KeyPairGenerator;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import org.fenbevio.cometwifidatabase.R;

public final class SecureStorage {
    public static String getSecureValue(Context context, String key) {
        Context applicationContext = context.getApplicationContext();
        String stored = applicationContext.getSharedPreferences("SecurePreferences", Context.MODE_PRIVATE).getString(key, null);
        // A null or empty stored value returns "" without touching the keystore; a decrypt failure
        // also returns "", so callers cannot tell the two apart.
        if (TextUtils.isEmpty(stored)) {
            return "";
        }
        try {
            return KeyStoreCrypto.decrypt(applicationContext, stored);
        } catch (CryptoException unused) {
            return "";
        }
    }

    public static void putSecureValue(Context context, String key, String value) throws CryptoException {
        Context applicationContext = context.getApplicationContext();
        if (!KeyStoreCrypto.hasKeyPair()) {
            try {
                if (applicationContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    // This changes the process-wide default locale and does not restore it.
                    Locale.setDefault(Locale.US);
                }
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                // PKCS1 padding here must match the transformation used for encryption below.
                generator.initialize(new KeyGenParameterSpec.Builder("adorsysKeyPair", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setEncryptionPaddings("PKCS1Padding").build());
                generator.generateKeyPair();
            } catch (Exception e) {
                throw new CryptoException(e.getMessage(), e);
            }
        }
        String encrypted;
        try {
            // RSA/ECB encrypts one block, so the UTF-8 value must fit in the key size less 11
            // bytes of PKCS#1 padding.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround");
            cipher.init(Cipher.ENCRYPT_MODE, KeyStoreCrypto.getPublicKey(applicationContext));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, cipher);
            cipherOutputStream.write(value.getBytes("UTF-8"));
            // Closing runs the cipher's final step, so it must happen before toByteArray.
            cipherOutputStream.close();
            // Base64.DEFAULT inserts line breaks; the text is stored with them.
            encrypted = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            throw new CryptoException(e.getMessage(), e);
        }
        if (TextUtils.isEmpty(encrypted)) {
            throw new CryptoException(context.getString(R.string.message_problem_encryption), null);
        }
        // apply() writes asynchronously, so the method returns before the value reaches disk.
        applicationContext.getSharedPreferences("SecurePreferences", Context.MODE_PRIVATE).edit().putString(key, encrypted).apply();
    }
}
