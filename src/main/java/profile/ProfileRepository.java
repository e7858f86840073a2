/*
 * Reads and writes the last account's profile through one ProfileStorage built on the application
 * context; getProfileId loads the preferences afresh on each call, so it always reflects the
 * latest save.
 */
package profile;

import android.content.Context;

import data.ProfileData;

/**
 * Shared access to the stored profile of the account last connected (see ProfileData). The
 * callers create the single instance on first use.
 */
public final class ProfileRepository
{
  public static ProfileRepository instance = null;

  public final ProfileStorage storage;

  public ProfileRepository(final Context pContext)
  {
    // Only the application context is kept, never the caller's own context.
    this.storage = new ProfileStorage(pContext.getApplicationContext());
  }

  public final String getProfileId()
  {
    return this.storage.load().profileId;
  }

  public final void save(final ProfileData pData)
  {
    this.storage.save(pData);
  }
}
