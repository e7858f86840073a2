/*
 * Exposes one immutable empty map; any put on it throws UnsupportedOperationException.
 */
package app.util2;

import java.util.Collections;
import java.util.Map;

/**
 * The one shared empty map, which cannot be changed.
 */
public final class EmptyMapHolder
{
  public static final Map<Object, Object> EMPTY = Collections.emptyMap();
}
