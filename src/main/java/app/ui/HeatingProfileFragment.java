/*
 * Lets the user pick one of three weekly heating layouts, edit switch times in per-day tabs, and
 * send the result. The mode lives in timeSettings.mode on the shared RoomSettingsManager. The
 * three mode buttons write it and call resetAndRefresh, which rebuilds the tabs and highlights the
 * matching button. The send control writes each room's profileData and uploads it per room with
 * putResource, then passes seven encoded day profiles to updatePendingProfiles on a worker thread.
 * onAttach must supply controller, and onCreate must build dayAdapter and notifier, before
 * onCreateView runs, because the view setup reads all three.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.fenbevio.cometwifidatabase.R;

import app.account.LoadingDialog;
import app.util.HexUtils;
import app.callback.ProfileListener;
import app.model.RoomProfile;
import app.room.ui.FragmentTabsAdapter;
import app.schedule.ScheduleEncoder;
import app.settings.RoomSettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registered as the click listener for the three mode buttons and the send control; onClick tells
 * them apart by view id.
 */
public class HeatingProfileFragment extends Fragment implements View.OnClickListener, ProfileListener {
    /**
     * Singleton fetched in onAttach; this fragment reads and writes its timeSettings, rooms and
     * httpClient.
     */
    public RoomSettingsManager controller;
    /**
     * Holds the day tabs; its fragments and titles lists are emptied and refilled on every mode
     * change.
     */
    public FragmentTabsAdapter dayAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * refreshDayTabs gives the selected mode's button the abgerundete_ecken_wifi background and
     * the other two abgerundete_ecken_weiss.
     */
    public Button wochenButton;
    public Button wochenendeButton;
    public Button individualButton;
    /**
     * Loading dialog, shown when sending starts.
     */
    public LoadingDialog notifier;

