package app.listener;

import android.view.View;

import app.settings.AppDataStore;

import org.fenbevio.wifiSmartLiving.SWUpdateActivity;

/**
 * Mode 0 closes the activity; any other mode may first save firmware versions, then closes it.
 */
public final class SoftwareUpdateClickListener implements View.OnClickListener
{
    public final SWUpdateActivity activity;
    public final int mode;

    public SoftwareUpdateClickListener( SWUpdateActivity activity, int mode )
    {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick( View view )
    {
        switch ( mode )
        {
            case 0:
            {
                activity.finish();
                break;
            }

            default:
            {
                // Versions are written to the store only once stepIndex has moved off 0, so
                // leaving before any step keeps the stored values.
                if ( activity.stepIndex != 0 )
                {
                    AppDataStore.getInstance().updateDeviceValues( activity.updateDevice.stm8Profile, activity.updateDevice.da16200Profile );
                }

                activity.finish();
            }
        }
    }
}
