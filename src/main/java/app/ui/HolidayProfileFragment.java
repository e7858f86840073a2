package app.ui;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import app.account.LoadingDialog;
import app.account.RoomSettingValues;
import app.account.PickerLauncher;
import app.account.TemperatureDialog;
import app.callback.ConfirmCallback;
import app.callback.ConnectionListener;
import app.model.RoomProfile;
import app.settings.HeatingSettings;
import app.settings.RoomSettingsManager;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.fenbevio.cometwifidatabase.R;

/**
 * Edits the holiday profile held in manager.holiday and sends it as the "A7" command. Date, time and
 * temperature edits only change manager.holiday and redraw the screen. Nothing is sent until the
 * send button passes the date check.
 */
public class HolidayProfileFragment extends Fragment implements TemperatureDialog.TemperatureCallback, View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, ConnectionListener, ConfirmCallback {
    public RoomSettingsManager manager;
    public PickerLauncher dateTimePicker;
    public LoadingDialog notifier;
    public TextView startDateView, endDateView, startTimeView, endTimeView, temperatureView;
    public boolean editingStart = false;


    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        manager = RoomSettingsManager.getInstance();

        // Registers for manager.mqttManager messages, which onMessage here ignores.
        manager.mqttManager.setListener(this);
    }


    @Override
    public final void onDetach() {
        super.onDetach();

        // Registered again by the next onAttach.
        if (manager.mqttManager.session.listener == this) {
            manager.mqttManager.setListener(null);
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dateTimePicker = new PickerLauncher(this, this, getActivity(), getChildFragmentManager());
        notifier = new LoadingDialog(getActivity());

        manager = RoomSettingsManager.getInstance();
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_urlaub, container, false);

        startDateView = view.findViewById(R.id.start_datum_urlaub_text_view);
        startDateView.setOnClickListener(this);

        startTimeView = view.findViewById(R.id.start_uhrzeit_urlaub_text_view);
        startTimeView.setOnClickListener(this);

        endDateView = view.findViewById(R.id.ende_datum_urlaub_text_view);
        endDateView.setOnClickListener(this);

        endTimeView = view.findViewById(R.id.ende_uhrzeit_urlaub_text_view);
        endTimeView.setOnClickListener(this);

        temperatureView = view.findViewById(R.id.urlaubsprofil_temperatur_text_view);
        temperatureView.setOnClickListener(this);

        RelativeLayout sendButton = view.findViewById(R.id.sende_urlaubsprofil_relative_layout);
        sendButton.setOnClickListener(this);

        return view;
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Redraws from manager.holiday every time, so values changed elsewhere appear.
        updateViews();
    }


    @Override
    public final void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
        // onClick sets editingStart before the picker opens, and it decides which hour receives
        // the result. The minute is not stored.
        if(editingStart) {
            manager.holiday.startHour = hour;

        } else {
            manager.holiday.endHour = hour;
        }

        updateViews();
    }


    @Override
    public final void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Like onTimeSet, editingStart decides which date receives the result. The month comes
        // zero-based from the picker. The year is kept as its last two digits, as a stored A7
        // value holds it, so that the date check on sending compares like with like.
        if(editingStart) {
            manager.holiday.startDay = dayOfMonth;
            manager.holiday.startMonth = monthOfYear + 1;
            manager.holiday.startYear = year % 100;

        } else {
            manager.holiday.endDay = dayOfMonth;
            manager.holiday.endMonth = monthOfYear + 1;
            manager.holiday.endYear = year % 100;
        }

        updateViews();
    }


    @Override
    public final void onTemperatureSelected(int temperature) {
        manager.holiday.temperature = temperature;
        updateViews();
    }


    @Override
    public final void onConfirm() {
        // The local profile is cleared first. Then the "A7" broadcast goes out and the room's
        // profile value becomes "#". Last, the same "#" is put to the server with the room's group
        // and profile ids.
        manager.holiday.reset();
        updateViews();

        manager.broadcastValue("A7", "FFFFFFFFFFFFFFFFFF");

        int position = manager.indexOfRoom("A7");
        // A room without a holiday entry has nothing to reset on the server.
        if (position == -1) {
            return;
        }
        RoomProfile device = manager.rooms.get(position);
        device.profileData = "#";

        JSONObject object = new JSONObject();
        try {
            object.put("group_id", device.groupId);
            object.put("profile_value", "#");
            object.put("profile_id", device.profileId);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }

        manager.httpClient.putResource("https://accounts-v5.example/update_room_profile", device.id, object);
    }


    @Override
    public final void onMessage(String address, String message) { }


    public final void updateViews() {
        HeatingSettings clock = manager.holiday;

        // Day and month go through RoomSettingValues.formatDatePart. A year of 0xFF shows "----". A year
        // that is not four digits long gets "20" in front, so 24 shows as 2024 while 2024 stays as
        // it is.
        String startDate = RoomSettingValues.formatDatePart(clock.startDay) + RoomSettingValues.formatDatePart(clock.startMonth) + (clock.startYear != 0xFF ?
                (String.valueOf(clock.startYear).length() != 4 ? "20" + String.valueOf(clock.startYear) : String.valueOf(clock.startYear)) : "----");
        startDateView.setText(startDate);

        String endDate = RoomSettingValues.formatDatePart(clock.endDay) + RoomSettingValues.formatDatePart(clock.endMonth) + (clock.endYear != 0xFF ?
                (String.valueOf(clock.endYear).length() != 4 ? "20" + String.valueOf(clock.endYear) : String.valueOf(clock.endYear)) : "----");
        endDateView.setText(endDate);

        startTimeView.setText(new RoomSettingValues(clock.startHour).timeText());
        endTimeView.setText(new RoomSettingValues(clock.endHour).timeText());

        Context context = getContext();
        // The temperature is kept in half degrees, so 41 shows "20.5 °C". Below 8 °C the min
        // string is shown, and above 28 °C the max string.
        double temperature = clock.temperature / 2D;
        String temp = temperature < 8 ? context.getResources().getString(R.string.min) :
                (temperature > 28 ? context.getResources().getString(R.string.max) :  temperature + " °C");
        temperatureView.setText(temp);
    }


    @Override
    public final void onClick(View view) {
        if(view.getId() == R.id.start_datum_urlaub_text_view) {
            // Set before each picker opens, so that onDateSet/onTimeSet write the start or the end.
            editingStart = true;
            dateTimePicker.showDatePicker(getResources().getString(R.string.urlaub_beginn));

        } else if(view.getId() == R.id.start_uhrzeit_urlaub_text_view) {
            editingStart = true;
            dateTimePicker.showTimePicker(60, getResources().getString(R.string.uhrzeit));

        } else if(view.getId() == R.id.ende_datum_urlaub_text_view) {
            editingStart = false;
            dateTimePicker.showDatePicker(getResources().getString(R.string.urlaub_ende));

        } else if(view.getId() == R.id.ende_uhrzeit_urlaub_text_view) {
            editingStart = false;
            dateTimePicker.showTimePicker(60, getResources().getString(R.string.uhrzeit));

        } else if(view.getId() == R.id.urlaubsprofil_temperatur_text_view) {
            TemperatureDialog temperatureDialog = new TemperatureDialog(requireContext(), this, manager.holiday.temperature);
            temperatureDialog.show();

        } else if(view.getId() == R.id.sende_urlaubsprofil_relative_layout) {
            boolean startAfterEnd = false;

            // startAfterEnd ends up true exactly when the start date lies after the end date, comparing
            // year, then month, then day. Hours are not compared. For example, start 10.05 and end
            // 03.05 in the same year sets the flag and shows the rejection toast.
            if(manager.holiday.startYear >= manager.holiday.endYear) {
                if(manager.holiday.startYear > manager.holiday.endYear) {
                    startAfterEnd = true;

                } else {
                    if(manager.holiday.startMonth >= manager.holiday.endMonth) {
                        if(manager.holiday.startMonth > manager.holiday.endMonth) {
                            startAfterEnd = true;

                        } else {
                            if(manager.holiday.startDay >= manager.holiday.endDay) {
                                // Equal start and end dates stop here with their own message,
                                // whatever the hours.
                                if(manager.holiday.startDay == manager.holiday.endDay) {
                                    Toast.makeText(getContext(),
                                            getResources().getString(R.string.start_enddatum_identisch),
                                            Toast.LENGTH_LONG).show();
                                    return;

                                } else {
                                    startAfterEnd = true;
                                }
                            }
                        }
                    }
                }
            }

            // A false flag means the start date comes before the end date, and only then is the
            // profile sent.
            if(!startAfterEnd) {
                notifier.showLoading(requireContext().getResources().getString(R.string.urlaubsprofil_wird_gesendet));
                manager.sendCommand("A7");

                Handler handler = new Handler();
                // The posted runnable runs 1000 ms after sendCommand returns.
                handler.postDelayed(() -> notifier.dismissSafely(), 1000);

            } else {
                Toast.makeText(getContext(),
                        getResources().getString(R.string.urlaub_valide_toast),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
