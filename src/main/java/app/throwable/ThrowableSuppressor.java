/*
 * Attaches one throwable as suppressed to another after checking that both are non-null,
 * delegating to Throwable.addSuppressed on cause.
 */
package app.throwable;

import app.check.Checks;
import app.compat.ThrowableCompat;

public class ThrowableSuppressor extends ThrowableCompat
{
    @Override
    public final void addSuppressed( Throwable cause, Throwable exception )
    {
        Checks.checkNotNull( cause, "cause" );
        Checks.checkNotNull( exception, "exception" );
        cause.addSuppressed( exception );
    }
}
