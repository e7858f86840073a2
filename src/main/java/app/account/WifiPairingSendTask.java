/*
 * Timer task that sends one message over the socket of a Wi-Fi pairing task. It works like its
 * login counterpart: the timer thread only creates and starts a SocketWriter, then returns.
 */
package app.account;

import java.util.TimerTask;

public final class WifiPairingSendTask extends TimerTask {
    public final ThermostatClient.WifiPairingTask task;
    public final String message;

    @Override
    public final void run() {
        // This reads task.socket when the timer fires, one second after scheduling, so the write
        // happens on a fresh thread.
        ThermostatClient.SocketWriter writer = new ThermostatClient.SocketWriter(task.socket, message);
        writer.start();
    }

    public WifiPairingSendTask(ThermostatClient.WifiPairingTask pairingTask, String message) {
        this.task = pairingTask;
        this.message = message;
    }
}
