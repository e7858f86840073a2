package app.listener;

import android.view.View;

import app.dialog.ImageChooserSheet;
import org.fenbevio.wifiSmartLiving.activities.RaumErstellenActivity;

/**
 * Mode 0 closes the activity; any other mode opens the image chooser.
 */
public final class RoomCreateClickListener implements View.OnClickListener
{
    public final RaumErstellenActivity activity;
    public final int mode;

    public RoomCreateClickListener( RaumErstellenActivity activity, int mode )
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
                // A chooser that still shows is left as it is.
                if ( activity.imageChooser != null && activity.imageChooser.isShowing() )
                {
                    break;
                }
                // Otherwise a new chooser is created and stored on the activity, replacing
                // any earlier one.
                ImageChooserSheet imageChooser = new ImageChooserSheet( activity, activity );
                activity.imageChooser = imageChooser;

                // The dirty flag guards only this new instance, not a chooser opened by an earlier
                // click.
                if ( !imageChooser.dirty )
                {
                    imageChooser.dirty = true;
                    imageChooser.show();
                }
            }
        }
    }
}
