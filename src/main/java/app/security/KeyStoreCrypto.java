/*
 * Uses one RSA key pair in the Android key store. hasKeyPair checks that it exists, getPublicKey
 * hands out the public half for encrypting, and decrypt reverses that with the private half. Each
 * call loads the store afresh. Key store and cipher failures become CryptoException, except in
 * hasKeyPair.
 */
package app.security;

import android.content.Context;
import android.util.Base64;

import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;

import javax.crypto.Cipher;

/**
 * The device key store side of SecureStorage: the key pair "adorsysKeyPair" in AndroidKeyStore.
 */
public final class KeyStoreCrypto
{
  private static final String ALIAS = "adorsysKeyPair";

  private static KeyStore keyStore() throws Exception
  {
    final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    // The Android key store must be loaded before use and takes no stream or password, hence
    // load(null).
    keyStore.load(null);
    return keyStore;
  }

  public static boolean hasKeyPair()
  {
    try
    {
      return keyStore().containsAlias(ALIAS);
    }
    catch (final Exception pE)
    {
      // Any failure while opening or querying the store reads as "no key pair".
      return false;
    }
  }

  public static Key getPublicKey(final Context pContext) throws CryptoException
  {
    try
    {
      return keyStore().getCertificate(ALIAS).getPublicKey();
    }
    catch (final Exception pE)
    {
      throw new CryptoException(pE.getMessage(), pE);
    }
  }

  public static String decrypt(final Context pContext, final String pEncrypted) throws CryptoException
  {
    try
    {
      final PrivateKey privateKey = (PrivateKey) keyStore().getKey(ALIAS, null);
      // The cipher is requested from a specific provider by name, and a missing provider ends up
      // as CryptoException.
      final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround");
      cipher.init(Cipher.DECRYPT_MODE, privateKey);
      // The input is the Base64 form of the RSA PKCS#1 ciphertext, and the decrypted bytes are
      // read as UTF-8.
      return new String(cipher.doFinal(Base64.decode(pEncrypted, Base64.DEFAULT)), "UTF-8");
    }
    catch (final Exception pE)
    {
      throw new CryptoException(pE.getMessage(), pE);
    }
  }
}
