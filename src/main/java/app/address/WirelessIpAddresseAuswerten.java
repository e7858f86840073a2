/*
 * Builds the table of DHCP addresses once, when the class loads. The table holds .2 through .11 of
 * the access point network.
 */
package app.address;

/**
 * Die Adressen, die der Access Point des Thermostats per DHCP an ein Smartphone vergibt. Hat das
 * Smartphone im WLAN eine dieser Adressen, ist es mit dem Netz des Thermostats verbunden.
 */
public final class WirelessIpAddresseAuswerten
{
  /** Netz des Access Points; der Access Point selbst hat die Adresse .1. */
  static final String NETZ = "10.0.0.";
  static final int ERSTE_VERGEBENE_ADRESSE = 2;
  static final int ANZAHL_VERGEBENER_ADRESSEN = 10;

  /**
   * Filled by vergebeneAdressen; the three fields it reads are compile-time constants, so their
   * order of declaration doesn't matter.
   */
  public static final String[] GUELTIGE_ADRESSEN = vergebeneAdressen();

  static String[] vergebeneAdressen()
  {
    final String[] adressen = new String[ANZAHL_VERGEBENER_ADRESSEN];
    for (int index = 0; index < ANZAHL_VERGEBENER_ADRESSEN; index++)
    {
      adressen[index] = NETZ + (ERSTE_VERGEBENE_ADRESSE + index);
    }
    return adressen;
  }
}
