/*
 * Holds an icon's file name and optional folder as final fields; which of the two meanings applies
 * depends only on whether path is set.
 */
package app.room.model;

/**
 * A room icon: a drawable named fileName, or, when path is set, the file fileName in that folder.
 */
public final class RoomImageInfo
{
  public final String fileName;
  public final String path;

  public RoomImageInfo(final String pFileName, final String pPath)
  {
    this.fileName = pFileName;
    this.path = pPath;
  }
}
