/*
 * Base class of the room tests. Before each test it starts Harness, begins a new app process
 * through AppDriver and adds a fresh account, so no state carries over. Tests then call start,
 * which logs in and sets overview; tiles, names and backToOverview read that field. These helpers
 * poll the grid until the expected tile count is laid out. started drains the intents the
 * application has started and keeps the last one with a component, so tests call it once before a
 * gesture to clear the queue and once after it to see what the gesture opened.
 */
package jobs.rooms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;


import host.AppDriver;
import host.CloudServer;
import host.Harness;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** What the room job tests share: a fresh app process and account per test, and the overview's grid as the user sees it. */
public abstract class RoomJobs
{
  /**
   * A shared counter for account mails and MACs, seeded from the low 24 bits of nanoTime so runs
   * start from different values; incrementAndGet hands out each value once.
   */
  private static final AtomicLong NEXT = new AtomicLong(System.nanoTime() & 0xFFFFFFL);

  protected CloudServer         cloud;
  protected CloudServer.Account account;
  protected final AppDriver     driver = new AppDriver();
  protected RoomOverviewActivity overview;

  /** Each test runs as a new app process (no MQTT session, data or room state of an earlier test) with its own account. */
  @Before
  public void setUpProcess()
  {
    cloud = Harness.start();
    AppDriver.newProcess();
    account = cloud.addAccount("rooms" + NEXT.incrementAndGet() + "@mail.example", "Secret123");
  }

  protected static String newMac()
  {
    // Twelve uppercase hex digits, zero-padded: the counter is added to a fixed base, so each call
    // gives a new MAC, for example one more in its last digits than the call before.
    return String.format("%012X", 0xE0B000000000L + NEXT.incrementAndGet());
  }

  protected RoomOverviewActivity start()
  {
    overview = driver.startLoggedIn(account);
    return overview;
  }

  /** The tiles of the overview's grid once pCount show: each tile's view. */
  protected List<android.view.View> tiles(final int pCount)
  {
    final RecyclerView grid = overview.findViewById(R.id.room_overview_recycler_view);
    // Requires the holder at pCount - 1, so every tile is bound before it is read; pCount is meant
    // to be at least 1.
    Harness.waitFor(() -> grid.getAdapter().getItemCount() == pCount && grid.findViewHolderForAdapterPosition(pCount - 1) != null, 10000);
    final List<android.view.View> tiles = new ArrayList<>();
    // The loop runs to the adapter's current count, not to pCount, so the list mirrors what the
    // grid holds.
    for (int i = 0; i < grid.getAdapter().getItemCount(); i++)
    {
      tiles.add(grid.findViewHolderForAdapterPosition(i).itemView);
    }
    return tiles;
  }

  /** The room names the overview shows once pCount tiles show. */
  protected List<String> names(final int pCount)
  {
    final List<String> names = new ArrayList<>();
    for (final android.view.View tile : tiles(pCount))
    {
      names.add(((TextView) tile.findViewById(R.id.raumname_card_view_text_view)).getText().toString());
    }
    return names;
  }

  /** The drawable resource a tile's icon was decoded from. */
  protected static int iconOf(final android.view.View pTile)
  {
    final ImageView icon = pTile.findViewById(R.id.raum_icon_circle_image_view);
    // A bitmap drawable keeps its resource id on the shadow of its bitmap, any other drawable on
    // its own shadow.
    return icon.getDrawable() instanceof BitmapDrawable
      ? shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId() : shadowOf(icon.getDrawable()).getCreatedFromResId();
  }

  /** The overview comes to the front again (the screen on top of it has closed), as the system resumes it; its sync gives the grid new rooms. */
  protected void backToOverview()
  {
    // rooms is compared by reference, so the wait ends when the resume's sync hands the adapter a
    // new list, even one with equal content.
    final List<?> before = overview.roomAdapter.rooms;
    resume(overview);
    Harness.waitFor(() -> overview.roomAdapter.rooms != before, 10000);
  }

  /** pActivity is paused and comes to the front again (the user returns to it). */
  protected static void resume(final Activity pActivity)
  {
    // Pause and then resume on the main thread, as the system does when a screen on top closes, so
    // the work done in onResume runs.
    InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
      InstrumentationRegistry.getInstrumentation().callActivityOnPause(pActivity);
      InstrumentationRegistry.getInstrumentation().callActivityOnResume(pActivity);
    });
  }

  /** The activity the app started last, without building it (permission requests aside); null if none. */
  protected static Intent started()
  {
    Intent last = null;
    // Reads the queue until it is empty; intents without a component, such as permission requests,
    // are skipped so they don't hide the last activity.
    for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
    {
      last = next.getComponent() != null ? next : last;
    }
    return last;
  }

  protected static String nameOf(final Intent pIntent)
  {
    // null stays null, so nameOf(started()) can be compared directly when nothing was started.
    return pIntent == null ? null : pIntent.getComponent().getClassName();
  }

  protected static void click(final Activity pActivity, final int pId)
  {
    pActivity.findViewById(pId).performClick();
  }
}
