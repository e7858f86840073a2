/*
 * One class serves two uses. The five-argument constructor sets the user and the MQTT login, while
 * AppHelper.parseSwVersions fills the software versions and download data into an otherwise empty
 * instance. Every field starts as an empty string, so an absent value reads as "" rather than
 * null.
 */
package app.model;

import java.io.Serializable;

/**
 * The logged-in user with the MQTT login from the cloud's user record ("get_self"), and, when built
 * by AppHelper.parseSwVersions, the newest software versions with their download data.
 */
public final class UserAccount implements Serializable
{
  public String userPublicId = "";
  public String mail = "";
  /**
   * MQTT password ("mqtt_password").
   */
  public String password = "";
  /**
   * MQTT user name ("mqtt_username"), also the prefix of the MQTT client id.
   */
  public String username = "";
  public String notificationToken = "";

  /**
   * These are set only by parseSwVersions; the constructor with user data leaves them empty.
   */
  public String stm8Version = "";
  public String da16200Version = "";
  public String radioFirmwarePart1 = "";
  public String radioFirmwarePart2 = "";
  public String basisFirmware = "";
  public String softwareName = "";
  public String softwareVersion = "";

  public UserAccount()
  {
  }

  public UserAccount(final String pUserPublicId, final String pMail, final String pPassword,
      final String pUsername, final String pNotificationToken)
  {
    this.userPublicId = pUserPublicId;
    this.mail = pMail;
    this.password = pPassword;
    this.username = pUsername;
    this.notificationToken = pNotificationToken;
  }
}
