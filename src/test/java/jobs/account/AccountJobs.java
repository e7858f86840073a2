/*
 * Each account test gets a fresh cloud from Harness.start() and a new app process both before and
 * after it. It also gets helpers that type into and click views of an activity or dialog, and that
 * read the top dialog's texts. Setup order matters: the cloud starts, the process is reset, then
 * location permission is granted to the new application.
 */
package jobs.account;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import app.security.SecureStorage;

import host.AppDriver;
import host.CloudServer;
import host.Harness;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.fenbevio.cometwifidatabase.R;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** What the account job tests share: the stand-ins, a fresh app process per test and a few reads of the screen. */
public abstract class AccountJobs
{
  /**
   * The counter is shared by every test in the JVM, so newMail never repeats a name even when two
   * nanoTime readings match.
   */
  private static final AtomicInteger NEXT = new AtomicInteger();

  protected CloudServer cloud;
  protected final AppDriver driver = new AppDriver();

  /** Each test runs as a new app process: no MQTT connection and no data store left by an earlier test. */
  @Before
  public void setUpProcess()
  {
    cloud = Harness.start();
    endProcess();
    // location granted at an earlier start: the overview shows its sync (loading dialog) instead of asking
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  /** The app process ends with the test: its MQTT connection and the screens it holds don't reach the next test. */
  @After
  public void endProcess()
  {
    AppDriver.newProcess();
  }

  protected static String newMail(final String pName)
  {
    // Example: the first call with "reset" yields reset1, a dot, the current nanoTime and the
    // fixed domain.
    return pName + NEXT.incrementAndGet() + "." + System.nanoTime() + "@mail.example";
  }

  protected static String stored(final String pAlias)
  {
    // Reads what the app kept under pAlias in SecureStorage, which is what a later start would
    // find.
    return SecureStorage.getSecureValue(RuntimeEnvironment.getApplication(), pAlias);
  }

  protected static void type(final Object pWhere, final int pId, final String pText)
  {
    // pWhere must be a Dialog or an Activity; anything else fails the cast.
    final TextView field = pWhere instanceof Dialog ? ((Dialog) pWhere).findViewById(pId) : ((Activity) pWhere).findViewById(pId);
    field.setText(pText);
  }

  protected static void click(final Activity pActivity, final int pId)
  {
    pActivity.findViewById(pId).performClick();
  }

  /** The texts of the dialog on top, once one shows; empty after pMillis. */
  protected static List<String> dialogTexts(final long pMillis)
  {
    Harness.waitFor(() -> AppDriver.dialog() != null, pMillis);
    final Dialog dialog = AppDriver.dialog();
    return dialog == null ? List.of() : AppDriver.texts(dialog.getWindow().getDecorView());
  }

  /** Taps the confirm button of the status or delete dialog on top. */
  protected static void confirmDialog()
  {
    AppDriver.dialog().findViewById(R.id.alert_confirm_text_view).performClick();
  }
}
