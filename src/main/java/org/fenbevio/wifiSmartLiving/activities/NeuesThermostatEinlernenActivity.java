/*
 * Runs the teach-in as a small state machine. step holds the current stage; showStep() sets up the
 * container, the next button and the home Wi-Fi form for it; onNextClicked() picks the next step.
 * Fragments of the waiting steps call showNextStep() and setNextButtonText() to move on or to show
 * the button. The confirmed home Wi-Fi and the thermostat's MAC reach later steps through the
 * shared AppState. wifiSetupMode and vendorNetwork send an old-firmware thermostat through the
 * update steps before it is paired again.
 */
package org.fenbevio.wifiSmartLiving.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.callback.ActionHost;
import app.context.WifiConnectionInfo;
import app.dialog.AlertDialogs;
import app.listener.BackPressedListener;
import app.listener.ShowViewRunnable;
import app.security.SecureStorage;
import app.settings.AppState;
import app.thermostat.setup.AdaptierenFragment;
import app.thermostat.setup.DeviceConnectionFragment;
import app.thermostat.setup.ImageInfoFragment;
import app.thermostat.setup.PairingFragment;
import app.thermostat.setup.RoomAssignmentFragment;
import app.upgrade.SoftwareUpgradeDoneFragment;
import app.upgrade.SoftwareUpgradeFragment;
import app.upgrade.UpgradeConnectionHintFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.fenbevio.cometwifidatabase.R;

/**
 * Teaches in a new thermostat, one step after the other in one container: the battery and
 * mounting hints, the valve adaptation, the home Wi-Fi the thermostat shall join, the connection
 * to the thermostat's own network, pairing, and finally the name and room (cloud registration).
 * A thermostat that still opens the vendor network has old firmware: it first gets the home Wi-Fi
 * only, is updated over the legacy broker, and then goes through connection and pairing again.
 */
public class NeuesThermostatEinlernenActivity extends AppCompatActivity implements ActionHost
{
  /**
   * Step codes in their usual order; steps 6 to 8 run only for old firmware, and step 9 follows
   * pairing.
   */
  static final int STEP_BATTERIES = 0;
  static final int STEP_MOUNTING = 1;
  static final int STEP_ADAPTATION = 2;
  static final int STEP_HOME_WIFI = 3;
  static final int STEP_DEVICE_CONNECTION = 4;
  static final int STEP_PAIRING = 5;
  static final int STEP_UPGRADE_HINT = 6;
  static final int STEP_UPGRADE = 7;
  static final int STEP_UPGRADE_DONE = 8;
  static final int STEP_ROOM = 9;

  /** The thermostat needs this long to adapt to the valve before the next button shows. */
  static final long ADAPTATION_MS = 20000L;

  /** The home Wi-Fi the thermostat shall join, as entered and confirmed. */
  public static final class WifiCredentials
  {
    public String ssid = "";
    public String password = "";
  }

  public TextView nextButton;
  /** The view that the pending ShowViewRunnable makes visible. */
  public View delayedView;
  public String deviceMac = "";
  /** The thermostat's id in the legacy broker's topics ({@code 01/<serial>/...}). */
  public String deviceSerial = "";
  public boolean hideVendorDevice = false;
  /**
   * Decides in showNextStep whether deviceMac also becomes the legacy serial.
   */
  public boolean vendorNetwork = false;
  /** Pairing sends only the home Wi-Fi (old firmware, before its update). */
  public boolean wifiSetupMode = false;
  public final WifiCredentials wifiCredentials = new WifiCredentials();

