package androidx.appcompat.widget;

/**
 * A pair of values, as AppHelper.parseMessageToken returns them: a = the message kind, b = the
 * token.
 */
public final class j_2
{
  public final Object a;
  public final Object b;

  public j_2(final Object pA, final Object pB)
  {
    a = pA;
    b = pB;
  }
}
