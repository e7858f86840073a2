/*
 * Holds three text fields of a groups entry; all of them start as null.
 */
package app.model;

/**
 * A group of the user ("groups"): its id, its owner and whether the user owns it.
 */
public final class Group
{
  public String groupPublicId;
  public String userPublicId;
  public String ownGroup;
}
