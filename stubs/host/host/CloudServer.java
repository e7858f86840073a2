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
import java.util.function.Predicate;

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
    /** Parallel runs share the one broker: each run's MQTT users (and so topics) are its own. */
    private static final long RUN = (long) new java.util.Random().nextInt(0xFFFF) << 12;
    /** The account's lists as the get_all_* endpoints hand them out. */
    public final Map<String, JSONArray> lists = new ConcurrentHashMap<>();

    Account(final String pMail, final String pPassword, final int pNumber)
    {
      mail = pMail;
      password = pPassword;
      activationCode = String.format("%06d", 100000 + (pMail.hashCode() & 0x7fffffff) % 900000);
      mqttUsername = String.format("%012x", 0xA1B2C3000000L + RUN + pNumber);
    }
  }

  public final Map<String, Account> accounts = new ConcurrentHashMap<>();
  /** The newest software per device type ("0012" Wi-Fi thermostat, "0011" legacy), as get_sw_all hands it out. */
  public final Map<String, JSONObject> softwareVersions = new ConcurrentHashMap<>();
  /** Tells whether the thermostat with this MAC is connected (the thermostat stand-in sets it). */
  public volatile Predicate<String> online = pMac -> false;
  private final Map<String, String> tokens   = new ConcurrentHashMap<>();
  /** Accounts made so far: each gets its own MQTT user, also after others were deleted. */
  private int                       numbered;
  private final HttpServer          server;

  public CloudServer() throws IOException
  {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
    // the software the cloud holds at its start: the versions the app knows at its first start (no update hint)
    softwareVersions.put("0012", new JSONObject(Map.of("software_name", "WiFi Thermostat", "software_version", "4.9",
      "stm8_version", "4.9", "da16200_version", "2.4.0.3", "radio_download", "https://download.cloud.example/da16200.img",
      "radio_install", "https://download.cloud.example/da16200_install.img", "base_download", "https://download.cloud.example/stm8.bin")));
    softwareVersions.put("0011", new JSONObject(Map.of("software_name", "Funk", "software_version", "2.5.0.1",
      "stm8_version", "2.5", "da16200_version", "2.5.0.1", "radio_download", "https://ota.vendor.example/legacy/rtos.img",
      "radio_install", "https://ota.vendor.example/legacy/slib.img", "base_download", "https://ota.vendor.example/legacy/stm8.dts")));
  }

  public int port()
  {
    return server.getAddress().getPort();
  }

  /** An active account, as if registered and activated earlier. */
  public synchronized Account addAccount(final String pMail, final String pPassword)
  {
    final Account account = new Account(pMail, pPassword, ++numbered);
    account.active = true;
    accounts.put(pMail, account);
    return account;
  }

  /**
   * A room as the app creates it (group, group management, the 13 room profiles), holding the
   * thermostats pMacs (device management, device group, device profiles); returns the group id.
   */
  public String seedRoom(final Account pAccount, final String pName, final String pIcon, final String... pMacs)
  {
    try
    {
      final String groupId = create(pAccount, "groups", "group_public_id",
        new JSONObject().put("user_public_id", pAccount.userPublicId).put("own_group", true)).getString("group_public_id");
      create(pAccount, "group_managements", "gm_public_id",
        new JSONObject().put("group_id", groupId).put("name", pName).put("icon_name", pIcon).put("role", "10"));
      final String[][] defaults = { { "A0", "20" }, { "A2", "00" }, { "A3", "0100" }, { "A5", "800A" }, { "A7", "#" }, { "A8", "#" },
        { "A9", "#" }, { "AA", "#" }, { "AB", "#" }, { "AC", "#" }, { "AD", "#" }, { "AE", "#" }, { "B0", "#" } };
      for (final String[] profile : defaults)
      {
        create(pAccount, "room_profiles", "rp_public_id",
          new JSONObject().put("group_id", groupId).put("profile_id", profile[0]).put("profile_value", profile[1]));
      }
      for (final String mac : pMacs)
      {
        create(pAccount, "device_managements", "dm_public_id", new JSONObject().put("mac", mac)
          .put("device_name", "Thermostat " + mac.substring(8)).put("device_type_id", "0012").put("ssid_name", "Heimnetz"));
        create(pAccount, "device_groups", "dg_public_id", new JSONObject().put("group_id", groupId).put("mac", mac));
        for (final String[] profile : new String[][] { { "B0", "#" }, { "B1", "4.8" }, { "B2", "2.4.0.3" }, { "A6", "5A" }, { "B3", "-67" } })
        {
          create(pAccount, "device_profiles", "dp_public_id",
            new JSONObject().put("mac", mac).put("profile_id", profile[0]).put("profile_value", profile[1]));
        }
      }
      return groupId;
    }
    catch (final JSONException pE)
    {
      throw new IllegalStateException(pE);
    }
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
      else if (path.equals("create_user") || path.equals("activate_user"))
      {
        reply = path.equals("create_user") ? createUser(json) : activateUser(json);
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

  private static String newId()
  {
    return UUID.randomUUID().toString().replace("-", "");
  }

  private static JSONObject message(final String pText) throws JSONException
  {
    return new JSONObject().put("message", pText);
  }

  /** POST create_user {mail, password}: a new inactive account; its activation code goes out as a mail would (the log). */
  private synchronized JSONObject createUser(final JSONObject pBody) throws JSONException
  {
    final String mail = pBody.getString("mail");
    if (accounts.containsKey(mail))
    {
      return message("mail already registered");
    }
    final Account account = new Account(mail, pBody.getString("password"), ++numbered);
    accounts.put(mail, account);
    System.out.println("[cloud] activation mail to " + mail + ": code " + account.activationCode);
    return message("user created");
  }

  /** POST activate_user {mail, code}. */
  private JSONObject activateUser(final JSONObject pBody) throws JSONException
  {
    final Account account = accounts.get(pBody.optString("mail"));
    if (account == null || !account.activationCode.equals(pBody.optString("code")))
    {
      return message("wrong activation code").put("error_status", 400);
    }
    account.active = true;
    return message("user activated");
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

  private static JSONArray list(final Account pAccount, final String pName)
  {
    return pAccount.lists.computeIfAbsent(pName, pKey -> new JSONArray());
  }

  /** Adds pEntry under its new id pIdKey to the list pName; the reply carries the id. */
  private static JSONObject create(final Account pAccount, final String pName, final String pIdKey, final JSONObject pEntry) throws JSONException
  {
    final String id = newId();
    final JSONObject entry = new JSONObject().put(pIdKey, id);
    for (final java.util.Iterator<String> keys = pEntry.keys(); keys.hasNext(); )
    {
      final String key = keys.next();
      entry.put(key, pEntry.get(key));
    }
    synchronized (pAccount)
    {
      list(pAccount, pName).put(entry);
    }
    return new JSONObject().put(pIdKey, id);
  }

  /** Changes the entry with that id in the list pName to the values sent; false if there is none. */
  private static boolean update(final Account pAccount, final String pName, final String pIdKey, final String pId, final JSONObject pBody) throws JSONException
  {
    synchronized (pAccount)
    {
      final JSONArray entries = list(pAccount, pName);
      for (int i = 0; i < entries.length(); i++)
      {
        final JSONObject entry = entries.getJSONObject(i);
        if (entry.getString(pIdKey).equals(pId))
        {
          for (final java.util.Iterator<String> keys = pBody.keys(); keys.hasNext(); )
          {
            final String key = keys.next();
            entry.put(key, pBody.get(key));
          }
          return true;
        }
      }
      return false;
    }
  }

  /** Removes the entries of list pName whose pKey is pValue; how many went. */
  private static int remove(final Account pAccount, final String pName, final String pKey, final String pValue) throws JSONException
  {
    synchronized (pAccount)
    {
      final JSONArray entries = list(pAccount, pName);
      final JSONArray kept = new JSONArray();
      for (int i = 0; i < entries.length(); i++)
      {
        if (!entries.getJSONObject(i).optString(pKey).equals(pValue))
        {
          kept.put(entries.getJSONObject(i));
        }
      }
      pAccount.lists.put(pName, kept);
      return entries.length() - kept.length();
    }
  }

  /** The value of the entry with pKey = pValue in list pName, or null. */
  public static JSONObject find(final Account pAccount, final String pName, final String pKey, final String pValue)
  {
    synchronized (pAccount)
    {
      final JSONArray entries = list(pAccount, pName);
      for (int i = 0; i < entries.length(); i++)
      {
        if (entries.optJSONObject(i).optString(pKey).equals(pValue))
        {
          return entries.optJSONObject(i);
        }
      }
      return null;
    }
  }

  /** The account whose device managements hold pMac, or null. */
  public Account ownerOf(final String pMac)
  {
    for (final Account account : accounts.values())
    {
      if (find(account, "device_managements", "mac", pMac) != null)
      {
        return account;
      }
    }
    return null;
  }

  /** The endpoints that need a valid bearer token; null for an unknown one. An id is appended to the name with no separator. */
  private JSONObject answer(final Account pAccount, final String pPath, final String pMethod, final JSONObject pBody) throws JSONException
  {
    if (pPath.startsWith("get_all_"))
    {
      final String name = pPath.substring(8);
      synchronized (pAccount)
      {
        return new JSONObject().put(name, new JSONArray(list(pAccount, name).toString()));
      }
    }
    if (pPath.startsWith("get_sw_all/"))
    {
      final JSONObject versions = softwareVersions.get(pPath.substring(11));
      return versions == null ? null : new JSONObject().put("sw_versions", versions);
    }
    switch (pPath)
    {
      case "get_self":
        return new JSONObject().put("user", new JSONArray().put(new JSONObject()
          .put("user_public_id", pAccount.userPublicId)
          .put("mail", pAccount.mail)
          .put("mqtt_password", pAccount.mqttPassword)
          .put("mqtt_username", pAccount.mqttUsername)
          .put("notification", "")));
      case "update_self":
        final String password = pBody.getString("password");
        if (password.isEmpty() || password.equals(pAccount.password))
        {
          return message("wrong password");
        }
        pAccount.password = password;
        return message("password changed");
      case "delete_self":
        accounts.remove(pAccount.mail);
        tokens.values().removeIf(pAccount.mail::equals);
        return message("user deleted");
      case "create_group":
        return new JSONObject().put("group_id", create(pAccount, "groups", "group_public_id", pBody).getString("group_public_id"));
      case "create_group_management":
        return create(pAccount, "group_managements", "gm_public_id", pBody.put("role", "10"));
      case "create_room_profile":
        return create(pAccount, "room_profiles", "rp_public_id", pBody);
      case "create_device_group":
        return create(pAccount, "device_groups", "dg_public_id", pBody);
      case "create_device_profile":
        return create(pAccount, "device_profiles", "dp_public_id", pBody);
      case "create_device_management":
        // a room made without a thermostat sends an empty MAC: no device that could clash with another
        if (!pBody.getString("mac").isEmpty() && ownerOf(pBody.getString("mac")) != null)
        {
          return message("device already registered");
        }
        return create(pAccount, "device_managements", "dm_public_id", pBody);
      case "device_status_all":
        final JSONArray states = new JSONArray();
        final JSONArray managements = list(pAccount, "device_managements");
        for (int i = 0; i < managements.length(); i++)
        {
          final String mac = managements.getJSONObject(i).getString("mac");
          states.put(deviceState(pAccount, mac).put("mac", mac));
        }
        return new JSONObject().put("status", states);
      default:
        break;
    }
    if (pPath.startsWith("device_status"))
    {
      // as one entry of device_status_all
      return deviceState(pAccount, pPath.substring(13));
    }
    if (pPath.startsWith("delete_device"))
    {
      final String mac = pPath.substring(13);
      final int removed = remove(pAccount, "device_managements", "mac", mac);
      remove(pAccount, "device_groups", "mac", mac);
      remove(pAccount, "device_profiles", "mac", mac);
      return removed > 0 ? message("deleted") : message("unknown device");
    }
    if (pPath.startsWith("delete_room"))
    {
      final String id = pPath.substring(11);
      final JSONObject room = find(pAccount, "group_managements", "gm_public_id", id);
      if (room == null)
      {
        return message("unknown room");
      }
      remove(pAccount, "group_managements", "gm_public_id", id);
      remove(pAccount, "groups", "group_public_id", room.getString("group_id"));
      remove(pAccount, "room_profiles", "group_id", room.getString("group_id"));
      remove(pAccount, "device_groups", "group_id", room.getString("group_id"));
      return message("deleted");
    }
    for (final String[] kind : new String[][] { { "update_group_management", "group_managements", "gm_public_id", "group management updated" },
      { "update_room_profile", "room_profiles", "rp_public_id", "room profile updated" },
      { "update_device_profile", "device_profiles", "dp_public_id", "device profile updated" },
      { "update_device_management", "device_managements", "dm_public_id", "device management updated" } })
    {
      if (pPath.startsWith(kind[0]))
      {
        return update(pAccount, kind[1], kind[2], pPath.substring(kind[0].length()), pBody) ? message(kind[3]) : message("unknown entry");
      }
    }
    return null;
  }

  /** A device's state as device_status tells it: online or offline, and whether its room is on holiday. */
  private JSONObject deviceState(final Account pAccount, final String pMac) throws JSONException
  {
    final JSONObject link = find(pAccount, "device_groups", "mac", pMac);
    final JSONObject holiday = link == null ? null : roomProfile(pAccount, link.getString("group_id"), "A7");
    return new JSONObject().put("status", online.test(pMac) ? "online" : "offline")
      .put("holiday", holiday != null && !"#".equals(holiday.optString("profile_value", "#")));
  }

  /** The data point pCode of the room pGroupId (room_profiles), or null. */
  public static JSONObject roomProfile(final Account pAccount, final String pGroupId, final String pCode)
  {
    synchronized (pAccount)
    {
      final JSONArray entries = list(pAccount, "room_profiles");
      for (int i = 0; i < entries.length(); i++)
      {
        final JSONObject entry = entries.optJSONObject(i);
        if (entry.optString("group_id").equals(pGroupId) && entry.optString("profile_id").equals(pCode))
        {
          return entry;
        }
      }
      return null;
    }
  }
}
