package app.model;

/**
 * A group of the user ("groups"); the app keeps only how many there are.
 */
public final class Group
{
}