  /**
   * Written only in showStep; onNextClicked and onResume branch on it.
   */
  public int step = STEP_BATTERIES;
  public View homeWifiLayout;
  public TextInputEditText ssidEditText;
  public TextInputLayout passwordInputLayout;
  public TextInputEditText passwordEditText;
  /**
   * A main-looper handler, so the delayed button reveal runs on the UI thread.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  public ShowViewRunnable showViewRunnable;

  @Override
  public final void onCreate(final Bundle pSavedInstanceState)
  {
    super.onCreate(pSavedInstanceState);
    setContentView(R.layout.activity_neues_thermostat_einlernen);

    final Toolbar toolbar = findViewById(R.id.einlernen_toolbar);
    toolbar.setSubtitle(R.string.neues_geraet_einlernen);
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

    nextButton = findViewById(R.id.einlernen_weiter_text_view);
    nextButton.setOnClickListener(v -> onNextClicked());
    homeWifiLayout = findViewById(R.id.eigenes_wlan_linear_layout);
    ssidEditText = findViewById(R.id.eigenes_wlan_name_edit_text);
    passwordInputLayout = findViewById(R.id.eigenes_wlan_passwort_input_layout);
    passwordEditText = findViewById(R.id.eigenes_wlan_passwort_edit_text);

    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
    {
      @Override
      public void handleOnBackPressed()
      {
        onBackStep();
      }
    });

    // A new teach-in starts without the results of an earlier one.
    AppState.current = null;
    showStep(STEP_BATTERIES);
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    // Back from the Wi-Fi settings, the joined network is the one to suggest.
    if (step == STEP_HOME_WIFI)
    {
      // Values already typed survive, since fillHomeWifi fills only an empty name field.
      fillHomeWifi();
    }
  }

  @Override
  public final void onDestroy()
  {
    // Null removes every pending callback, so the adaptation runnable never fires on a destroyed
    // activity.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * Shows a step: its fragment in the container (the home Wi-Fi step uses the form of this
   * layout instead) and the next button only where the user moves on by hand. Steps that wait for
   * the thermostat show the button when it has answered.
   */
  public final void showStep(final int pStep)
  {
    step = pStep;
    // Leaving a step cancels a pending reveal, so the adaptation timer cannot show the button on a
    // later step.
    if (showViewRunnable != null)
    {
      handler.removeCallbacks(showViewRunnable);
      showViewRunnable = null;
    }
    // Resets the text a previous setNextButtonText may have changed.
    nextButton.setText(R.string.weiter);
    final boolean byHand = pStep == STEP_BATTERIES || pStep == STEP_MOUNTING || pStep == STEP_HOME_WIFI
        || pStep == STEP_UPGRADE_HINT || pStep == STEP_UPGRADE_DONE;
    // Adaptation, device connection, pairing, upgrade and room start with the button hidden.
    nextButton.setVisibility(byHand ? View.VISIBLE : View.GONE);
    homeWifiLayout.setVisibility(pStep == STEP_HOME_WIFI ? View.VISIBLE : View.GONE);

    final Fragment fragment = createFragment(pStep);
    final Fragment current = getSupportFragmentManager().findFragmentById(R.id.einlernen_fragment_container);
    // Only the home Wi-Fi step has no fragment; the previous one is removed so the form stands
    // alone.
    if (fragment != null)
    {
      getSupportFragmentManager().beginTransaction().replace(R.id.einlernen_fragment_container, fragment).commit();
    }
    else if (current != null)
    {
      getSupportFragmentManager().beginTransaction().remove(current).commit();
    }

    if (pStep == STEP_ADAPTATION)
    {
      // delayedView is set before posting, so the runnable built with this host shows the button
      // after 20 seconds.
      delayedView = nextButton;
      showViewRunnable = new ShowViewRunnable(this, 0);
      handler.postDelayed(showViewRunnable, ADAPTATION_MS);
    }
    else if (pStep == STEP_HOME_WIFI)
    {
      // Suggests a network as soon as the form appears.
      fillHomeWifi();
    }
  }

