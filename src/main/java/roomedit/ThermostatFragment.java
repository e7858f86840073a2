/*
 * Builds the room editor's thermostat list. onCreateView inflates the layout and wires a fresh
 * ThermostatAdapter into a vertical RecyclerView. onResume then refills that adapter from
 * ProfileSelector and redraws it. The adapter field links the two, so onCreateView must run before
 * onResume, which the Fragment lifecycle guarantees.
 */
package roomedit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.room.ui.ThermostatAdapter;
import app.settings.ProfileSelector;

import org.fenbevio.cometwifidatabase.R;

/**
 * Thermostat tab of the room editor: lists the thermostats of the room in ProfileSelector.profile.
 * A row's menu opens the thermostat's properties.
 */
public final class ThermostatFragment extends Fragment
{
  public ThermostatAdapter adapter;

  @Override
  public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState)
  {
    final View view = pInflater.inflate(R.layout.fragment_room_edit_thermostats, pContainer, false);
    adapter = new ThermostatAdapter(requireContext());
    final RecyclerView recyclerView = view.findViewById(R.id.room_edit_thermostat_recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView.setAdapter(adapter);
    return view;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Read again on every return, since a thermostat's properties screen may have changed it.
    adapter.thermostats = ProfileSelector.getInstance().findProfiles();
    // The whole list was replaced and no per-item changes are known, so every row is redrawn.
    adapter.notifyDataSetChanged();
  }
}
