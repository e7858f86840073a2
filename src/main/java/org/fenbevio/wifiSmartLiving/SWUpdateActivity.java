/*
 * Drives a firmware update of one device over MQTT from a screen that shows its two firmware
 * versions. onUpdateStart picks a plan and calls advanceUpdateStep, which sends the command for
 * each step. Each accepted reply in onMessage calls advanceUpdateStep again, so the plan moves
 * forward one reply at a time. A five-minute timeout, armed by most command steps, cancels the run
 * if no reply comes. The cancelled flag blocks further steps after a timeout, a rejected reply, a
 * user cancel or onPause, and the last step writes the target versions into updateDevice and the
 * shared AppDataStore.
 */
package org.fenbevio.wifiSmartLiving;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import app.account.BackgroundWorker;
import app.account.DelayedTask;
import app.listener.SoftwareUpdateClickListener;
import app.cloud.AccountsApi;
import app.dialog.AlertDialogs;
import app.dialog.ProgressView;
import app.mqtt.MqttManager;
import app.settings.AppDataStore;
import app.upgrade.SoftwareRequests;
import app.util.AppHelper;

import app.callback.ApiCallback;
import app.callback.ConfirmCallback;
import app.callback.ConnectionListener;
import app.callback.ConnectionStateListener;
import app.callback.DialogCallback;
import app.callback.WorkerCallback;

import base.BaseActivity;

import app.model.DeviceProfile;
import app.model.UpdateItem;
import app.model.UserAccount;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONObject;

import app.util.HexUtils;

import app.listener.ClickListener;

/**
 * Runs a firmware update as a sequence of steps over MQTT. Each accepted reply on a B8 or B9 topic
 * advances stepIndex, and stepCount is the total step count of the chosen plan.
 */
public class SWUpdateActivity extends BaseActivity implements ConnectionListener, ConnectionStateListener, ProgressView.Listener, ApiCallback, ConfirmCallback, DialogCallback, WorkerCallback
{
    public AppHelper commandHelper;
    /**
     * This is null whenever no timeout is armed, and only startTimeoutTimer and stopTimeoutTimer
     * assign it.
     */
    public BackgroundWorker timeoutTimer;
    public MqttManager connection;
    public AccountsApi serverClient;
    /**
     * Holds the target versions and firmware images for the update: radioFirmwarePart1 and
     * radioFirmwarePart2 for funk, basisFirmware for base, plus stm8Version and da16200Version,
     * which are written at the end.
     */
    public UserAccount updateInfo;
    /**
     * The device being updated, read from the starting intent in onCreate. Its stm8UpToDate and
     * da16200UpToDate flags pick the plan.
     */
    public UpdateItem updateDevice;
    public ProgressView progressView;
    public AppCompatTextView stm8VersionText;
    public AppCompatTextView da16200VersionText;
    public AppCompatTextView startUpdateText;
    public AppCompatImageView connectionStateImage;
    /**
     * Once this is true, advanceUpdateStep does nothing, so late replies cannot move the steps;
     * only onUpdateStart clears it.
     */
    public boolean cancelled = false;
    public int stepCount = 0;
    /**
     * Counts the steps done in the current run. It is 0 before the first advance, which makes it
     * 1.
     */
    public int stepIndex = 0;

    public final void stopTimeoutTimer()
    {
        // The null check makes repeated calls harmless. shutdownNow ends the worker's executor and
        // interrupts its pending DelayedTask.
        if ( timeoutTimer != null )
        {
            timeoutTimer.executor.shutdownNow();
            timeoutTimer = null;
        }
    }


    public final void sendRenewCommand()
    {
        // The renew step stops the timeout and arms no new one, so the last device reply is
        // awaited with no time limit.
        stopTimeoutTimer();
        connection.publish( "B8", updateDevice.deviceId, AppHelper.stringToHex( "AT+NWOTARENEW" ) );
    }

