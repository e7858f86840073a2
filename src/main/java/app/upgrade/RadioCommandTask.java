/*
 * Runs a delayed follow-up for SoftwareUpgradeFragment, selected by actionCode. Code 1 resends the
 * second radio firmware part on B8, code 0 is the 25-second install fallback, and any other value
 * resends the AT+NWOTARENEW command on B8.
 */
package app.upgrade;

import app.util.AppHelper;

public final class RadioCommandTask implements Runnable {
    public final int actionCode;
    public final SoftwareUpgradeFragment owner;

    public RadioCommandTask(SoftwareUpgradeFragment owner, int actionCode) {
        this.actionCode = actionCode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Every code needs an attached fragment, since each one reads the owner's step, client,
        // activity or firmwareInfo.
        if (!owner.isAdded()) {
            return;
        }
        switch (actionCode) {
            case 0:
                // The install's fallback: moves on only while no answer has done so.
                if (owner.stepIndex != 3) {
                    return;
                }
                owner.advanceUpgradeStep();
                return;
            case 1:
                owner.radioClient.publish(AppHelper.buildCommandTopic(owner.activity.deviceSerial, "B8"),
                        AppHelper.withHashPrefix(SoftwareRequests.slibDownload(owner.firmwareInfo.radioFirmwarePart2)));
                break;
            default:
                owner.radioClient.publish(AppHelper.buildCommandTopic(owner.activity.deviceSerial, "B8"),
                        AppHelper.withHashPrefix(AppHelper.stringToHex("AT+NWOTARENEW")));
                break;
        }
    }
}
