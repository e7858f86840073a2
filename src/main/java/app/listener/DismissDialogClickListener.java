/*
 * Dialog button handler that dismisses the dialog whichever button was pressed; buttonType is
 * ignored.
 */
package app.listener;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick( DialogInterface dialogInterface, int buttonType )
    {
        dialogInterface.dismiss();
    }
}
