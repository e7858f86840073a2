/*
 * Holds an e-mail and a password as final fields, set once by the constructor and then passed on
 * together as one Serializable object.
 */
package app.model;

import java.io.Serializable;

/**
 * The e-mail and password of a newly registered account, handed to the activation screen.
 */
public final class UserAccessData implements Serializable
{
  public final String mail;
  public final String password;

  public UserAccessData(final String pMail, final String pPassword)
  {
    this.mail = pMail;
    this.password = pPassword;
  }
}