    public final void assignFirmwareVersion( boolean secondFirmware )
    {
        DeviceProfile profile;

        // The flag picks which of updateDevice's two profiles gets its target version; the store
        // loop below sets both codes either way.
        if ( secondFirmware )
        {
            profile = updateDevice.da16200Profile;
            profile.value = updateInfo.da16200Version;
        }
        else
        {
            profile = updateDevice.stm8Profile;
            profile.value = updateInfo.stm8Version;
        }

        AppDataStore store = AppDataStore.getInstance();
        int deviceCount = 0;

        // Scans the shared store for entries with the same deviceId: code B1 takes the stm8
        // version, code B8 takes the da16200 version, and other codes are skipped. For example,
        // with entries D/B1, D/B9, D/B8 and D/B1, the first D/B1 and the D/B8 are set, the count
        // reaches 2, and the final D/B1 is left as it was.
        for ( int i = 0; i < store.deviceProfiles.size(); i++ )
        {
            DeviceProfile device = store.deviceProfiles.get( i );

            if ( TextUtils.equals( device.deviceId, updateDevice.deviceId ) )
            {
                boolean versionAssigned = false;

                if ( TextUtils.equals( device.code, "B1" ) )
                {
                    store.deviceProfiles.get( i ).value = updateInfo.stm8Version;
                    versionAssigned = true;
                }
                else if ( TextUtils.equals( device.code, "B8" ) )
                {
                    store.deviceProfiles.get( i ).value = updateInfo.da16200Version;
                    versionAssigned = true;
                }

                if ( versionAssigned )
                {
                    deviceCount++;

                    if ( deviceCount >= 2 )
                    {
                        break;
                    }
                }
            }
        }

        // Both texts are rewritten from updateDevice's profiles, showing the one just changed
        // beside the other's current value.
        stm8VersionText.setText( updateDevice.stm8Profile.getValue() );
        da16200VersionText.setText( updateDevice.da16200Profile.getValue() );
    }

    public final void showUpdateSuccess()
    {
        // Sends the fixed AF payload to the device before the screen switches to its success
        // state.
        connection.publish( "AF", updateDevice.deviceId, "00000600" );
        progressView.animation.stop();
        progressView.animationView.setBackgroundResource( R.drawable.et_000 );
        String success = getResources().getString( R.string.fertig );
        progressView.setStatus( success, true );
        String message = getResources().getString( R.string.software_update_erfolgreich );
        progressView.setProgress( message, 100 );
        startUpdateText.setVisibility( View.GONE );
        // Stopping the timeout here matters for the base-only plan, because the timer armed at its
        // download step is still running at success.
        stopTimeoutTimer();
    }

    public final void sendFunkDownload()
    {
        // Arms a fresh five-minute timeout, replacing any running one, before the download command
        // goes out on the B8 topic.
        startTimeoutTimer();
        connection.publish( "B8", updateDevice.deviceId, SoftwareRequests.rtosDownload( updateInfo.radioFirmwarePart1 ) );
    }

    public final void sendFunkInstall()
    {
        stopTimeoutTimer();
        // The command is published at once, while the new timeout is armed 200 ms later on a
        // Handler bound to the calling thread's Looper.
        new Handler().postDelayed( this::startTimeoutTimer, 200 );
        connection.publish( "B8", updateDevice.deviceId, SoftwareRequests.slibDownload( updateInfo.radioFirmwarePart2 ) );
    }

    public final void sendBaseDownload()
    {
        startTimeoutTimer();
        // Base firmware goes out on the B9 topic, and onMessage accepts the reply to it on B9.
        connection.publish( "B9", updateDevice.deviceId, SoftwareRequests.baseFirmwareDownload( updateInfo.basisFirmware ) );
    }

    public final void startTimeoutTimer()
    {
        stopTimeoutTimer();
        timeoutTimer = new BackgroundWorker( this );
        // 300000 ms is five minutes. The earlier timer is stopped first, so at most one timeout is
        // pending at any time.
        long delayMillis = 300000L;
        timeoutTimer.lastRunTime = delayMillis;
        timeoutTimer.executor.execute( new DelayedTask( timeoutTimer, delayMillis, 0 ) );
    }