  final Fragment createFragment(final int pStep)
  {
    // Every fragment gets a bundle, left empty where no argument applies.
    final Bundle arguments = new Bundle();
    final Fragment fragment;
    switch (pStep)
    {
      case STEP_BATTERIES:
      case STEP_MOUNTING:
        fragment = new ImageInfoFragment();
        // 1 shows the battery pictures; any other value the mounting and adaptation text.
        arguments.putInt("vortschrittIdentifier", pStep == STEP_BATTERIES ? 1 : 2);
        break;
      case STEP_ADAPTATION:
        fragment = new AdaptierenFragment();
        // The adaptation fragment receives the step code, 2, under this key.
        arguments.putInt("anzuzeigendes Init Layout", pStep);
        break;
      case STEP_DEVICE_CONNECTION:
        fragment = new DeviceConnectionFragment();
        // Read when the fragment is made, so the connection step knows on its second pass that the
        // update has run.
        arguments.putBoolean("upgradeWurdeDurchgefuehrt", AppState.getInstance().upgradeDone);
        break;
      case STEP_PAIRING:
        fragment = new PairingFragment();
        break;
      case STEP_UPGRADE_HINT:
        fragment = new UpgradeConnectionHintFragment();
        break;
      case STEP_UPGRADE:
        fragment = new SoftwareUpgradeFragment();
        break;
      case STEP_UPGRADE_DONE:
        fragment = new SoftwareUpgradeDoneFragment();
        break;
      case STEP_ROOM:
        fragment = new RoomAssignmentFragment();
        break;
      // STEP_HOME_WIFI ends here; null tells showStep to use the form instead.
      default:
        return null;
    }
    fragment.setArguments(arguments);
    return fragment;
  }

  final void onNextClicked()
  {
    // Device connection and room have no case here; their button starts hidden.
    switch (step)
    {
      case STEP_BATTERIES:
        showStep(STEP_MOUNTING);
        break;
      case STEP_MOUNTING:
        showStep(STEP_ADAPTATION);
        break;
      case STEP_ADAPTATION:
        showStep(STEP_HOME_WIFI);
        break;
      case STEP_HOME_WIFI:
        confirmHomeWifi();
        break;
      case STEP_PAIRING:
        if (wifiSetupMode)
        {
          // The old thermostat now joins the home Wi-Fi, where the update can reach it.
          showStep(STEP_UPGRADE_HINT);
        }
        else
        {
          // The thermostat has its Wi-Fi and account; the room step waits until it is online.
          AppState.getInstance().wifiConnected = true;
          showStep(STEP_ROOM);
        }
        break;
      case STEP_UPGRADE_HINT:
        showStep(STEP_UPGRADE);
        break;
      case STEP_UPGRADE:
        showStep(STEP_UPGRADE_DONE);
        break;
      case STEP_UPGRADE_DONE:
        // Updated, the thermostat opens its new network; the vendor network no longer applies.
        hideVendorDevice = true;
        vendorNetwork = false;
        showStep(STEP_DEVICE_CONNECTION);
        break;
      default:
        break;
    }
  }

  /**
   * The phone is on the thermostat's network and deviceMac (vendor network) or AppState holds the
   * thermostat's MAC: goes on to pairing.
   */
  public final void showNextStep(final boolean pGoOn)
  {
    final AppState state = AppState.getInstance();
    if (vendorNetwork)
    {
      // On the vendor network the MAC also serves as the legacy serial; it becomes AppState's
      // macAddress only once the update is done.
      deviceSerial = deviceMac;
      if (state.upgradeDone)
      {
        state.macAddress = deviceMac;
      }
    }
    // Example: the first pass on the vendor network with upgradeDone false gives true, so pairing
    // leads to the update. The update-done step clears vendorNetwork, so the second pass gives
    // false and pairing leads to the room step.
    wifiSetupMode = vendorNetwork && !state.upgradeDone;
    showStep(STEP_PAIRING);
  }

  /** Pairing succeeded (or the update is done): the user may go on. */
  public final void setNextButtonText(final String pText)
  {
    nextButton.setText(pText);
    nextButton.setVisibility(View.VISIBLE);
  }

