/*
 * Runs a delayed follow-up for SoftwareUpgradeFragment, chosen by actionCode. Code 0 closes the
 * loading dialog, code 1 resends the base firmware download on B9, and any other value resends the
 * first radio firmware part on B8.
 */
package app.upgrade;

import app.util.AppHelper;

public final class DelayedActionTask implements Runnable {
    public final int actionCode;
    public final SoftwareUpgradeFragment owner;

    public DelayedActionTask(SoftwareUpgradeFragment owner, int actionCode) {
        this.actionCode = actionCode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Only code 0 runs after the fragment is detached, so the loading dialog still closes; the
        // two resends need an attached owner.
        if (actionCode != 0 && !owner.isAdded()) {
            return;
        }
        switch (actionCode) {
            case 0:
                owner.loadingDialog.dismissSafely();
                return;
            case 1:
                owner.radioClient.publish(AppHelper.buildCommandTopic(owner.activity.deviceSerial, "B9"),
                        AppHelper.withHashPrefix(SoftwareRequests.baseFirmwareDownload(owner.firmwareInfo.basisFirmware)));
                break;
            default:
                owner.radioClient.publish(AppHelper.buildCommandTopic(owner.activity.deviceSerial, "B8"),
                        AppHelper.withHashPrefix(SoftwareRequests.rtosDownload(owner.firmwareInfo.radioFirmwarePart1)));
                break;
        }
    }
}