    @Override
    public final void onResponse( JSONObject response )
    {
        String tag = "SWUpdateActivity";
        StringBuilder messageBuilder = new StringBuilder( "yy empfangenesJson() response: " );
        messageBuilder.append( response.toString() );
        String message = messageBuilder.toString();
        Log.e( tag, message );
        // The check runs on the whole JSON text, so any response that mentions status is parsed;
        // only a status other than online opens the dialog.
        if ( response.toString().contains( "status" ) )
        {
            if ( !TextUtils.equals( AppHelper.parseDeviceStatus( response ).status, "online" ) )
            {
                String title = getResources().getString( R.string.hinweis );
                String messageText = getResources().getString( R.string.comet_nicht_online );
                // The activity is passed as the dialog's callback, and its onConfirm closes the
                // screen.
                AlertDialogs.showStatusMessage( this, title, messageText, this );
            }
        }
    }

    @Override
    public final void onMessage( String topic, String response )
    {
        Log.e( "SWUpdateActivity", "yy dataReceived() param_topic: " + topic + " param_message: " + response );

        // Only valid device paths are read. The fifth path segment, index 4, must be B9 or B8, and
        // messages on any other topic are ignored.
        if ( AppHelper.isValidDevicePath( topic ) )
        {
            String[] topicParts = topic.split( "/" );
            boolean isEqual = TextUtils.equals( topicParts[ 4 ], "B9" );

            if ( isEqual || TextUtils.equals( topic.split( "/" )[ 4 ], "B8" ) )
            {
                // The hex payload is decoded and split on colons, and a last part of 0x00 accepts
                // the reply. The only other accepted reply is exactly +NWOTAFINAL:0x01, whose last
                // part is 0x01.
                String[] hexParts = AppHelper.hexToString( response ).split( ":" );
                String result = hexParts[ hexParts.length - 1 ];
                isEqual = TextUtils.equals( result, "0x00" );

                if ( !isEqual )
                {
                    isEqual = TextUtils.equals( AppHelper.hexToString( response ), "+NWOTAFINAL:0x01" );

                    if ( !isEqual )
                    {
                        // Any other reply cancels the run and shows the same message as a timeout.
                        cancelled = true;
                        progressView.stop();
                        String title = getResources().getString( R.string.hinweis );
                        String messageText = getResources().getString( R.string.timer_abgelaufen );
                        AlertDialogs.showStatusMessage( this, title, messageText, null );

                        return;
                    }
                }

                // Replies are not matched to a step: each accepted reply moves the plan forward by
                // exactly one step.
                advanceUpdateStep();
            }
        }
    }

    /**
     * Resets the state and picks a plan: 6 steps when both parts are out of date, 4 when only funk
     * is, 3 when only base is. When both are up to date, stepCount keeps its earlier value (0 on
     * a first run), and the first advance goes straight to success.
     */
    @Override
    public final void onUpdateStart()
    {
        // The timeout is armed before the first command, and the base and funk download steps
        // later replace it with their own.
        startTimeoutTimer();
        // Resetting cancelled to false and stepIndex to 0 lets a new run start after a cancel, a
        // timeout or onPause.
        cancelled = false;
        stepIndex = 0;
        boolean baseUpToDate = updateDevice.stm8UpToDate;
        boolean funkUpToDate = updateDevice.da16200UpToDate;

        if ( !baseUpToDate && !funkUpToDate )
        {
            stepCount = 6;
        }
        else if ( baseUpToDate && !funkUpToDate )
        {
            stepCount = 4;
        }
        else if ( !baseUpToDate && funkUpToDate )
        {
            stepCount = 3;
        }

        progressView.setStatus( "", false );
        advanceUpdateStep();
    }

