/*
 * Persists a single profile field, the profile id, under a fixed key in a private preferences
 * file, and rebuilds a new ProfileData from that key on every load.
 */
package profile;

import android.content.Context;
import android.content.SharedPreferences;

import data.ProfileData;

/**
 * Keeps the ProfileData in the app's private preferences, so it outlives the process.
 */
public final class ProfileStorage
{
  public static final String PREFERENCES_NAME = "ProfilePreferences";
  public static final String KEY_PROFILE_ID = "profileId";

  public final SharedPreferences preferences;

  public ProfileStorage(final Context pContext)
  {
    this.preferences = pContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Nothing stored yet gives an empty profile id.
   */
  public final ProfileData load()
  {
    return new ProfileData(this.preferences.getString(KEY_PROFILE_ID, ""));
  }

  public final void save(final ProfileData pData)
  {
    // apply() writes to disk in the background, but the in-memory preferences change at once, so a
    // load() right after already sees the new id.
    this.preferences.edit().putString(KEY_PROFILE_ID, pData.profileId).apply();
  }
}
