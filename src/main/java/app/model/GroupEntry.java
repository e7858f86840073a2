/*
 * Holds one room as AppHelper.parseGroupInfo fills it. The three-argument constructor sets the
 * group id, name and icon, and leaves role and id empty for the parser to set.
 */
package app.model;

/**
 * A room ("group_managements"): its group, name and icon. Only role "10" rooms are shown.
 */
public final class GroupEntry
{
  public String groupId = "";
  public String name = "";
  public String role = "";
  public String iconName = "";
  /**
   * The cloud's id of this entry, the suffix of update_group_management and delete_room.
   */
  public String id = "";

  public GroupEntry()
  {
  }

  public GroupEntry(final String pGroupId, final String pName, final String pIconName)
  {
    this.groupId = pGroupId;
    this.name = pName;
    this.iconName = pIconName;
  }
}