    @Override
    public final void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        this.setContentView( R.layout.activity_software_update );
        connection = MqttManager.getInstance();
        connection.setListener( this );
        connection.setUiCallback( this );
        // The starting intent must carry an UpdateItem under this key. Without it, updateDevice is
        // null and the toolbar subtitle below fails.
        updateDevice = ( UpdateItem ) getIntent().getSerializableExtra( "updatetableDeviceIntent" );
        AppDataStore store = AppDataStore.getInstance();
        // Without stored latestVersions, a new UserAccount supplies the target versions.
        updateInfo = store.latestVersions == null ? new UserAccount() : store.latestVersions;
        commandHelper = new AppHelper( 0 );
        progressView = new ProgressView( this, this );
        serverClient = new AccountsApi( this, null );
        Toolbar toolbar = findViewById( R.id.software_update_toolbar );
        toolbar.setTitle( R.string.software_update_title );
        toolbar.setSubtitle( updateDevice.name );
        this.setToolbar( toolbar );
        // Navigation uses mode 0 and the exit text uses mode 1, both with SoftwareUpdateClickListener.
        View.OnClickListener clickListener = new SoftwareUpdateClickListener( this, 0 );
        toolbar.setNavigationOnClickListener( clickListener );
        connectionStateImage = this.findViewById( R.id.connection_state_image );

        // The icon reflects the connection at creation time, and onConnectionChanged keeps it
        // current afterwards.
        if ( connection.isConnected() )
        {
            connectionStateImage.setImageResource( R.drawable.wifi_connected );
        }
        else
        {
            connectionStateImage.setImageResource( R.drawable.wifi_disconnected );
        }

