/*
 * Makes the activity's delayedView visible when run, and both mode branches do exactly the same
 * thing.
 */
package app.listener;

import android.view.View;

import org.fenbevio.wifiSmartLiving.activities.NeuesThermostatEinlernenActivity;

public final class ShowViewRunnable implements Runnable
{
    public final NeuesThermostatEinlernenActivity activity;
    public final int mode;

    public ShowViewRunnable( NeuesThermostatEinlernenActivity activity, int mode )
    {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // Any mode, 0 or otherwise, sets VISIBLE, and running it again on a view that is already
        // visible changes nothing.
        switch ( mode )
        {
            case 0:
            {
                activity.delayedView.setVisibility( View.VISIBLE );

                break;
            }

            default:
            {
                activity.delayedView.setVisibility( View.VISIBLE );
            }
        }
    }
}
