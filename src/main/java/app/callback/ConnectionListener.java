/*
 * Callback through which the MQTT session hands on each incoming message.
 */
package app.callback;

/**
 * Receives each MQTT message: the topic (".../deviceId/V/code") and the payload without its "#".
 */
public interface ConnectionListener
{
  void onMessage(String pTopic, String pPayload);
}
