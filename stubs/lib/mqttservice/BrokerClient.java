// Stand-in for the Android MQTT service client (MqttAndroidClient, not on the class path): the members the app calls, handing on to Paho's MqttAsyncClient.
package mqttservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * An MQTT client for one broker and client id. Paho runs the connection in this process; what it
 * reports on its own threads (connection results, messages, deliveries, losses) is queued and
 * handed to the callers on the main thread by this receiver, woken through a local broadcast, as
 * the Android service client does. Without a registered receiver nothing is handed on.
 */
public class BrokerClient extends BroadcastReceiver
{
  private static final String TAG = "BrokerClient";

  private static final String ACTION_CALLBACK = "mqttservice.BrokerClient.callback";

  /** Each one is told of every message, delivery, lost and completed connection. */
  public final List<MqttCallback> callbacks = new ArrayList<>();

  public boolean receiverRegistered = false;

  /** There is no service to bind (Paho runs in this process), so this stays false and the connection null. */
  public boolean serviceBound = false;

  public ServiceConnection serviceConnection = null;

  public final Context context;

  private final MqttAsyncClient client;

  private final Queue<Runnable> events = new ConcurrentLinkedQueue<>();

  public BrokerClient(final Context pContext, final String pServerUri, final String pClientId)
  {
    context = pContext;
    try
    {
      client = new MqttAsyncClient(pServerUri, pClientId, new MemoryPersistence());
    }
    catch (MqttException e)
    {
      throw new IllegalArgumentException("invalid broker address or client id: " + pServerUri + " " + pClientId, e);
    }
    client.setCallback(new MqttCallbackExtended()
    {
      @Override
      public void connectComplete(final boolean pReconnect, final String pServerUri)
      {
        post(() ->
        {
          for (final MqttCallback callback : new ArrayList<>(callbacks))
          {
            if (callback instanceof MqttCallbackExtended)
            {
              ((MqttCallbackExtended) callback).connectComplete(pReconnect, pServerUri);
            }
          }
        });
      }

      @Override
      public void connectionLost(final Throwable pCause)
      {
        post(() ->
        {
          for (final MqttCallback callback : new ArrayList<>(callbacks))
          {
            callback.connectionLost(pCause);
          }
        });
      }

      @Override
      public void messageArrived(final String pTopic, final MqttMessage pMessage)
      {
        post(() ->
        {
          for (final MqttCallback callback : new ArrayList<>(callbacks))
          {
            try
            {
              callback.messageArrived(pTopic, pMessage);
            }
            catch (Exception e)
            {
              Log.e(TAG, "messageArrived " + pTopic, e);
            }
          }
        });
      }

      @Override
      public void deliveryComplete(final IMqttDeliveryToken pToken)
      {
        post(() ->
        {
          for (final MqttCallback callback : new ArrayList<>(callbacks))
          {
            callback.deliveryComplete(pToken);
          }
        });
      }
    });
  }

  /** Queues an event and wakes the registered receiver on the main thread. */
  private void post(final Runnable pEvent)
  {
    events.add(pEvent);
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CALLBACK));
  }

  @Override
  public void onReceive(final Context pContext, final Intent pIntent)
  {
    Runnable event;
    while ((event = events.poll()) != null)
    {
      event.run();
    }
  }

  public void registerReceiver(final BroadcastReceiver pReceiver)
  {
    LocalBroadcastManager.getInstance(context).registerReceiver(pReceiver, new IntentFilter(ACTION_CALLBACK));
    receiverRegistered = true;
  }

  /**
   * Connects; the returned token's action callback (pListener, or one set on the token later) is
   * told the outcome on the main thread.
   */
  public IMqttToken connect(final MqttConnectOptions pOptions, final Object pUserContext, final IMqttActionListener pListener)
  {
    if (!receiverRegistered)
    {
      registerReceiver(this);
    }
    final MqttToken token = new MqttToken(client.getClientId());
    token.setActionCallback(pListener);
    token.setUserContext(pUserContext);
    final IMqttActionListener outcome = new IMqttActionListener()
    {
      @Override
      public void onSuccess(final IMqttToken pConnectToken)
      {
        post(() ->
        {
          if (token.getActionCallback() != null)
          {
            token.getActionCallback().onSuccess(token);
          }
        });
      }

      @Override
      public void onFailure(final IMqttToken pConnectToken, final Throwable pError)
      {
        post(() ->
        {
          if (token.getActionCallback() != null)
          {
            token.getActionCallback().onFailure(token, pError);
          }
        });
      }
    };
    try
    {
      client.connect(pOptions, pUserContext, outcome);
    }
    catch (MqttException e)
    {
      outcome.onFailure(null, e);
    }
    return token;
  }

  public boolean isConnected()
  {
    return client.isConnected();
  }

  /** Publishes with QoS 0, not retained. */
  public void publish(final String pTopic, final byte[] pPayload)
  {
    try
    {
      client.publish(pTopic, pPayload, 0, false);
    }
    catch (MqttException e)
    {
      Log.e(TAG, "publish " + pTopic, e);
    }
  }

  /** Subscribes with QoS 0. */
  public void subscribe(final String pTopic)
  {
    try
    {
      client.subscribe(pTopic, 0);
    }
    catch (MqttException e)
    {
      Log.e(TAG, "subscribe " + pTopic, e);
    }
  }

  public void unsubscribe(final String pTopic)
  {
    try
    {
      client.unsubscribe(pTopic);
    }
    catch (MqttException e)
    {
      Log.e(TAG, "unsubscribe " + pTopic, e);
    }
  }

  public void disconnect()
  {
    try
    {
      client.disconnect();
    }
    catch (MqttException e)
    {
      Log.e(TAG, "disconnect", e);
    }
  }

  /** Ends the connection, if any, at once and frees Paho's resources; the client cannot connect again. */
  public void close()
  {
    try
    {
      if (client.isConnected())
      {
        client.disconnectForcibly(0, 1000);
      }
      client.close(true);
    }
    catch (MqttException e)
    {
      Log.e(TAG, "close", e);
    }
  }

  /** Drops the callbacks and undelivered events and unregisters the receiver if still registered. */
  public void release()
  {
    callbacks.clear();
    events.clear();
    if (receiverRegistered)
    {
      LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
      receiverRegistered = false;
    }
  }
}
