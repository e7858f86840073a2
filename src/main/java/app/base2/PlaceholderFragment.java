/*
 * Declares an empty subclass of PlaceholderBase that adds no members of its own.
 */
package app.base2;

public class PlaceholderFragment extends PlaceholderBase {
}
