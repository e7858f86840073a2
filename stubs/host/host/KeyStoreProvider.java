// Stand-in for the device key store, which Robolectric lacks: JCA providers named "AndroidKeyStore"
// (key store + RSA key pair generator) and "AndroidKeyStoreBCWorkaround" (RSA cipher), handing on to the JDK's RSA.
package host;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;

public final class KeyStoreProvider extends java.security.Provider
{
  /** The key pairs by alias, as the device keeps them. */
  static final Map<String, KeyPair> PAIRS = new ConcurrentHashMap<>();

  private KeyStoreProvider(final String pName)
  {
    super(pName, "1.0", "host stand-in for " + pName);
  }

  public static synchronized void install()
  {
    if (Security.getProvider("AndroidKeyStore") != null)
    {
      return;
    }
    final KeyStoreProvider store = new KeyStoreProvider("AndroidKeyStore");
    store.put("KeyStore.AndroidKeyStore", Store.class.getName());
    store.put("KeyPairGenerator.RSA", Generator.class.getName());
    Security.addProvider(store);
    final KeyStoreProvider cipher = new KeyStoreProvider("AndroidKeyStoreBCWorkaround");
    cipher.put("Cipher.RSA/ECB/PKCS1Padding", Rsa.class.getName());
    Security.addProvider(cipher);
  }

  /** A certificate that only carries the public key, as KeyStore.getCertificate(alias) hands it out. */
  static final class KeyCertificate extends Certificate
  {
    private final PublicKey key;

    KeyCertificate(final PublicKey pKey)
    {
      super("X.509");
      key = pKey;
    }

    /**
     * Gives the bare public key's encoding, not the DER-encoded X.509 certificate that the Android
     * key store returns for a key pair.
     */
    @Override public byte[] getEncoded() { return key.getEncoded(); }
    /**
     * Accepts any key without checking a signature, unlike the Android key store's self-signed
     * certificate, whose verify throws when the key does not match.
     */
    @Override public void verify(final PublicKey pKey) { }
    @Override public void verify(final PublicKey pKey, final String pProvider) { }
    @Override public String toString() { return "KeyCertificate " + key.getAlgorithm(); }
    @Override public PublicKey getPublicKey() { return key; }
  }

