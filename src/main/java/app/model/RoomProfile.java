/*
 * Holds one stored room data point as AppHelper.parseRoomProfile builds it from group_id,
 * profile_id and profile_value. id starts empty and is set separately from rp_public_id.
 */
package app.model;

/**
 * One stored data point of a room ("room_profiles"): profileId is the command code (A0 to AE, B0)
 * and profileData its hex value or "#" for none.
 */
public final class RoomProfile
{
  /**
   * The cloud's id of this entry, the suffix of update_room_profile.
   */
  public String id = "";
  public String groupId = "";
  public String profileId = "";
  public String profileData = "";

  public RoomProfile(final String pGroupId, final String pProfileId, final String pProfileData)
  {
    this.groupId = pGroupId;
    this.profileId = pProfileId;
    this.profileData = pProfileData;
  }
}
