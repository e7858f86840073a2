package app.security;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import host.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest
{
  @Test
  public void storedValueComesBackAndAMissingAliasGivesEmpty() throws Exception
  {
    Harness.start();
    final Context context = RuntimeEnvironment.getApplication();
    SecureStorage.putSecureValue(context, "aliasUserNameCometWifi", "anna@mail.example");
    assertEquals("anna@mail.example", SecureStorage.getSecureValue(context, "aliasUserNameCometWifi"));
    assertEquals("", SecureStorage.getSecureValue(context, "aliasUnbekannt"));
  }
}
