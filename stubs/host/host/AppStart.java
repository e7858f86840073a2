// The start: `mvn test -Dtest=AppStart` starts the stand-ins (cloud, broker, thermostats, key store, host routing),
// launches SplashScreenActivity under Robolectric and prints each screen the app reaches. At the login screen it
// types the account of -Dstart.mail / -Dstart.password (created in the cloud stand-in) as a user would.
package host;

import android.app.Activity;

import java.util.Objects;

import org.fenbevio.wifiSmartLiving.activities.LoginActivity;
import org.fenbevio.wifiSmartLiving.activities.RoomOverviewActivity;
import org.fenbevio.wifiSmartLiving.activities.SplashScreenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart
{
  @Test
  public void start()
  {
    final CloudServer cloud = Harness.start();
    final String mail = System.getProperty("start.mail", "demo@mail.example");
    final String password = System.getProperty("start.password", "Demo1234");
    cloud.addAccount(mail, password);
    System.out.println("[start] cloud account " + mail + " / " + password);

    final AppDriver driver = new AppDriver();
    Activity screen = driver.start(SplashScreenActivity.class);
    System.out.println("[screen] " + AppDriver.describe(screen));
    while (!(screen instanceof RoomOverviewActivity))
    {
      screen = driver.next(30000);
      Objects.requireNonNull(screen, "the app reached no further screen");
      System.out.println("[screen] " + AppDriver.describe(screen));
      if (screen instanceof LoginActivity)
      {
        final LoginActivity login = (LoginActivity) screen;
        login.mailField.setText(mail);
        login.passwordField.setText(password);
        login.findViewById(org.fenbevio.cometwifidatabase.R.id.login_button_text_view).performClick();
      }
    }
    final Activity overview = screen;
    Harness.waitFor(() -> AppDriver.dialog() == null, 30000);
    System.out.println("[screen] " + AppDriver.describe(overview));
  }
}
