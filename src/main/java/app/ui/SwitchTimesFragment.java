/*
 * Edits the switch times of one profile, the list that manager.timeSettings returns for profileId,
 * through a RecyclerView whose adapter points at that same list. updateList pads the list to at
 * least four entries before each redraw. onTimeSet and onTemperatureSelected both change the entry
 * at adapter.selectedPosition. A new time on an entry whose temperature is still 0xFF opens the
 * temperature dialog, and the list is sorted and saved once that temperature arrives. Otherwise
 * sortAndSave runs at once.
 */
package app.ui;

import app.room.ui.HeatingTimeAdapter;
import app.listener.IndexedClickListener;
import app.account.TemperatureDialog;
import app.schedule.SwitchTime;
import app.settings.SwitchTimeList;
import app.settings.RoomSettingsManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.fenbevio.cometwifidatabase.R;

import java.util.ArrayList;

public class SwitchTimesFragment extends Fragment implements TimePickerDialog.OnTimeSetListener, TemperatureDialog.TemperatureCallback {
    /**
     * Read from the "profilId" argument in onCreate, and 0 when no arguments were set.
     */
    public int profileId;

    public HeatingTimeAdapter adapter;
    public RoomSettingsManager manager;
    public AppCompatTextView addButton;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileId = getArguments().getInt("profilId");
        }
        manager = RoomSettingsManager.getInstance();
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wochentag_verwaltung, container, false);

        addButton = view.findViewById(R.id.neue_schaltzeit_text_view);
        addButton.setOnClickListener(new IndexedClickListener(14, this));

        adapter = new HeatingTimeAdapter(this);

        RecyclerView recyclerView = view.findViewById(R.id.schaltzeiten_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // This order matters because updateAddButtonVisibility reads adapter.itemCount, and
        // updateList is what sets it.
        updateList();
        updateAddButtonVisibility();

        return view;
    }


    @Override
    public final void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
        // The entry changed here is the one at the adapter's selectedPosition, and the picker's
        // result replaces its startTime.
        int position = adapter.selectedPosition;
        int totalMinutes = (hour * 60) + ((minute < 10) ? (minute * 10) : minute);
        int listPosition = totalMinutes / 10;

        boolean isDuplicate = false;

        // Any entry already holding the same slot rejects the time with a toast, and that includes
        // the selected entry itself.
        for (SwitchTime time : manager.timeSettings.getSwitchTime(profileId)) {
            if (time.startTime == listPosition) {
                isDuplicate = true;
                break;
            }
        }

        if (!isDuplicate) {
            SwitchTime item = manager.timeSettings.getSwitchTime(profileId).get(position);

            String time = "";

            // The time goes out as a string and is parsed back. For example, 7:05 becomes "07:05",
            // which is 425 minutes and, by integer division, slot 42, so startTime counts
            // ten-minute steps.
            time += (hour != 0xFF ? (hour < 10 ? "0" + String.valueOf(hour) :  String.valueOf(hour)) : "--") + ":";
            time += (minute < 10 ? "0" + String.valueOf(minute) :  String.valueOf(minute));

            String timeParts[] = time.split(":");

            int startMinutes = (Integer.parseInt(timeParts[0]) * 60) + Integer.parseInt(timeParts[1]);
            item.startTime = startMinutes / 10;

            updateList();

            // A temperature of 0xFF marks an entry that has none yet. The dialog asks for one, and
            // onTemperatureSelected then does the sort and save.
            if (manager.timeSettings.getSwitchTime(profileId).get(position).temperature == 0xFF) {
                TemperatureDialog temperatureDialog = new TemperatureDialog(requireContext(), this, manager.timeSettings.getSwitchTime(profileId).get(position).temperature);
                temperatureDialog.show();

            } else {
                sortAndSave();
            }

        } else {
            Toast.makeText(getContext(),
                    requireContext().getResources().getString(R.string.doppelte_uhrzeit),
                    Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public final void onTemperatureSelected(int temperatureHex) {
        int position = adapter.selectedPosition;

        // Only the first temperature for an entry leads to sortAndSave. Changing an existing
        // temperature takes the other branch, which calls neither sortAndSave nor setTimes.
        if (manager.timeSettings.getSwitchTime(profileId).get(position).temperature == 0xFF) {
            manager.timeSettings.getSwitchTime(profileId).get(position).temperature = temperatureHex;
            sortAndSave();

        } else {
            manager.timeSettings.getSwitchTime(profileId).get(position).temperature = temperatureHex;
        }

        updateList();
    }


    public final void updateList() {
        ArrayList<SwitchTime> timeList = manager.timeSettings.getSwitchTime(profileId);

        // Pads the list with new SwitchTime entries up to four. For example, two entries get new
        // ones at indexes 2 and 3. setTimes is called only when padding took place.
        if(timeList.size() < 4) {
            for(int i = timeList.size(); i < 4; i++) {
                SwitchTime item = new SwitchTime();
                timeList.add(i, item);
            }

            manager.timeSettings.setTimes(timeList, profileId);
        }

        adapter.heatingTimes = timeList;
        adapter.itemCount = timeList.size();
        adapter.notifyDataSetChanged();
    }


    public final void removeEntry(int position) {
        // A position past the end is ignored. A removal that leaves fewer than four entries is
        // padded back to four by updateList.
        if (position < manager.timeSettings.getSwitchTime(profileId).size()) {
            manager.timeSettings.getSwitchTime(profileId).remove(position);
        }

        updateList();
        updateAddButtonVisibility();
    }


    public final void updateAddButtonVisibility() {
        // The add button shows while the list has fewer than nine rows, and it is hidden from nine
        // on.
        if (adapter.itemCount < 9) {
            addButton.setVisibility(View.VISIBLE);

        } else {
            addButton.setVisibility(View.GONE);
        }
    }


    /**
     * Bubble sort by startTime, ascending and in place, then saved back. The strict comparison
     * keeps entries with equal slots in their existing order.
     */
    public final void sortAndSave() {
        SwitchTimeList times = manager.timeSettings;
        ArrayList<SwitchTime> timeList = times.getSwitchTime(profileId);

        if (timeList.size() > 0) {
            for (int i = 0; i < timeList.size(); i++) {
                for (int j = 0; j < timeList.size() - 1; j++) {
                    if (timeList.get(j).startTime > timeList.get(j + 1).startTime) {
                        SwitchTime timeListHelper = timeList.get(j);

                        timeList.set(j,  timeList.get(j + 1));
                        timeList.set(j + 1, timeListHelper);
                    }
                }
            }
        }

        // Runs even for an empty list, so the possibly reordered list is always stored back under
        // profileId.
        times.setTimes(timeList, profileId);
    }


    /**
     * The "profilId" key written here is the one onCreate reads.
     */
    public static SwitchTimesFragment newInstance(int profileId) {
        SwitchTimesFragment fragment = new SwitchTimesFragment();

        Bundle args = new Bundle();
        args.putInt("profilId", profileId);
        fragment.setArguments(args);

        return fragment;
    }
}
