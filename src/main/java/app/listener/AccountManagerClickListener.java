/*
 * Handles the two buttons of the account screen, chosen by mode: mode 0 cancels and closes the
 * screen, and any other mode runs a two-click password change. The first click only reveals the
 * password fields and sets the activity's passwordPending flag. Later clicks check the network,
 * then both fields, and send the new password through the activity's AccountsApi. Problems show up
 * on the field layouts, in a dialog or as a toast.
 */
package app.listener;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.Objects;

import app.cloud.AccountsApi;
import app.util.HexUtils;
import app.dialog.AlertDialogs;
import app.util.AppHelper;
import org.fenbevio.cometwifidatabase.R;
import org.fenbevio.wifiSmartLiving.activities.AccountManagerActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one button, and the mode passed in fixes what its clicks do for its whole
 * life.
 */
public final class AccountManagerClickListener implements View.OnClickListener
{
    public final AccountManagerActivity activity;
    public final int mode;

    public AccountManagerClickListener( AccountManagerActivity activity, int mode )
    {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick( View view )
    {
        // 0 means cancel, and every other value, not only 1, takes the password path.
        switch ( mode )
        {
            case 0:
            {
                activity.setResult( Activity.RESULT_CANCELED );
                activity.finish();
                break;
            }

            default:
            {
                // passwordPending lives on the activity, so every listener sharing that activity
                // sees the same flag between clicks.
                if ( !activity.passwordPending )
                {
                    activity.passwordPending = true;
                    activity.findViewById( R.id.password_input_linear_layout ).setVisibility( View.VISIBLE );
                }
                else if ( HexUtils.isNetworkAvailable() )
                {
                    Editable text = activity.newPasswordEdit.getText();
                    Objects.requireNonNull( text );

                    // An empty new password ends the click with no message, and an empty
                    // confirmation does the same below.
                    if ( !TextUtils.isEmpty( text.toString() ) )
                    {
                        text = activity.confirmPasswordEdit.getText();
                        Objects.requireNonNull( text );

                        if ( !TextUtils.isEmpty( text.toString() ) )
                        {
                            text = activity.newPasswordEdit.getText();
                            Objects.requireNonNull( text );

                            // Strength is checked only once both fields hold text. A weak password
                            // marks the new-password field, opens a dialog with the rules, and
                            // sends nothing.
                            if ( !AppHelper.isStrongPassword( text.toString() ) )
                            {
                                activity.newPasswordLayout.setError( activity.getResources().getString( R.string.passwort_schwach ) );
                                activity.newPasswordLayout.setErrorEnabled( true );
                                String title = activity.getResources().getString( R.string.hinweis );
                                String message = activity.getResources().getString( R.string.passwort_richtlinien );
                                AlertDialogs.showStatusMessage( activity, title, message, null );
                            }
                            else
                            {
                                String newPassword = activity.newPasswordEdit.getText().toString();
                                text = activity.confirmPasswordEdit.getText();
                                Objects.requireNonNull( text );

                                // The comparison uses the raw field text, so spaces count: "abc"
                                // and "abc " do not match, and the confirmation field is marked
                                // instead.
                                if ( TextUtils.equals( newPassword, text.toString() ) )
                                {
                                    AccountsApi accountsApi = activity.requestSender;
                                    String password = activity.newPasswordEdit.getText().toString();
                                    JSONObject body = new JSONObject();

                                    try
                                    {
                                        // The body holds only the password key. A JSONException
                                        // here is printed, and the request below is still sent.
                                        body.put( "password", password );
                                    }
                                    catch ( JSONException exception )
                                    {
                                        exception.printStackTrace();
                                    }

                                    // The click neither waits for nor reads the reply here.
                                    // passwordPending stays true, so the next click validates
                                    // again rather than hiding the fields.
                                    accountsApi.putResource( "https://accounts-v5.vendor.example/update_self", "", body );
                                }
                                else
                                {
                                    activity.confirmPasswordLayout.setError( activity.getResources().getString( R.string.passworte_nicht_identisch ) );
                                    activity.confirmPasswordLayout.setErrorEnabled( true );
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Reached only when the fields are already visible and HexUtils.isNetworkAvailable()
                    // returns false.
                    Toast.makeText( activity, activity.getResources().getString( R.string.keine_serververbindung_moeglich ), Toast.LENGTH_LONG ).show();
                }
            }
        }
    }
}
