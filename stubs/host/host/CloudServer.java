// Stand-in for the thermostat cloud server: a small HTTP server on 127.0.0.1 that does the real work of the
// endpoints the app calls, on an in-memory store. Replies are computed from what the app sent.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudServer
{
  /** One account of the cloud. */
  public static final class Account
  {
    public final String mail;
    public String       password;
    public boolean      active;
    public final String activationCode;
    public final String userPublicId = UUID.randomUUID().toString();
    public final String mqttUsername;
    public final String mqttPassword = UUID.randomUUID().toString().substring(0, 12);

    Account(final String pMail, final String pPassword, final int pNumber)
    {
      mail = pMail;
      password = pPassword;
      activationCode = String.format("%06d", 100000 + (pMail.hashCode() & 0x7fffffff) % 900000);
      mqttUsername = String.format("%012x", 0xA1B2C3000000L + pNumber);
    }
  }

  public final Map<String, Account> accounts = new ConcurrentHashMap<>();
  private final Map<String, String> tokens   = new ConcurrentHashMap<>();
  private final HttpServer          server;

  public CloudServer() throws IOException
  {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int port()
  {
    return server.getAddress().getPort();
  }

  /** An active account, as if registered and activated earlier. */
  public synchronized Account addAccount(final String pMail, final String pPassword)
  {
    final Account account = new Account(pMail, pPassword, accounts.size() + 1);
    account.active = true;
    accounts.put(pMail, account);
    return account;
  }

  private void handle(final HttpExchange pExchange) throws IOException
  {
    int status = 200;
    JSONObject reply;
    try
    {
      final String path = pExchange.getRequestURI().getPath().substring(1);
      final String body = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      final JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
      final String auth = pExchange.getRequestHeaders().getFirst("Authorization");
      if (path.equals("login"))
      {
        reply = login(auth);
      }
      else
      {
        final Account account = auth == null || !auth.startsWith("Bearer ") ? null : accountOf(auth.substring(7));
        reply = account == null ? null : answer(account, path, pExchange.getRequestMethod(), json);
        if (reply == null && account == null)
        {
          reply = new JSONObject().put("message", "not authorized");
        }
      }
      if (reply == null)
      {
        status = 404;
        reply = new JSONObject().put("message", "unknown request " + path);
      }
      else if (reply.has("error_status"))
      {
        status = reply.getInt("error_status");
        reply.remove("error_status");
      }
    }
    catch (final JSONException | RuntimeException pE)
    {
      status = 400;
      reply = new JSONObject();
    }
    final byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
    pExchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    pExchange.sendResponseHeaders(status, out.length);
    try (OutputStream stream = pExchange.getResponseBody())
    {
      stream.write(out);
    }
  }

  private Account accountOf(final String pToken)
  {
    final String mail = tokens.get(pToken);
    return mail == null ? null : accounts.get(mail);
  }

  /** GET login with Basic mail:password; an unknown mail, a wrong password or an inactive account is refused with 401. */
  private JSONObject login(final String pAuth) throws JSONException
  {
    if (pAuth != null && pAuth.startsWith("Basic "))
    {
      final String[] credentials = new String(Base64.getDecoder().decode(pAuth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
      final Account account = accounts.get(credentials[0]);
      if (account != null && account.active && credentials.length == 2 && account.password.equals(credentials[1]))
      {
        final String token = UUID.randomUUID().toString();
        tokens.put(token, account.mail);
        return new JSONObject().put("x-access-token", token).put("message", "login");
      }
    }
    return new JSONObject().put("error_status", 401).put("message", "wrong credentials");
  }

  /** The endpoints that need a valid bearer token; null for an unknown one. */
  private JSONObject answer(final Account pAccount, final String pPath, final String pMethod, final JSONObject pBody) throws JSONException
  {
    switch (pPath)
    {
      case "get_self":
        return new JSONObject().put("user", new JSONArray().put(new JSONObject()
          .put("user_public_id", pAccount.userPublicId)
          .put("mail", pAccount.mail)
          .put("mqtt_password", pAccount.mqttPassword)
          .put("mqtt_username", pAccount.mqttUsername)
          .put("notification", "")));
      default:
        return null;
    }
  }
}
