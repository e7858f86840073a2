package app.security;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyPairGenerator;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import org.fenbevio.cometwifidatabase.R;

public final class SecureStorage {
    /**
     * Returns "" for a missing or empty entry and also when decryption fails, so callers cannot
     * tell these cases apart.
     */
    public static String getSecureValue(Context context, String str) {
        Context applicationContext = context.getApplicationContext();
        String string = applicationContext.getSharedPreferences("SecurePreferences", 0).getString(str, null);
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            return KeyStoreCrypto.decrypt(applicationContext, string);
        } catch (CryptoException unused) {
            return "";
        }
    }

    public static void putSecureValue(Context context, String str, String str2) throws CryptoException {
        Context applicationContext = context.getApplicationContext();
        // The key pair is created only when none exists yet.
        if (!KeyStoreCrypto.hasKeyPair() && !KeyStoreCrypto.hasKeyPair()) {
            try {
                // With a right-to-left layout, the process-wide default locale is switched to US
                // before key generation and is not restored.
                if (applicationContext.getResources().getConfiguration().getLayoutDirection() == 1) {
                    Locale.setDefault(Locale.US);
                }
                KeyPairGenerator instance = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                // Purposes 3 combines encrypt and decrypt.
                instance.initialize(new KeyGenParameterSpec.Builder("adorsysKeyPair", 3).setEncryptionPaddings("PKCS1Padding").build());
                instance.generateKeyPair();
            } catch (Exception e) {
                throw new CryptoException(e.getMessage(), e);
            }
        }
        String encrypted;
        try {
            // RSA with PKCS#1 padding encrypts a single block, so the UTF-8 value must fit in the
            // key size minus 11 bytes.
            Cipher instance2 = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround");
            // Mode 1 is encrypt.
            instance2.init(1, KeyStoreCrypto.getPublicKey(applicationContext));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, instance2);
            cipherOutputStream.write(str2.getBytes("UTF-8"));
            // close() finishes the cipher; without it no ciphertext reaches the buffer.
            cipherOutputStream.close();
            encrypted = Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0);
        } catch (Exception e2) {
            throw new CryptoException(e2.getMessage(), e2);
        }
        if (TextUtils.isEmpty(encrypted)) {
            throw new CryptoException(context.getString(R.string.message_problem_encryption), null);
        }
        // apply() writes asynchronously; a failed write is not reported.
        applicationContext.getSharedPreferences("SecurePreferences", 0).edit().putString(str, encrypted).apply();
    }
}