    /**
     * Wires listeners and builds the first tab set; onClick handles every control found here, so
     * each one needs setOnClickListener(this).
     */
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
                             final Bundle savedInstanceState) {
        final View rootView =
                layoutInflater.inflate(R.layout.fragment_heizprofil_verwaltung, viewGroup, false);

        // Getting the UI elements
        wochenButton = rootView.findViewById(R.id.woche_button);
        wochenButton.setOnClickListener(this);
        wochenendeButton = rootView.findViewById(R.id.wochenende_button);
        wochenendeButton.setOnClickListener(this);
        individualButton = rootView.findViewById(R.id.indi_button);
        individualButton.setOnClickListener(this);
        // tabLayout and viewPager must be found before resetAndRefresh, since refreshDayTabs sets
        // the tab visibility and the pager adapter.
        tabLayout = rootView.findViewById(R.id.heizprofil_verwalten_tab_layout);
        viewPager = rootView.findViewById(R.id.heizprofil_verwalten_view_pager);

        // Creating the fragments to be shown in tabs
        resetAndRefresh();

        // Setting up the tab layout
        tabLayout.setTabTextColors(
                getResources().getColor(R.color.schriftfarbe_comet_wifi, null),
                getResources().getColor(R.color.tuerkies, null));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.tuerkies, null));
        // Linking happens after refreshDayTabs has set the adapter, so the tab strip is built from
        // the adapter already in place.
        tabLayout.setupWithViewPager(viewPager);

        // setup "sende heizprofil" button
        AppCompatTextView sendeHeizprofilButton =
                rootView.findViewById(R.id.sende_heizprofil_relative_layout);
        sendeHeizprofilButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * Both lists are cleared together, so fragments and titles stay index-aligned and the previous
     * mode's tabs are dropped before the new set is added; a switch from mode 3 to mode 2 shows
     * only the two new tabs.
     */
    public void resetAndRefresh() {
        dayAdapter.fragments.clear();
        dayAdapter.titles.clear();
        refreshDayTabs();
    }

    /**
     * Builds the tabs for the current mode. Mode 1 gives a single Monday tab with the tab strip
     * hidden. Mode 2 gives a weekday tab (index 0) and a weekend tab (index 5). Mode 3 gives seven
     * tabs with indexes 0 to 6. Any other nonzero mode adds no tabs and leaves the button
     * backgrounds unchanged, though the pager still gets the adapter.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void refreshDayTabs() {
        // Mode 0 means nothing has been chosen yet. It is written back to the shared timeSettings
        // as 1, so the send path also sees mode 1 afterwards.
        if (controller.timeSettings.mode == 0) {
            // no option was selected yet! Select "Woche"
            controller.timeSettings.mode = 1;
        }
        // Creating the fragments to be shown in tabs
        if (controller.timeSettings.mode == 1) {
            // a fragment needs to be set: fill the tabs appropriately
            tabLayout.setVisibility(View.GONE);
            // Index 0 is the day whose switch times mode 1 sends for all seven days.
            dayAdapter.addFragment(SwitchTimesFragment.newInstance(0),
                    getResources().getString(R.string.MO));
            // Every branch sets all three backgrounds, so the highlight follows the mode even on
            // the first build from onCreateView.
            wochenButton
                    .setBackground(getResources().getDrawable(R.drawable.abgerundete_ecken_wifi, null));
            wochenendeButton
                    .setBackground(getResources()
                            .getDrawable(R.drawable.abgerundete_ecken_weiss, null));
            individualButton
                    .setBackground(getResources()
                            .getDrawable(R.drawable.abgerundete_ecken_weiss, null));
        } else if (controller.timeSettings.mode == 2) {
            // a fragment needs to be set: fill the tabs appropriately
            tabLayout.setVisibility(View.VISIBLE);
            dayAdapter.addFragment(SwitchTimesFragment.newInstance(0),
                    getResources().getString(R.string.montag_bis_freitag_ueberschrift_text));
            // Index 5 matches the getSwitchTime(5) that the send path uses for days 5 and 6 in
            // mode 2.
            dayAdapter.addFragment(SwitchTimesFragment.newInstance(5),
                    getResources().getString(R.string.samstag_und_sonntag_ueberschrift_text));
            wochenButton
                    .setBackground(getResources().getDrawable(R.drawable.abgerundete_ecken_weiss, null));
            wochenendeButton
                    .setBackground(getResources()
                            .getDrawable(R.drawable.abgerundete_ecken_wifi, null));
            individualButton
                    .setBackground(getResources()
                            .getDrawable(R.drawable.abgerundete_ecken_weiss, null));
        } else if (controller.timeSettings.mode == 3) {
            // a fragment needs to be set: fill the tabs appropriately
            tabLayout.setVisibility(View.VISIBLE);
            // Each tab index equals the day number the send path passes to getSwitchTime in mode
            // 3, from 0 for MO to 6 for SO.
            dayAdapter.addFragment(SwitchTimesFragment.newInstance(0),
                    getResources().getString(R.string.MO));
            dayAdapter.addFragment(SwitchTimesFragment.newInstance(1),
                    getResources().getString(R.string.DI));
            dayAdapter.addFragment(SwitchTimesFragment.newInstance(2),
                    getResources().getString(R.string.MI));
            dayAdapter.addFragment(SwitchTimesFragment.newInstance(3),
                    getResources().getString(R.string.DO));
            dayAdapter.addFragment(SwitchTimesFragment.newInstance(4),
                    getResources().getString(R.string.FR));
            dayAdapter.addFragment(SwitchTimesFragment.newInstance(5),
                    getResources().getString(R.string.SA));
            dayAdapter.addFragment(SwitchTimesFragment.newInstance(6),
                    getResources().getString(R.string.SO));
            wochenButton
                    .setBackground(getResources()
                            .getDrawable(R.drawable.abgerundete_ecken_weiss, null));
            wochenendeButton
                    .setBackground(getResources()
                            .getDrawable(R.drawable.abgerundete_ecken_weiss, null));
            individualButton
                    .setBackground(getResources()
                            .getDrawable(R.drawable.abgerundete_ecken_wifi, null));
        }
        // The adapter is set again after each rebuild so the pager shows the new tab set.
        viewPager.setAdapter(dayAdapter);
    }

    /**
     * Mode buttons only change timeSettings.mode and rebuild the tabs; nothing is uploaded until
     * the send control is clicked.
     */
    @Override
    public void onClick(View view) {
        // Ids are compared in order, and an id matching none of the four branches does nothing.
        if (view.getId() == R.id.woche_button) {
            controller.timeSettings.mode = 1;
            resetAndRefresh();
        } else if (view.getId() == R.id.wochenende_button) {
            controller.timeSettings.mode = 2;
            resetAndRefresh();
        } else if (view.getId() == R.id.indi_button) {
            controller.timeSettings.mode = 3;
            resetAndRefresh();
        } else if (view.getId() == R.id.sende_heizprofil_relative_layout) {
            // The dialog is shown before any upload or background work starts.
            notifier.showLoading(getResources().getString(R.string.sende_heizprofil));

            // Set before the uploads and the background update, so the controller already holds
            // this fragment as profileListener when they begin.
            controller.profileListener = this;

            // Each branch first uploads one RoomProfile per room key from "A8" to "AE", taken in day
            // order 0 to 6. It then hands seven encoded day profiles to updatePendingProfiles.
            switch (controller.timeSettings.mode) {
                // Mode 1: only A8 carries a schedule, built from the Monday times; A9 to AE get
                // "#". All seven day profiles are encoded from getSwitchTime(0) with day numbers 0
                // to 6.
                case 1: {
                    final List<String> profiles = new ArrayList<>();

                    // indexOfRoom returns -1 for an absent key, so rooms the controller does not
                    // hold are skipped; it is called a second time to fetch the index.
                    if (controller.indexOfRoom("A8") != -1) {
                        RoomProfile room = controller.rooms.get(controller.indexOfRoom("A8"));
                        // TextUtils.isEmpty is true for both null and "", so either result from
                        // encode is replaced by "#" before upload.
                        if (TextUtils.isEmpty(new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 0).encode())) {
                            // dummy profile
                            room.profileData = "#";
                        } else {
                            room.profileData = new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 0).encode();
                        }
                        // profileData is set on the RoomProfile inside controller.rooms, so the
                        // shared list keeps the new value. roomProfileToJson runs after that
                        // assignment, so the request body carries it.
                        controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    // Each remaining key follows the same lookup-then-upload pattern with the
                    // fixed "#" value.
                    if (controller.indexOfRoom("A9") != -1) {
                        RoomProfile room = controller.rooms.get(controller.indexOfRoom("A9"));
                        room.profileData = "#";
                        controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("AA") != -1) {
                        RoomProfile room = controller.rooms.get(controller.indexOfRoom("AA"));
                        room.profileData = "#";
                        controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("AB") != -1) {
                        RoomProfile room = controller.rooms.get(controller.indexOfRoom("AB"));
                        room.profileData = "#";
                        controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("AC") != -1) {
                        RoomProfile room = controller.rooms.get(controller.indexOfRoom("AC"));
                        room.profileData = "#";
                        controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("AD") != -1) {
                        RoomProfile room = controller.rooms.get(controller.indexOfRoom("AD"));
                        room.profileData = "#";
                        controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("AE") != -1) {
                        RoomProfile room = controller.rooms.get(controller.indexOfRoom("AE"));
                        room.profileData = "#";
                        controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }

                    // every day uses the Monday switch times
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 0).encode());
                    // Only the second argument changes: for example, entry 3 encodes the Monday
                    // switch times with day number 3.
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 1).encode());
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 2).encode());
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 3).encode());
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 4).encode());
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 5).encode());
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 6).encode());
                    if (profiles.size() == 7) {
                        // A new single-thread executor per send runs updatePendingProfiles off the
                        // UI thread, so the click handler returns without waiting for it.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        // The Handler is bound to the main looper, which gives the worker a way to
                        // post work back to the UI thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        // profiles is not changed after this submission, so the worker reads all
                        // seven entries in day order.
                        executor.execute(() -> {
                            controller.updatePendingProfiles(profiles, handler);
                        });
                        // shutdown still lets the submitted task run but accepts no more tasks, so
                        // the executor's thread ends once the update returns.
                        executor.shutdown();
                    }
                    break;
                }
                // Mode 2: A8 gets the Monday schedule as day 0, AD and AE get the Saturday
                // schedule as days 5 and 6, and A9 to AC get "#". Unlike in mode 1, A8's value is
                // stored exactly as encode returns it, with no "#" replacement.
                case 2: {
                    final List<String> profiles = new ArrayList<>();

                    if (controller.indexOfRoom("A8") != -1) {
                    RoomProfile room = controller.rooms.get(controller.indexOfRoom("A8"));
                    // In this mode A8 carries the weekday schedule, encoded for day 0.
                    room.profileData = new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 0).encode();
                    controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("A9") != -1) {
                    RoomProfile room = controller.rooms.get(controller.indexOfRoom("A9"));
                    room.profileData = "#";
                    controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("AA") != -1) {
                    RoomProfile room = controller.rooms.get(controller.indexOfRoom("AA"));
                    room.profileData = "#";
                    controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("AB") != -1) {
                    RoomProfile room = controller.rooms.get(controller.indexOfRoom("AB"));
                    room.profileData = "#";
                    controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("AC") != -1) {
                    RoomProfile room = controller.rooms.get(controller.indexOfRoom("AC"));
                    room.profileData = "#";
                    controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("AD") != -1) {
                    RoomProfile room = controller.rooms.get(controller.indexOfRoom("AD"));
                    // AD and AE share getSwitchTime(5) but pass different day numbers to the
                    // encoder: 5 here and 6 for AE.
                    room.profileData = new ScheduleEncoder(controller.timeSettings.getSwitchTime(5), 5).encode();
                    controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("AE") != -1) {
                    RoomProfile room = controller.rooms.get(controller.indexOfRoom("AE"));
                    room.profileData = new ScheduleEncoder(controller.timeSettings.getSwitchTime(5), 6).encode();
                    controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }

                    // days 0 to 4 use the Monday switch times
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 0).encode());
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 1).encode());
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 2).encode());
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 3).encode());
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 4).encode());

                    // days 5 and 6 use the Saturday switch times
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(5), 5).encode());
                    // List order is day order: indexes 0 to 4 hold the Monday times with days 0 to
                    // 4, and indexes 5 and 6 hold the Saturday times with days 5 and 6.
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(5), 6).encode());
                    if (profiles.size() == 7) {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Handler handler = new Handler(Looper.getMainLooper());
                        executor.execute(() -> {
                            controller.updatePendingProfiles(profiles, handler);
                        });
                        executor.shutdown();
                    }
                    break;
                }
                // Mode 3: each key from A8 to AE gets its own day's times, from A8 as day 0 to AE
                // as day 6. The seven day profiles use the same pairs, so index n of the list is
                // getSwitchTime(n) encoded for day n.
                case 3: {
                    final List<String> profiles = new ArrayList<>();

                    if (controller.indexOfRoom("A8") != -1) {
                    RoomProfile room = controller.rooms.get(controller.indexOfRoom("A8"));
                    room.profileData = new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 0).encode();
                    controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("A9") != -1) {
                    RoomProfile room = controller.rooms.get(controller.indexOfRoom("A9"));
                    // A9 is day 1 here, read from getSwitchTime(1), the same index as the tab
                    // built with newInstance(1).
                    room.profileData = new ScheduleEncoder(controller.timeSettings.getSwitchTime(1), 1).encode();
                    controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("AA") != -1) {
                    RoomProfile room = controller.rooms.get(controller.indexOfRoom("AA"));
                    room.profileData = new ScheduleEncoder(controller.timeSettings.getSwitchTime(2), 2).encode();
                    controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("AB") != -1) {
                    RoomProfile room = controller.rooms.get(controller.indexOfRoom("AB"));
                    room.profileData = new ScheduleEncoder(controller.timeSettings.getSwitchTime(3), 3).encode();
                    controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("AC") != -1) {
                    RoomProfile room = controller.rooms.get(controller.indexOfRoom("AC"));
                    room.profileData = new ScheduleEncoder(controller.timeSettings.getSwitchTime(4), 4).encode();
                    controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("AD") != -1) {
                    RoomProfile room = controller.rooms.get(controller.indexOfRoom("AD"));
                    room.profileData = new ScheduleEncoder(controller.timeSettings.getSwitchTime(5), 5).encode();
                    controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }
                    if (controller.indexOfRoom("AE") != -1) {
                    RoomProfile room = controller.rooms.get(controller.indexOfRoom("AE"));
                    room.profileData = new ScheduleEncoder(controller.timeSettings.getSwitchTime(6), 6).encode();
                    controller.httpClient.putResource("https://accounts-v5.heating-cloud.example/update_room_profile", room.id, HexUtils.roomProfileToJson(room));
                    }

                    // day 0
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(0), 0).encode());
                    // day 1
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(1), 1).encode());
                    // day 2
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(2), 2).encode());
                    // day 3
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(3), 3).encode());
                    // day 4
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(4), 4).encode());
                    // day 5
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(5), 5).encode());
                    // day 6
                    profiles.add(new ScheduleEncoder(controller.timeSettings.getSwitchTime(6), 6).encode());
                    if (profiles.size() == 7) {
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Handler handler = new Handler(Looper.getMainLooper());
                        executor.execute(() -> {
                            controller.updatePendingProfiles(profiles, handler);
                        });
                        executor.shutdown();
                    }
                    break;
                }
            }
        }

    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The controller is a singleton, so every instance of this fragment reads and changes the
        // same timeSettings and rooms. It is fetched here so it exists before onCreate and
        // onCreateView use it.
        controller = RoomSettingsManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager ties the tab fragments to this fragment rather than to the
        // activity.
        dayAdapter = new FragmentTabsAdapter(getChildFragmentManager());
        // requireActivity throws IllegalStateException when the fragment is not attached; onCreate
        // runs after onAttach, so the activity is available here.
        notifier = new LoadingDialog(requireActivity());
    }
}
