// Drives the app under Robolectric as the system would: starts the launcher activity, builds each activity the
// app starts (with its intent), and reads what a screen shows. It fakes no step of the app.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.security.CryptoException;
import app.security.SecureStorage;

import org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity;
import org.fenbevio.wifiSmartLiving.activities.SplashScreenActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public final class AppDriver
{
  public <T extends Activity> T start(final Class<T> pClass)
  {
    return start(pClass, new Intent(RuntimeEnvironment.getApplication(), pClass));
  }

  public <T extends Activity> T start(final Class<T> pClass, final Intent pIntent)
  {
    return Robolectric.buildActivity(pClass, pIntent).setup().get();
  }

  /**
   * A new app process: no MQTT session, data store or room state left by an earlier test (its screens
   * are never stopped, as a process that ends does not stop them).
   */
  public static void newProcess()
  {
    if (app.mqtt.MqttManager.instance != null)
    {
      app.mqtt.MqttManager.instance.session.callback = null;
      app.mqtt.MqttManager.instance.session.disconnect();
      app.mqtt.MqttManager.instance = null;
    }
    app.settings.AppDataStore.instance = null;
    app.settings.RoomSettingsManager.instance = null;
    app.settings.AppState.current = null;
    app.settings.ProfileSelector.instance = null;
  }

  /**
   * The app as after an earlier login of pAccount: the credentials it stored then (SecureStorage),
   * started from its launcher, followed to the room overview once its sync has finished.
   */
  public RoomOverviewActivity startLoggedIn(final CloudServer.Account pAccount)
  {
    newProcess();
    // location allowed at that earlier start: the overview shows its sync (loading dialog) until done
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
      android.Manifest.permission.ACCESS_COARSE_LOCATION);
    try
    {
      SecureStorage.putSecureValue(RuntimeEnvironment.getApplication(), "aliasUserNameCometWifi", pAccount.mail);
      SecureStorage.putSecureValue(RuntimeEnvironment.getApplication(), "aliasUserPasswordCometWifi", pAccount.password);
    }
    catch (final CryptoException pE)
    {
      throw new IllegalStateException(pE);
    }
    start(SplashScreenActivity.class);
    final RoomOverviewActivity overview = nextOf(RoomOverviewActivity.class, 30000);
    Harness.waitFor(() -> dialog() == null, 30000);
    return overview;
  }

  /** Waits until the app starts an activity, builds it and returns it; null after pMillis. */
  public Activity next(final long pMillis)
  {
    final Intent[] started = new Intent[1];
    // a system screen (no component, e.g. the permission request) is not the app's: passed over
    if (!Harness.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
      && started[0].getComponent() != null, pMillis))
    {
      return null;
    }
    try
    {
      @SuppressWarnings("unchecked")
      final Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
      return start(type, started[0]);
    }
    catch (final ClassNotFoundException pE)
    {
      throw new IllegalStateException(pE);
    }
  }

  /** Follows started activities until one of pClass is shown; null after pMillis. */
  public <T extends Activity> T nextOf(final Class<T> pClass, final long pMillis)
  {
    final long end = System.currentTimeMillis() + pMillis;
    while (System.currentTimeMillis() < end)
    {
      final Activity activity = next(end - System.currentTimeMillis());
      if (pClass.isInstance(activity))
      {
        return pClass.cast(activity);
      }
    }
    return null;
  }

  /** The texts a screen shows: its visible text views, top to bottom. */
  public static List<String> texts(final View pRoot)
  {
    final List<String> texts = new ArrayList<>();
    collect(pRoot, texts);
    return texts;
  }

  public static List<String> texts(final Activity pActivity)
  {
    return texts(pActivity.getWindow().getDecorView());
  }

  /** The dialog on top, if one shows. */
  public static Dialog dialog()
  {
    final Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog != null && dialog.isShowing() ? dialog : null;
  }

  public static String describe(final Activity pActivity)
  {
    final StringBuilder text = new StringBuilder(pActivity.getClass().getSimpleName()).append(' ').append(texts(pActivity));
    final Dialog dialog = dialog();
    if (dialog != null && dialog.getWindow() != null)
    {
      text.append(" dialog ").append(texts(dialog.getWindow().getDecorView()));
    }
    return text.toString();
  }

  private static void collect(final View pView, final List<String> pTexts)
  {
    if (pView.getVisibility() != View.VISIBLE)
    {
      return;
    }
    if (pView instanceof TextView)
    {
      final CharSequence text = ((TextView) pView).getText();
      if (text != null && text.length() > 0)
      {
        pTexts.add(text.toString());
      }
    }
    if (pView instanceof ViewGroup)
    {
      for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++)
      {
        collect(((ViewGroup) pView).getChildAt(i), pTexts);
      }
    }
  }
}
