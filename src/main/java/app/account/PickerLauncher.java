package app.account;

import android.content.Context;
import android.graphics.Color;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.ui.click.ClickHandlers;
import app.util.CalendarUtils;

import com.wdullaer.materialdatetimepicker.time.DefaultTimepointLimiter;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

import org.fenbevio.cometwifidatabase.R;

/**
 * Builds the date and time picker dialogs in the app colours and adds each one as a fragment
 * through the given FragmentManager.
 */
public final class PickerLauncher {
    public ClickHandlers.ActionListener dateSetListener;
    public final FragmentManager fragmentManager;
    public final TimePickerDialog.OnTimeSetListener timeSetListener;
    public final Context context;

    public PickerLauncher(TimePickerDialog.OnTimeSetListener onTimeSetListener, ClickHandlers.ActionListener dateSetListener, FragmentActivity context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.timeSetListener = onTimeSetListener;
        this.dateSetListener = dateSetListener;
    }

    /**
     * dateSetListener stays null with this constructor, so showDatePicker then hands null to the
     * dialog.
     */
    public PickerLauncher(TimePickerDialog.OnTimeSetListener timeSetListener, FragmentManager fragmentManager, Context context) {
        this.timeSetListener = timeSetListener;
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    public final void showDatePicker(final String title) {
        Calendar now = Calendar.getInstance();
        ClickHandlers.ActionListener dateSetListener = this.dateSetListener;
        int dialog_layout = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        ClickHandlers dialog2 = new ClickHandlers();
        Calendar calendar = Calendar.getInstance(dialog2.q0());
        calendar.set(Calendar.YEAR, dialog_layout);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        dialog2.n0 = dateSetListener;
        Calendar calendar2 = (Calendar) calendar.clone();
        CalendarUtils.clearTime(calendar2);
        dialog2.m0 = calendar2;
        dialog2.P0 = null;
        // The same time zone goes to the selected date and to the three static members of
        // ClickHandlers, so every ClickHandlers instance sees the change.
        TimeZone timeZone = calendar2.getTimeZone();
        dialog2.Q0 = timeZone;
        dialog2.m0.setTimeZone(timeZone);
        ClickHandlers.a1.setTimeZone(timeZone);
        ClickHandlers.b1.setTimeZone(timeZone);
        ClickHandlers.c1.setTimeZone(timeZone);
        dialog2.O0 = ClickHandlers.DatePickerVersion.VERSION_2;
        // Color.argb with 255 forces full opacity whatever alpha the resource has, e.g. 0x80FF0000
        // becomes 0xFFFF0000.
        int color = this.context.getResources().getColor(R.color.hintergrund_comet_wifi, null);
        dialog2.D0 = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
        int color2 = this.context.getResources().getColor(R.color.schriftfarbe_comet_wifi, null);
        dialog2.K0 = Color.argb(255, Color.red(color2), Color.green(color2), Color.blue(color2));
        int color3 = this.context.getResources().getColor(R.color.schriftfarbe_comet_wifi, null);
        dialog2.N0 = Color.argb(255, Color.red(color3), Color.green(color3), Color.blue(color3));
        dialog2.z0 = title;
        dialog2.B0 = true;
        dialog2.C0 = true;
        // add the dialog as a fragment and commit the transaction
        dialog2.j0_3 = false;
        dialog2.k0 = true;
        BackStackRecord transaction = new BackStackRecord(this.fragmentManager);
        transaction.d(0, dialog2, "datePicker", 1);
        transaction.c();
    }

    /**
     * offset is the minute step and must be positive; with zero or a negative step, minute never
     * reaches 60 and the loop does not end.
     */
    public final void showTimePicker(int offset, final String title) {
        TimePickerDialog.OnTimeSetListener onTimeSetListener = this.timeSetListener;
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.m0 = onTimeSetListener;
        dialog.F0 = new Timepoint(0, 0, 0);
        dialog.G0 = true;
        dialog.c1 = false;
        dialog.H0 = "";
        dialog.I0 = false;
        dialog.J0 = false;
        dialog.K0 = true;
        dialog.M0 = false;
        dialog.N0 = false;
        dialog.O0 = true;
        dialog.P0 = R.string.mdtp_ok;
        dialog.S0 = R.string.mdtp_cancel;
        dialog.V0 = TimePickerDialog.Version.VERSION_2;
        dialog.z0 = null;
        int color = this.context.getResources().getColor(R.color.hintergrund_comet_wifi, null);
        dialog.L0 = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
        int color2 = this.context.getResources().getColor(R.color.schriftfarbe_comet_wifi, null);
        dialog.R0 = Color.argb(255, Color.red(color2), Color.green(color2), Color.blue(color2));
        int color3 = this.context.getResources().getColor(R.color.schriftfarbe_comet_wifi, null);
        dialog.U0 = Color.argb(255, Color.red(color3), Color.green(color3), Color.blue(color3));
        dialog.H0 = title;
        dialog.I0 = true;
        dialog.J0 = true;
        // one selectable time per step of "offset" minutes
        List<Timepoint> timepoints = new ArrayList<>();
        // Each hour restarts at :00, so steps never cross an hour. Offset 15 gives 96 times
        // (00:00, 00:15 … 23:45); offset 7 gives 0, 7 … 56, which is 9 per hour and 216 in all.
        for (int hour = 0; hour < 24; hour++) {
            for (int minute = 0; minute < 60; minute += offset) {
                // This loop runs once per minute value, so every time has second 0.
                for (int second = 0; second < 60; second += 60) {
                    timepoints.add(new Timepoint(hour, minute, second));
                }
            }
        }
        DefaultTimepointLimiter limiter = dialog.W0;
        limiter.d.addAll(Arrays.asList(timepoints.toArray(new Timepoint[timepoints.size()])));
        // selectable times without the disabled ones
        TreeSet<Timepoint> exclusiveTimes = new TreeSet<>(limiter.d);
        exclusiveTimes.removeAll(limiter.e);
        limiter.f = exclusiveTimes;
        // add the dialog as a fragment and commit the transaction
        dialog.j0_3 = false;
        dialog.k0 = true;
        BackStackRecord transaction = new BackStackRecord(this.fragmentManager);
        transaction.d(0, dialog, "timePicker", 1);
        transaction.c();
    }
}
