/*
 * Robolectric tests of the support screen reached from the overview's drawer, and of how the
 * overview handles the back key. Each test gets a freshly logged-in overview from overview(), and
 * back() delivers a whole key press and then drains the main looper. That way toasts and finishing
 * are already visible when the test asserts.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import host.Harness;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity;
import org.fenbevio.wifiSmartLiving.activities.SupportActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The support screen from the drawer, the back key on the overview. */
@RunWith(RobolectricTestRunner.class)
public class SupportAndBackTest extends AccountJobs
{
  private RoomOverviewActivity overview()
  {
    // A new account on every call, so each test's overview belongs to a user of its own.
    return driver.startLoggedIn(cloud.addAccount(newMail("overview"), "Overview1"));
  }

  private static void back(final RoomOverviewActivity pOverview)
  {
    // Down and then up are sent, as a real key press delivers them.
    pOverview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    pOverview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    // Idling the main looper runs whatever the key press posted before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void j27SupportWritesAMailToSupportAndLinksTheWebsite()
  {
    // drawerItem opens the support entry, and the support screen has to follow within 2 s.
    AccountManagementTest.drawerItem(overview(), R.id.main_menu_item_support);
    final SupportActivity support = driver.nextOf(SupportActivity.class, 2000);

    click(support, R.id.email_relative_layout);
    // Robolectric records started activities instead of launching them, so the chooser is read
    // from that record.
    final Intent chooser = shadowOf(support).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    // The mail's URI is "mailto:" followed by the support_email string resource.
    assertEquals("mailto:" + support.getString(R.string.support_email), mail.getDataString());

    final TextView web = support.findViewById(R.id.webadresse_text_view);
    // The website text has to carry exactly one link span.
    final URLSpan[] links = ((Spanned) web.getText()).getSpans(0, web.length(), URLSpan.class);
    assertEquals(1, links.length);
    assertEquals("https://www.cloud.example", links[0].getURL());
  }

  @Test
  public void j28BackClosesTheDrawerFirstThenLeavesOnASecondPressWithinTwoSeconds()
  {
    final RoomOverviewActivity overview = overview();
    // Passing false opens the drawer without animation, so it is open at once.
    overview.drawerLayout.openDrawer(GravityCompat.START, false);
    back(overview);
    // the drawer slides shut frame by frame; Robolectric draws no frames, so the test steps them
    assertTrue(Harness.waitFor(() ->
    {
      overview.drawerLayout.computeScroll();
      return !overview.drawerLayout.isDrawerOpen(GravityCompat.START);
    }, 3000));
    // The first press only closes the drawer: no toast yet.
    assertNull(ShadowToast.getLatestToast());

    back(overview);
    // The second press only warns with a toast; the third, right after it, finishes the activity.
    assertEquals(overview.getString(R.string.schliesse_app_text), ShadowToast.getTextOfLatestToast());
    assertFalse(overview.isFinishing());
    back(overview);
    assertTrue(overview.isFinishing());
  }

  /** A second press after more than 2 s shows the toast again instead of leaving. */
  @Test
  public void aSlowSecondBackPressWarnsAgain()
  {
    final RoomOverviewActivity overview = overview();
    back(overview);
    // A condition that never holds makes waitFor spend the full 2100 ms, just past the 2 s window.
    Harness.waitFor(() -> false, 2100);
    back(overview);
    // Two toasts and no finish: after the pause the second press counted as a new first press.
    assertEquals(2, ShadowToast.shownToastCount());
    assertFalse(overview.isFinishing());
  }
}
