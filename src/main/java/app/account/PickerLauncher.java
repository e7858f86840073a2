/*
 * Opens date and time pickers from the material date/time picker library as fragments, styled with
 * the app's colours and a dark theme. The listeners given to a constructor receive the picked
 * values. The context supplies the colour resources, and the fragment manager hosts the dialogs
 * under the tags "datePicker" and "timePicker".
 */
package app.account;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.fenbevio.cometwifidatabase.R;

public final class PickerLauncher {
    /**
     * Only the four-argument constructor sets this; the three-argument one leaves it null, and
     * that null is what showDatePicker then passes on.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener;
    public final FragmentManager fragmentManager;
    public final TimePickerDialog.OnTimeSetListener timeSetListener;
    public final Context context;

    public PickerLauncher(TimePickerDialog.OnTimeSetListener timeSetListener, DatePickerDialog.OnDateSetListener dateSetListener, FragmentActivity context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.timeSetListener = timeSetListener;
        this.dateSetListener = dateSetListener;
    }

    public PickerLauncher(TimePickerDialog.OnTimeSetListener timeSetListener, FragmentManager fragmentManager, Context context) {
        this.timeSetListener = timeSetListener;
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    /**
     * Opens on today's date from the device calendar; Calendar.MONTH is passed unchanged, so
     * January arrives as 0.
     */
    public final void showDatePicker(final String title) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener dateSetListener = this.dateSetListener;
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = DatePickerDialog.newInstance(dateSetListener, year, month, dayOfMonth);
        // The colours are used as the resources define them, alpha included.
        int color = this.context.getResources().getColor(R.color.hintergrund_comet_wifi, null);
        dialog.setAccentColor(color);
        // OK and cancel both take the text colour, while the accent takes the background colour.
        int color2 = this.context.getResources().getColor(R.color.schriftfarbe_comet_wifi, null);
        dialog.setOkColor(color2);
        int color3 = this.context.getResources().getColor(R.color.schriftfarbe_comet_wifi, null);
        dialog.setCancelColor(color3);
        dialog.setTitle(title);
        dialog.setThemeDark(true);
        // add the dialog as a fragment and commit the transaction
        dialog.show(this.fragmentManager, "datePicker");
    }

    /**
     * Opens a 24-hour picker starting at 00:00:00 that allows only times whose minutes are
     * multiples of offset. offset must be above zero, because the minute loop advances only by it.
     */
    public final void showTimePicker(int offset, final String title) {
        TimePickerDialog.OnTimeSetListener onTimeSetListener = this.timeSetListener;
        // The final true selects 24-hour mode; hour, minute and second all start at 0.
        TimePickerDialog dialog = TimePickerDialog.newInstance(onTimeSetListener, 0, 0, 0, true);
        int color = this.context.getResources().getColor(R.color.hintergrund_comet_wifi, null);
        dialog.setAccentColor(color);
        int color2 = this.context.getResources().getColor(R.color.schriftfarbe_comet_wifi, null);
        dialog.setOkColor(color2);
        int color3 = this.context.getResources().getColor(R.color.schriftfarbe_comet_wifi, null);
        dialog.setCancelColor(color3);
        dialog.setTitle(title);
        dialog.setThemeDark(true);
        // one selectable time per step of "offset" minutes
        List<Timepoint> timepoints = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            // Minutes run 0, offset, 2×offset while below 60. With offset 15 that gives 4 times
            // per hour and 96 in a day; with 25 it gives only 0, 25 and 50.
            for (int minute = 0; minute < 60; minute += offset) {
                // This loop makes one pass per minute value, so every selectable time has 0
                // seconds.
                for (int second = 0; second < 60; second += 60) {
                    timepoints.add(new Timepoint(hour, minute, second));
                }
            }
        }
        // Times not in this array cannot be chosen in the dialog.
        dialog.setSelectableTimes(timepoints.toArray(new Timepoint[timepoints.size()]));
        // add the dialog as a fragment and commit the transaction
        dialog.show(this.fragmentManager, "timePicker");
    }
}
