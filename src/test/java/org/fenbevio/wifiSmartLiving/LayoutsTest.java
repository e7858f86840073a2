package org.fenbevio.wifiSmartLiving;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.triggertrap.seekarc.SeekArc;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.fenbevio.cometwifidatabase.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Inflates every layout the code names and looks up each id the code finds in it, with the class
 * the code casts it to; then the menu items the code finds (drawer, bottom bars, option menus).
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest
{
  /** Per layout: the layout, then pairs of id and the class the code needs. */
  private static final Object[][] LAYOUTS = {
    { R.layout.activity_splash_screen },
    { R.layout.activity_software_check },
    { R.layout.activity_room_overview, R.id.raumauswahl_drawer_layout, DrawerLayout.class,
      R.id.raumauswahl_toolbar, Toolbar.class, R.id.connection_state_image, AppCompatImageView.class,
      R.id.room_overview_recycler_view, RecyclerView.class, R.id.room_summary_navigation_view, NavigationView.class,
      R.id.erstelle_neuen_raum_relative_layout, View.class },
    { R.layout.activity_edit_room, R.id.raum_bearbeiten_toolbar, Toolbar.class,
      R.id.connection_state_image, AppCompatImageView.class,
      R.id.raum_bearbeiten_bottom_navigation, BottomNavigationView.class, R.id.frameLayout, ViewGroup.class },
    { R.layout.activity_room_settings, R.id.raum_bearbeiten_toolbar, Toolbar.class,
      R.id.raum_bearbeiten_bottom_navigation, NavigationBarView.class, R.id.frameLayout, ViewGroup.class,
      R.id.connection_state_image, AppCompatImageView.class },
    { R.layout.activity_software_update, R.id.software_update_toolbar, Toolbar.class,
      R.id.connection_state_image, AppCompatImageView.class, R.id.stm8_software_text_view, AppCompatTextView.class,
      R.id.da16200_software_text_view, AppCompatTextView.class,
      R.id.start_software_update_text_view, AppCompatTextView.class, R.id.beende_ansicht_text_view, View.class },
    { R.layout.activity_software_update_overview, R.id.software_overview_toolbar, Toolbar.class,
      R.id.connection_state_image, AppCompatImageView.class,
      R.id.updatebare_geraete_recycler_view, RecyclerView.class, R.id.info_text_view, TextView.class },
    { R.layout.activity_update_changelog, R.id.update_changelog_toolbar, Toolbar.class,
      R.id.connection_state_image, View.class, R.id.weiter_button_text_view, View.class,
      R.id.changelog_vorteile_recycler_view, RecyclerView.class },
    { R.layout.activity_support, R.id.connection_state_image, AppCompatImageView.class,
      R.id.email_relative_layout, View.class, R.id.support_toolbar, Toolbar.class,
      R.id.webadresse_text_view, TextView.class },
    { R.layout.activity_account_manager, R.id.account_management_toolbar, Toolbar.class,
      R.id.connection_state_image, AppCompatImageView.class, R.id.email_adresse_text_view, AppCompatTextView.class,
      R.id.password_input_linear_layout, View.class,
      R.id.new_password_text_input_layout, TextInputLayout.class, R.id.new_password_edit_text, AppCompatEditText.class,
      R.id.confirm_password_address_text_input_layout, TextInputLayout.class,
      R.id.confirm_password_adress_app_compat_edit_text, AppCompatEditText.class,
      R.id.delete_user_account_text_view, AppCompatTextView.class,
      R.id.change_user_password_text_view, AppCompatTextView.class },
    { R.layout.activity_account_freischalten, R.id.account_freischalten_toolbar, Toolbar.class,
      R.id.code_eingeben_text_input_layout, TextInputLayout.class, R.id.code_eingeben_edit_text, AppCompatEditText.class,
      R.id.anmelden_button, View.class },
    { R.layout.activity_neuen_account_erstellen, R.id.account_erstellen_toolbar, Toolbar.class,
      R.id.email_text_input_layout, TextInputLayout.class, R.id.password_text_input_layout, TextInputLayout.class,
      R.id.confirm_password_input_layout, TextInputLayout.class, R.id.benutzername_edit_text, AppCompatEditText.class,
      R.id.benutzerpasswort_edit_text, AppCompatEditText.class, R.id.confirm_password_edit_text, AppCompatEditText.class,
      R.id.create_new_account_text_view, AppCompatTextView.class,
      R.id.accept_conditions_check_box, AppCompatCheckBox.class, R.id.our_conditions_text_view, AppCompatTextView.class },
    { R.layout.activity_thermostat_eigenschaften, R.id.thermostat_toolbar, Toolbar.class,
      R.id.connection_state_image, AppCompatImageView.class,
      R.id.thermostat_name_app_compat_edit_text, AppCompatEditText.class,
      R.id.stm8_software_text_view, AppCompatTextView.class, R.id.da16200_software_text_view, AppCompatTextView.class,
      R.id.batteriestand_text_view, AppCompatTextView.class, R.id.rssi_software_text_view, AppCompatTextView.class,
      R.id.mac_adresse_text_view, TextView.class, R.id.mein_ssid_text_view, TextView.class,
      R.id.thermostat_connection_state_text_view, AppCompatTextView.class, R.id.save_new_device_name, View.class,
      R.id.save_name_relative_layout, RelativeLayout.class, R.id.entferne_thermostat_relative_layout, View.class },
    { R.layout.activity_raum_erstellen, R.id.raum_erstellen_toolbar, Toolbar.class,
      R.id.connection_state_image, AppCompatImageView.class, R.id.raum_icon_circle_image_view, AppCompatImageView.class,
      R.id.speicher_raum_relative_layout, View.class, R.id.bild_bearbeiten_text_view, View.class,
      R.id.raum_name_edit_text_input_layout, TextInputLayout.class, R.id.raum_name_edit_text, AppCompatEditText.class },
    { R.layout.alert_sw_update, R.id.software_update_weiter_text_view, AppCompatTextView.class,
      R.id.software_update_abbrechen_text_view, AppCompatTextView.class, R.id.mehr_infos_text_view, AppCompatTextView.class },
    { R.layout.alert_status_message, R.id.title_text_view, AppCompatTextView.class,
      R.id.alert_message_text_view, AppCompatTextView.class, R.id.alert_confirm_text_view, AppCompatTextView.class },
    { R.layout.alert_yes_no_message, R.id.title_text_view, AppCompatTextView.class,
      R.id.alert_message_text_view, AppCompatTextView.class, R.id.alert_confirm_text_view, AppCompatTextView.class,
      R.id.alert_abourt_text_view, AppCompatTextView.class },
    { R.layout.alerte_delete, R.id.alert_message_text_view, AppCompatTextView.class,
      R.id.alert_abourt_text_view, View.class, R.id.alert_confirm_text_view, View.class },
    { R.layout.alert_box_entfernen, R.id.message_text_view, TextView.class, R.id.entfernen_alert_text_view, TextView.class,
      R.id.abbrechen_entfernen_alert_text_view, TextView.class },
    { R.layout.alert_box_temperatur, R.id.temperatur_einstellung_alert_seek_arc, SeekArc.class,
      R.id.speichern_alert_text_view, TextView.class, R.id.abbrechen_alert_text_view, TextView.class,
      R.id.haupttemperatur_text_view, AppCompatTextView.class },
    { R.layout.dialog_offset, R.id.offset_seek_arc, SeekArc.class, R.id.abbrechen_alert_text_view, View.class,
      R.id.speichern_alert_text_view, View.class, R.id.offset_text_view, TextView.class },
    { R.layout.dialog_change_password, R.id.new_password_edit_text, AppCompatEditText.class,
      R.id.confirm_password_adress_app_compat_edit_text, AppCompatEditText.class,
      R.id.confirm_password_address_text_input_layout, TextInputLayout.class,
      R.id.new_password_text_input_layout, TextInputLayout.class, R.id.save_new_password_text_view, View.class },
    { R.layout.dialog_pin_eingeben, R.id.pin_text_input_layout, TextInputLayout.class,
      R.id.pin_edit_text, AppCompatEditText.class, R.id.confirm_button_text_view, View.class },
    { R.layout.dialog_rssi_warnung, R.id.title_text_view, TextView.class },
    { R.layout.dialog_suchanimation, R.id.message_dialog_text_view, AppCompatTextView.class,
      R.id.lade_animation_imag_view, AppCompatImageView.class },
    { R.layout.dialog_gruppen_zuweisung, R.id.verstanden_text_view, TextView.class },
    { R.layout.fragment_adaptieren },
    { R.layout.fragment_image_anzeige, R.id.image_text_eins_text_view, AppCompatTextView.class,
      R.id.image_text_zwei_text_view, AppCompatTextView.class, R.id.image_eins_image_view, AppCompatImageView.class,
      R.id.image_zwei_image_view, AppCompatImageView.class, R.id.adapt_linear_layout, LinearLayout.class },
    { R.layout.fragment_thermostat_einrichten, R.id.vortschritt_eins_progress_bar, ProgressBar.class,
      R.id.thermostat_eingerichtet_linear_layout, LinearLayout.class, R.id.pairing_thermostat_image_view, ImageView.class },
    { R.layout.fragment_geraet_verbindung, R.id.fenbevio_device_linear_layout, LinearLayoutCompat.class,
      R.id.oder_text_view, AppCompatTextView.class, R.id.passwort_thermostat, AppCompatTextView.class,
      R.id.passwort_thermostat_fenbevio, AppCompatTextView.class, R.id.wlan_einstellungen_text_view, View.class },
    { R.layout.fragment_raum_zuweisung, R.id.thermostat_name_edit_text, AppCompatEditText.class,
      R.id.thermostat_name_edit_text_input_layout, TextInputLayout.class, R.id.raum_speichern_relative_layout, View.class,
      R.id.raum_auswahl_recycler_view, RecyclerView.class },
    { R.layout.fragment_software_upgrade, R.id.starte_sw_update, AppCompatTextView.class,
      R.id.ladeanimation_image_view, AppCompatImageView.class, R.id.software_update_progress_bar, ProgressBar.class,
      R.id.progress_status_text_view, AppCompatTextView.class },
    { R.layout.fragment_software_upgrade_fertig },
    { R.layout.fragment_upgrade_verbindung_hinweis },
    { R.layout.fragment_temperatur_einstellungen, R.id.haupttemperatur_text_view, TextView.class,
      R.id.ist_temperatur_anzeige_text_view, TextView.class, R.id.temperatur_einstellung_seek_arc, SeekArc.class,
      R.id.auto_manu_switch, SwitchCompat.class },
    { R.layout.fragment_heizprofil_verwaltung, R.id.woche_button, Button.class, R.id.wochenende_button, Button.class,
      R.id.indi_button, Button.class, R.id.heizprofil_verwalten_tab_layout, TabLayout.class,
      R.id.heizprofil_verwalten_view_pager, ViewPager.class, R.id.sende_heizprofil_relative_layout, AppCompatTextView.class },
    { R.layout.fragment_wochentag_verwaltung, R.id.neue_schaltzeit_text_view, AppCompatTextView.class,
      R.id.schaltzeiten_recycler_view, RecyclerView.class },
    { R.layout.fragment_thermostat_einstellungen, R.id.tastensperre_switch, SwitchCompat.class,
      R.id.dst_switch, SwitchCompat.class, R.id.anzeige_drehen_switch, SwitchCompat.class,
      R.id.fenster_offen_sensibilitaet_seek_bar, IndicatorSeekBar.class, R.id.fenster_offen_dauer_seek_bar, IndicatorSeekBar.class,
      R.id.offset_einstellen_text_view, TextView.class },
    { R.layout.fragment_urlaub, R.id.start_datum_urlaub_text_view, TextView.class,
      R.id.start_uhrzeit_urlaub_text_view, TextView.class, R.id.ende_datum_urlaub_text_view, TextView.class,
      R.id.ende_uhrzeit_urlaub_text_view, TextView.class, R.id.urlaubsprofil_temperatur_text_view, TextView.class,
      R.id.sende_urlaubsprofil_relative_layout, RelativeLayout.class },
    { R.layout.item_room_overview, R.id.raum_ansicht_relative_layout, RelativeLayout.class,
      R.id.raumname_card_view_text_view, TextView.class, R.id.raum_icon_circle_image_view, AppCompatImageView.class },
    { R.layout.item_raum_zuweisung, R.id.raum_ansicht_relative_layout, RelativeLayout.class,
      R.id.raumname_card_view_text_view, TextView.class, R.id.raum_icon_circle_image_view, ImageView.class,
      R.id.raum_auswahl_check_box, CheckBox.class },
    { R.layout.item_raum_icon, R.id.item_raum_relative_layout, RelativeLayout.class,
      R.id.raum_icon_item_image_view, AppCompatImageView.class },
    { R.layout.item_image_auswahl, R.id.image_view_recycler_view, RecyclerView.class },
    { R.layout.item_mein_thermostat, R.id.thermostat_titel_text_view, AppCompatTextView.class,
      R.id.mein_thermostat_menu_image_view, AppCompatImageView.class },
    { R.layout.item_updatable_devices, R.id.thermostat_name_text_view, AppCompatTextView.class,
      R.id.thermostat_update_constraint_layout, ConstraintLayout.class },
    { R.layout.item_changelog_texte, R.id.changelog_text_text_view, AppCompatTextView.class },
    { R.layout.item_wochentag, R.id.heizzeit_text_view, AppCompatTextView.class,
      R.id.temperatur_text_view, AppCompatTextView.class, R.id.entferne_heizzeit_image_view, AppCompatImageView.class },
  };

  /** Per menu: the layout and the view holding it (or the menu resource and 0), then the item ids the code finds. */
  private static final int[][] MENUS = {
    { R.layout.activity_room_overview, R.id.room_summary_navigation_view, R.id.main_menu_title_instruction,
      R.id.main_menu_title_management, R.id.main_menu_title_help, R.id.main_menu_title_account,
      R.id.main_menu_item_account, R.id.main_menu_item_software, R.id.main_menu_item_support, R.id.main_menu_item_logout },
    { R.layout.activity_edit_room, R.id.raum_bearbeiten_bottom_navigation, R.id.raum_einstellungen_bottom_item,
      R.id.thermostate_bottom_item },
    { R.layout.activity_room_settings, R.id.raum_bearbeiten_bottom_navigation, R.id.temperatur_bottom_navigation,
      R.id.heizprofil_bottom_navigation, R.id.einstellungen_bottom_navigation, R.id.urlaub_bottom_navigation },
    { R.menu.add_new_device_menu, 0, R.id.add_new_device_menu_item },
    { R.menu.raum_bearbeiten_menu, 0, R.id.speicher_raum_einstellungen_menu_item,
      R.id.entferne_raum_einstellungen_menu_item },
    { R.menu.urlaubsprofil_entfernen, 0, R.id.urlaubsprofil_entfernen_menu_item },
  };

  @Test
  public void everyLayoutHoldsTheViewsAndMenuItemsTheCodeLooksUp()
  {
    final ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
    final AppCompatActivity activity = controller.get();
    activity.setTheme(R.style.AppTheme);
    controller.create();
    final List<String> faults = new ArrayList<>();

    for (final Object[] row : LAYOUTS)
    {
      final int layout = (Integer) row[0];
      final View root = inflate(activity, layout, faults);
      for (int i = 1; root != null && i < row.length; i += 2)
      {
        final int id = (Integer) row[i];
        final Class<?> type = (Class<?>) row[i + 1];
        final View view = root.findViewById(id);
        if (view == null || !type.isInstance(view))
        {
          faults.add(name(activity, layout) + ": " + name(activity, id) + " is "
              + (view == null ? "missing" : view.getClass().getName()) + ", needs " + type.getName());
        }
      }
    }

    for (final int[] row : MENUS)
    {
      final Menu menu;
      if (row[1] == 0)
      {
        menu = new PopupMenu(activity, new View(activity)).getMenu();
        activity.getMenuInflater().inflate(row[0], menu);
      }
      else
      {
        final View root = inflate(activity, row[0], faults);
        if (root == null)
        {
          continue;
        }
        final View holder = root.findViewById(row[1]);
        menu = holder instanceof NavigationView ? ((NavigationView) holder).getMenu()
            : ((NavigationBarView) holder).getMenu();
      }
      for (int i = 2; i < row.length; i++)
      {
        final MenuItem item = menu.findItem(row[i]);
        if (item == null || item.getTitle() == null)
        {
          faults.add(name(activity, row[0]) + ": menu item " + name(activity, row[i]) + " is missing or has no title");
        }
      }
    }
    controller.destroy();
    assertTrue(String.join("\n", faults), faults.isEmpty());
  }

  private static View inflate(final AppCompatActivity pActivity, final int pLayout, final List<String> pFaults)
  {
    try
    {
      return LayoutInflater.from(pActivity).inflate(pLayout, new FrameLayout(pActivity), false);
    }
    catch (RuntimeException e)
    {
      pFaults.add(name(pActivity, pLayout) + ": does not inflate: " + e);
      return null;
    }
  }

  private static String name(final AppCompatActivity pActivity, final int pId)
  {
    return pActivity.getResources().getResourceEntryName(pId);
  }
}
