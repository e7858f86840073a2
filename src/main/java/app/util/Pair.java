/*
 * Immutable holder of two values of any types, read through public final fields.
 */
package app.util;

/**
 * Two values kept together.
 */
public final class Pair<A, B>
{
  public final A first;
  public final B second;

  public Pair(final A pFirst, final B pSecond)
  {
    first = pFirst;
    second = pSecond;
  }
}