        stm8VersionText = findViewById( R.id.stm8_software_text_view );
        da16200VersionText = findViewById( R.id.da16200_software_text_view );
        startUpdateText = findViewById( R.id.start_software_update_text_view );
        View.OnClickListener startClickListener = new ClickListener( 1, this );
        startUpdateText.setOnClickListener( startClickListener );
        View exitView = findViewById( R.id.beende_ansicht_text_view );
        View.OnClickListener exitUpdateClickListener = new SoftwareUpdateClickListener( this, 1 );
        exitView.setOnClickListener( exitUpdateClickListener );
        stm8VersionText.setText( updateDevice.stm8Profile.getValue() );
        da16200VersionText.setText( updateDevice.da16200Profile.getValue() );
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Leaving the screen cancels any running update. onResume does not restart it, so the user
        // has to start a new run.
        cancelled = true;
        progressView.stop();
        stopTimeoutTimer();
    }

    @Override
    public final void onResume()
    {
        // Status is queried again on every resume; the answer arrives in onResponse.
        super.onResume();
        serverClient.getDeviceStatus( updateDevice.deviceId );
    }

    public final void showStepMessage( String message )
    {
        // Progress is HexUtils.toPercent(stepIndex, stepCount), for example stepIndex 3 with
        // stepCount 6.
        progressView.setProgress( message, HexUtils.toPercent( stepIndex, stepCount ) );
    }

    /**
     * Moves one step forward. Each branch sends the command for the new step and returns to wait
     * for the device reply. Success is shown once stepIndex passes stepCount, or after the final
     * step assigns versions.
     */
    public final void advanceUpdateStep()
    {
        if ( !cancelled )
        {
            stepIndex += 1;

            // A stepIndex beyond stepCount skips straight to success.
            if ( stepIndex <= stepCount )
            {
                // Plans are chosen by stepCount: 3 is base only, 4 is funk only, and 6 is base
                // then funk. With 6, steps 1 and 2 are base, steps 3 to 5 are funk, and step 6
                // ends the run.
                if ( stepCount != 3 )
                {
                    if ( stepCount != 4 )
                    {
                        if ( stepCount == 6 )
                        {
                            if ( stepIndex == 1 )
                            {
                                showStepMessage( getResources().getString( R.string.basis_software_wird_heruntergeladen ) );
                                sendBaseDownload();

                                return;
                            }

                            if ( stepIndex == 2 )
                            {
                                // The install step sends no command. It only updates the message
                                // and waits for the next device reply while the download's timeout
                                // keeps running.
                                showStepMessage( getResources().getString( R.string.basis_software_wird_installiert ) );

                                return;
                            }

                            if ( stepIndex == 3 )
                            {
                                showStepMessage( getResources().getString( R.string.funk_software_wird_heruntergeladen ) );
                                // The base version is recorded as the funk part begins, so a later
                                // stop in the funk steps still leaves the new stm8 version stored.
                                assignFirmwareVersion( false );
                                sendFunkDownload();

                                return;
                            }

                            if ( stepIndex == 4 )
                            {
                                showStepMessage( getResources().getString( R.string.funk_software_wird_heruntergeladen ) );
                                sendFunkInstall();

                                return;
                            }

                            if ( stepIndex == 5 )
                            {
                                showStepMessage( getResources().getString( R.string.funk_software_wird_installiert ) );
                                sendRenewCommand();

                                return;
                            }
                            // Step 6 records the funk version, then falls through to the success
                            // call below.
                            assignFirmwareVersion( true );
                        }
                        else
                        {
                            // Reached only for a stepCount other than 3, 4 or 6 that is still at
                            // least stepIndex; onUpdateStart never sets such a value.
                            return;
                        }
                    }
                    else
                    {
                        if ( stepIndex == 1 )
                        {
                            showStepMessage( getResources().getString( R.string.funk_software_wird_heruntergeladen ) );
                            sendFunkDownload();

                            return;
                        }

                        if ( stepIndex == 2 )
                        {
                            showStepMessage( getResources().getString( R.string.funk_software_wird_heruntergeladen ) );
                            sendFunkInstall();

                            return;
                        }

                        if ( stepIndex == 3 )
                        {
                            showStepMessage( getResources().getString( R.string.funk_software_wird_installiert ) );
                            sendRenewCommand();

                            return;
                        }
                        // Step 4 of the funk-only plan records the da16200 version and falls
                        // through to success.
                        assignFirmwareVersion( true );
                    }
                }
                else
                {
                    if ( stepIndex == 1 )
                    {
                        showStepMessage( getResources().getString( R.string.basis_software_wird_heruntergeladen ) );
                        sendBaseDownload();

                        return;
                    }

                    if ( stepIndex == 2 )
                    {
                        showStepMessage( getResources().getString( R.string.basis_software_wird_installiert ) );

                        return;
                    }
                    // Step 3 of the base-only plan records the stm8 version and falls through to
                    // success.
                    assignFirmwareVersion( false );
                }
            }
            // This is also reached at once when stepCount is 0, because stepIndex 1 is then above
            // it. A later accepted reply lands here again and repeats the success state.
            showUpdateSuccess();
        }
    }

    @Override
    public final void onUpdateCancelled()
    {
        cancelled = true;
        progressView.stop();
    }

    /**
     * Nothing happens here, so the screen stays open.
     */
    @Override
    public final void onDialogCancelled()
    {

    }

    @Override
    public final void onConfirm()
    {
        this.finish();
    }

    @Override
    public final void onConnectionChanged( boolean isConnected )
    {
        if ( isConnected )
        {
            connectionStateImage.setImageResource( R.drawable.wifi_connected );
        }
        else
        {
            connectionStateImage.setImageResource( R.drawable.wifi_disconnected );
        }
    }

    @Override
    public final void stopProgress()
    {
        progressView.stop();
    }

    /**
     * The five minute timeout armed by startTimeoutTimer has run out without a device reply: the
     * update is cancelled as after a rejected reply.
     */
    @Override
    public final void onTimeout()
    {
        cancelled = true;
        progressView.stop();
        String title = getResources().getString( R.string.hinweis );
        String messageText = getResources().getString( R.string.timer_abgelaufen );
        AlertDialogs.showStatusMessage( this, title, messageText, null );
    }

    /**
     * No usable broker login: the screen shows the offline state.
     */
    @Override
    public final void onConnectionUnavailable()
    {
        onConnectionChanged( false );
    }
}
