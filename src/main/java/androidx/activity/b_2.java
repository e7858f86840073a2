package androidx.activity;

import app.account.BackgroundWorker;
import app.ui.HolidayProfileFragment;

import org.fenbevio.wifiSmartLiving.SWUpdateActivity;

/**
 * The app's posted tasks, which the build merged into one class: the kind picks the task and
 * target is what it works on.
 */
public final class b_2 implements Runnable
{
  public final int kind;
  public final Object target;

  public b_2(final int pKind, final Object pTarget)
  {
    kind = pKind;
    target = pTarget;
  }

  @Override
  public final void run()
  {
    switch (kind)
    {
      case 6:
        // 200 ms after the install step stopped the download's timeout: arm a new one for the
        // install reply
        ((SWUpdateActivity) target).startTimeoutTimer();
        break;
      case 10:
        // the device sync handler
        ((Runnable) target).run();
        break;
      case 11:
        // the holiday profile has been sent
        ((HolidayProfileFragment) target).notifier.dismissSafely();
        break;
      case 12:
        ((BackgroundWorker) target).source.onTimeout();
        break;
      case 14:
        ((BackgroundWorker) target).source.onTimeout();
        break;
    }
  }
}
