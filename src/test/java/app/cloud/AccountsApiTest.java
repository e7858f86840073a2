package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.callback.ApiCallback;
import app.callback.DialogListener;

import host.CloudServer;
import host.Harness;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountsApiTest
{
  private final List<JSONObject> replies = new ArrayList<>();
  private int errors;
  private AccountsApi api;
  private CloudServer cloud;

  @Before
  public void setUp()
  {
    cloud = Harness.start();
    final ApiCallback session = replies::add;
    final DialogListener serializer = () -> errors++;
    api = new AccountsApi(session, serializer);
  }

  @Test
  public void loginReachesTheCloudAndTheTokenReplyTheCallback() throws Exception
  {
    cloud.addAccount("anna@mail.example", "Geheim123!");
    api.login("anna@mail.example", "Geheim123!");
    assertTrue(Harness.waitFor(() -> !replies.isEmpty() || errors > 0, 10000));
    assertEquals(0, errors);
    assertTrue(replies.get(0).getString("x-access-token").length() > 10);
  }

  @Test
  public void wrongPasswordTakesTheErrorPath()
  {
    cloud.addAccount("bert@mail.example", "Geheim123!");
    api.login("bert@mail.example", "falsch");
    assertTrue(Harness.waitFor(() -> !replies.isEmpty() || errors > 0, 10000));
    assertEquals(1, errors);
    assertFalse(replies.stream().anyMatch(r -> r.has("x-access-token")));
  }
}