  /**
   * Suggests the stored home Wi-Fi, else the network the phone is on now. Fields the user has
   * already filled stay as they are.
   */
  final void fillHomeWifi()
  {
    // A name already in the field blocks the whole suggestion, password included, so user input is
    // never overwritten.
    if (TextUtils.isEmpty(ssidEditText.getText()))
    {
      String ssid = SecureStorage.getSecureValue(this, "wlanNameEigenesSsidNetzwerk");
      if (TextUtils.isEmpty(ssid))
      {
        // Without a stored network, the one the phone is on now is suggested.
        ssid = new WifiConnectionInfo(this).getCurrentSsid();
      }
      ssidEditText.setText(ssid);
      // The stored password is offered only when the suggested name is the stored one, so it never
      // comes with another network's name.
      if (TextUtils.isEmpty(passwordEditText.getText()) && !TextUtils.isEmpty(ssid)
          && TextUtils.equals(ssid, SecureStorage.getSecureValue(this, "wlanNameEigenesSsidNetzwerk")))
      {
        passwordEditText.setText(SecureStorage.getSecureValue(this, "wlanPasswortEigenesNetzwerk"));
      }
    }
  }

  /**
   * Asks the user to confirm the entered home Wi-Fi (yes/no action 1 → onWifiSaved, no →
   * handleDeclinedAction). Without a network name, it offers the Wi-Fi settings instead (action 2).
   */
  final void confirmHomeWifi()
  {
    // The name is trimmed but the password is kept as typed, since spaces can belong to it.
    final String ssid = ssidEditText.getText() == null ? "" : ssidEditText.getText().toString().trim();
    final String password = passwordEditText.getText() == null ? "" : passwordEditText.getText().toString();
    if (TextUtils.isEmpty(ssid))
    {
      // Action code 2 marks this dialog's answer for the ActionHost callbacks.
      AlertDialogs.showYesNoMessage(this, getString(R.string.hinweis), getString(R.string.einlernen_kein_wlan),
          getString(R.string.einlernen_wlan_einstellungen), 2, this);
      return;
    }
    if (TextUtils.isEmpty(password))
    {
      // An empty password stops here with a field error and no dialog.
      passwordInputLayout.setError(getString(R.string.einlernen_wlan_passwort_fehlt));
      return;
    }
    passwordInputLayout.setError(null);
    // Kept here until the user confirms; AppState gets them only in onWifiSaved.
    wifiCredentials.ssid = ssid;
    wifiCredentials.password = password;
    AlertDialogs.showYesNoMessage(this, getString(R.string.hinweis), getString(R.string.einlernen_wlan_bestaetigen, ssid),
        getString(R.string.einlernen_ja), 1, this);
  }

  /** The confirmed home Wi-Fi is stored; pairing will hand it to the thermostat. */
  public final void onWifiSaved()
  {
    final AppState state = AppState.getInstance();
    state.ssidName = wifiCredentials.ssid;
    state.wifiPassword = wifiCredentials.password;
    // Next, the phone has to join the thermostat's network.
    showStep(STEP_DEVICE_CONNECTION);
  }

  /** The user did not confirm the home Wi-Fi: the form stays open to correct it. */
  public final void handleDeclinedAction()
  {
    // Focus and selection put the user on the name to correct it.
    ssidEditText.requestFocus();
    ssidEditText.selectAll();
  }

  /** Back goes to a step that handles it itself; any other step closes the teach-in. */
  final void onBackStep()
  {
    final Fragment current = getSupportFragmentManager().findFragmentById(R.id.einlernen_fragment_container);
    // A fragment that implements BackPressedListener handles Back itself; with any other fragment,
    // or none, the teach-in closes.
    if (current instanceof BackPressedListener)
    {
      ((BackPressedListener) current).onBackPressed();
      return;
    }
    finish();
  }
}
