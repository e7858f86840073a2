/*
 * Mutable holder of one profile id, set at construction and replaceable through its public field.
 */
package data;

/**
 * What this installation keeps about the account last connected: its profile id. A changed id
 * means another account logged in.
 */
public final class ProfileData
{
  public String profileId;

  public ProfileData(final String pProfileId)
  {
    this.profileId = pProfileId;
  }
}