  public static final class Store extends KeyStoreSpi
  {
    @Override public Key engineGetKey(final String pAlias, final char[] pPassword)
    {
      final KeyPair pair = PAIRS.get(pAlias);
      return pair == null ? null : pair.getPrivate();
    }
    @Override public Certificate[] engineGetCertificateChain(final String pAlias)
    {
      final Certificate certificate = engineGetCertificate(pAlias);
      return certificate == null ? null : new Certificate[] { certificate };
    }
    @Override public Certificate engineGetCertificate(final String pAlias)
    {
      final KeyPair pair = PAIRS.get(pAlias);
      return pair == null ? null : new KeyCertificate(pair.getPublic());
    }
    /**
     * Always gives the current time, unlike the Android key store, which gives the time the entry
     * was made.
     */
    @Override public Date engineGetCreationDate(final String pAlias) { return PAIRS.containsKey(pAlias) ? new Date() : null; }
    /**
     * Storing keys or certificates throws here, unlike the Android key store, which also accepts
     * imported keys.
     */
    @Override public void engineSetKeyEntry(final String pAlias, final Key pKey, final char[] pPassword, final Certificate[] pChain)
    {
      throw new UnsupportedOperationException("keys are generated in the key store");
    }
    @Override public void engineSetKeyEntry(final String pAlias, final byte[] pKey, final Certificate[] pChain)
    {
      throw new UnsupportedOperationException("keys are generated in the key store");
    }
    @Override public void engineSetCertificateEntry(final String pAlias, final Certificate pCert)
    {
      throw new UnsupportedOperationException("keys are generated in the key store");
    }
    @Override public void engineDeleteEntry(final String pAlias) { PAIRS.remove(pAlias); }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(PAIRS.keySet()); }
    @Override public boolean engineContainsAlias(final String pAlias) { return PAIRS.containsKey(pAlias); }
    @Override public int engineSize() { return PAIRS.size(); }
    @Override public boolean engineIsKeyEntry(final String pAlias) { return PAIRS.containsKey(pAlias); }
    @Override public boolean engineIsCertificateEntry(final String pAlias) { return false; }
    @Override public String engineGetCertificateAlias(final Certificate pCert) { return null; }
    @Override public void engineStore(final OutputStream pStream, final char[] pPassword) { }
    @Override public void engineLoad(final InputStream pStream, final char[] pPassword) { }
  }

  public static final class Generator extends KeyPairGeneratorSpi
  {
    private String alias;
    private int    size = 2048;

    /**
     * Takes a bare key size, unlike the Android key store's generator, which insists on a
     * KeyGenParameterSpec. Without a spec, generateKeyPair here still makes a 2048-bit pair but
     * stores it under no alias.
     */
    @Override public void initialize(final int pKeySize, final SecureRandom pRandom) { size = pKeySize; }

    @Override public void initialize(final AlgorithmParameterSpec pSpec, final SecureRandom pRandom)
    {
      // read by name: the spec may come from another Robolectric sandbox's class loader
      try
      {
        alias = (String) pSpec.getClass().getMethod("getKeystoreAlias").invoke(pSpec);
        final int keySize = (Integer) pSpec.getClass().getMethod("getKeySize").invoke(pSpec);
        if (keySize > 0)
        {
          size = keySize;
        }
      }
      catch (final ReflectiveOperationException pE)
      {
        throw new IllegalArgumentException(pE);
      }
    }

    @Override public KeyPair generateKeyPair()
    {
      try
      {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(size);
        // A plain JDK pair whose private key can be exported, unlike the device's, whose private
        // key material stays in the key store and whose getEncoded gives null.
        final KeyPair pair = generator.generateKeyPair();
        if (alias != null)
        {
          PAIRS.put(alias, pair);
        }
        return pair;
      }
      catch (final Exception pE)
      {
        throw new IllegalStateException(pE);
      }
    }
  }

  public static final class Rsa extends CipherSpi
  {
    private final Cipher cipher;

    public Rsa() throws Exception
    {
      cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
    }

    /**
     * Mode and padding requests are ignored, so every instance works as SunJCE's
     * RSA/ECB/PKCS1Padding whatever is asked.
     */
    @Override protected void engineSetMode(final String pMode) { }
    @Override protected void engineSetPadding(final String pPadding) throws NoSuchPaddingException { }
    @Override protected int engineGetBlockSize() { return cipher.getBlockSize(); }
    @Override protected int engineGetOutputSize(final int pLength) { return cipher.getOutputSize(pLength); }
    @Override protected byte[] engineGetIV() { return cipher.getIV(); }
    @Override protected java.security.AlgorithmParameters engineGetParameters() { return cipher.getParameters(); }
    @Override protected void engineInit(final int pMode, final Key pKey, final SecureRandom pRandom) throws java.security.InvalidKeyException
    {
      cipher.init(pMode, pKey, pRandom);
    }
    @Override protected void engineInit(final int pMode, final Key pKey, final AlgorithmParameterSpec pSpec, final SecureRandom pRandom) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException
    {
      cipher.init(pMode, pKey, pSpec, pRandom);
    }
    @Override protected void engineInit(final int pMode, final Key pKey, final java.security.AlgorithmParameters pParams, final SecureRandom pRandom) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException
    {
      cipher.init(pMode, pKey, pParams, pRandom);
    }
    @Override protected byte[] engineUpdate(final byte[] pInput, final int pOffset, final int pLength)
    {
      return pInput == null ? new byte[0] : cipher.update(pInput, pOffset, pLength);
    }
    @Override protected int engineUpdate(final byte[] pInput, final int pOffset, final int pLength, final byte[] pOutput, final int pOutOffset) throws javax.crypto.ShortBufferException
    {
      return cipher.update(pInput, pOffset, pLength, pOutput, pOutOffset);
    }
    @Override protected byte[] engineDoFinal(final byte[] pInput, final int pOffset, final int pLength) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException
    {
      return pInput == null ? cipher.doFinal() : cipher.doFinal(pInput, pOffset, pLength);
    }
    @Override protected int engineDoFinal(final byte[] pInput, final int pOffset, final int pLength, final byte[] pOutput, final int pOutOffset) throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException
    {
      return pInput == null ? cipher.doFinal(pOutput, pOutOffset) : cipher.doFinal(pInput, pOffset, pLength, pOutput, pOutOffset);
    }
  }
}
