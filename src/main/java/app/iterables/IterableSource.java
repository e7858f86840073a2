/*
 * Interface for a source that supplies an Iterator over its values.
 */
package app.iterables;

import java.util.Iterator;

/**
 * A source of values of type T that can be walked with an iterator.
 */
public interface IterableSource<T>
{
  Iterator<T> iterator();
}
