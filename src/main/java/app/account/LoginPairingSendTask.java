/*
 * Timer task that sends one message to a login pairing socket; the timer's own thread only starts
 * a SocketWriter and returns, so the socket write itself never blocks the timer.
 */
package app.account;

import java.util.TimerTask;

public final class LoginPairingSendTask extends TimerTask {
    public final ThermostatClient.LoginPairingTask task;
    public final String message;

    @Override
    public final void run() {
        // This reads task.socket when the timer fires, one second after scheduling, and writes on
        // a new thread.
        new ThermostatClient.SocketWriter(task.socket, message).start();
    }

    public LoginPairingSendTask(ThermostatClient.LoginPairingTask task, String message) {
        this.task = task;
        this.message = message;
    }
}
