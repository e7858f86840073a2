/*
 * Registers a new account. onClick checks the form in a fixed order, stops at the first failure
 * and otherwise posts mail and password to the accounts API. onResponse turns the reply's message
 * into a status code for handleCreateResult. Code 10 stores the e-mail in secure storage and code
 * 104 marks the account as existing. Both show a dialog whose confirmation reaches onConfirm,
 * which opens the activation screen with the entered credentials or just closes. onCreate also
 * builds the terms text with two clickable, coloured links.
 */
package org.fenbevio.wifiSmartLiving.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import app.model.UserAccessData;

import base.BaseActivity;

import app.callback.ApiCallback;
import app.callback.ConfirmCallback;
import app.callback.TermsCallback;

import app.cloud.AccountsApi;

import com.google.android.material.textfield.TextInputLayout;

import app.dialog.AlertDialogs;

import app.listener.ClickListener;

import java.util.Objects;

import org.fenbevio.cometwifidatabase.R;
import org.json.JSONException;
import org.json.JSONObject;

import app.security.CryptoException;
import app.security.SecureStorage;

import app.account.TermsLinks;

import app.util.HexUtils;

import app.util.AppHelper;

public class ErstelleNeuenAccountActivity extends BaseActivity implements ApiCallback, View.OnClickListener, ConfirmCallback, TermsCallback {

    public TextInputLayout emailLayout;
    public TextInputLayout passwordLayout;
    public TextInputLayout confirmPasswordLayout;

    public AppCompatEditText emailEdit;
    public AppCompatEditText passwordEdit;
    public AppCompatEditText confirmPasswordEdit;

    /**
     * Must be checked before onClick sends anything.
     */
    public AppCompatCheckBox acceptConditionsBox;

    public AccountsApi requestSender;

    /**
     * Set by handleCreateResult and read in onConfirm to choose between opening the activation
     * screen and finishing.
     */
    public boolean accountExists = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_neuen_account_erstellen);

        final Toolbar toolbar = findViewById(R.id.account_erstellen_toolbar);
        String neuenAccountErstellen = getResources().getString(R.string.registrierung);
        toolbar.setTitle(neuenAccountErstellen);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ClickListener(2, this));


        emailLayout = findViewById(R.id.email_text_input_layout);
        passwordLayout = findViewById(R.id.password_text_input_layout);
        confirmPasswordLayout = findViewById(R.id.confirm_password_input_layout);


        emailEdit = findViewById(R.id.benutzername_edit_text);
        passwordEdit = findViewById(R.id.benutzerpasswort_edit_text);
        confirmPasswordEdit = findViewById(R.id.confirm_password_edit_text);


        // Each watcher turns off its own field's error as soon as that text changes.
        emailEdit.addTextChangedListener(new EmailWatcher());
        passwordEdit.addTextChangedListener(new PasswordWatcher());
        confirmPasswordEdit.addTextChangedListener(new ConfirmPasswordWatcher());

        AppCompatTextView createNewAccountTextView = findViewById(R.id.create_new_account_text_view);
        createNewAccountTextView.setOnClickListener(this);

        acceptConditionsBox = findViewById(R.id.accept_conditions_check_box);
        AppCompatTextView termsLinks = findViewById(R.id.our_conditions_text_view);
        // TermsLinks supplies the text, the two search strings and the click spans applied below.
        TermsLinks helper = new TermsLinks(this, this);

        // Mark both link texts as clickable and coloured
        SpannableString spannable = new SpannableString(helper.termsText);
        // indexOf finds only the first occurrence and returns -1 when the text lacks the string;
        // that link then gets no span.
        int agbIndex = helper.termsText.indexOf(helper.agbFinder);
        int privacyIndex = helper.termsText.indexOf(helper.privacyFinder);
        if (agbIndex != -1) {
            // The span covers index up to index plus length, end excluded; a 3-character string at
            // index 5 covers characters 5 to 7. With exclusive ends, text inserted at either edge
            // isn't pulled into the span.
            spannable.setSpan(helper.agbSpan, agbIndex, helper.agbFinder.length() + agbIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A colour span over the same range shows the link text in R.color.tuerkies.
            spannable.setSpan(new ForegroundColorSpan(helper.context.getResources().getColor(R.color.tuerkies, null)), agbIndex,
                    helper.agbFinder.length() + agbIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (privacyIndex != -1) {
            spannable.setSpan(helper.privacySpan, privacyIndex, helper.privacyFinder.length() + privacyIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(helper.context.getResources().getColor(R.color.tuerkies, null)), privacyIndex,
                    helper.privacyFinder.length() + privacyIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        termsLinks.setText(spannable);
        // LinkMovementMethod makes the TextView pass taps to the clickable spans; without it the
        // links wouldn't respond.
        termsLinks.setMovementMethod(LinkMovementMethod.getInstance());

        requestSender = new AccountsApi(this, null);

    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        String jsonString = jsonObject.toString();

        // Only replies whose text contains "message" are handled; all others are ignored.
        if (jsonString.contains("message")) {
            try {

                int statusCode = new AppHelper().getMessageCode(jsonObject.getString("message"));
                handleCreateResult(statusCode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class EmailWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only the enabled state is switched off, and only when it is on.
            if (emailLayout.isErrorEnabled()) {
                emailLayout.setErrorEnabled(false);
            }
        }
    }

    public class PasswordWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (passwordLayout.isErrorEnabled()) {
                passwordLayout.setErrorEnabled(false);
            }
        }
    }

    public class ConfirmPasswordWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (confirmPasswordLayout.isErrorEnabled()) {
                confirmPasswordLayout.setErrorEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.create_new_account_text_view) {

            // Without a network the tap is ignored and no message is shown.
            if (!HexUtils.isNetworkAvailable()) {
                return;
            }

            // Valid only when all three fields are non-empty and the box is checked. With all
            // fields filled but the box unchecked, the general error dialog appears.
            boolean inputValid = !(TextUtils.isEmpty(emailEdit.getText())
                    || TextUtils.isEmpty(passwordEdit.getText())
                    || TextUtils.isEmpty(confirmPasswordEdit.getText())) && acceptConditionsBox.isChecked();

            if (!inputValid) {
                AlertDialogs.showStatusMessage(ErstelleNeuenAccountActivity.this, getResources().getString(R.string.hinweis), getResources().getString(R.string.create_account_error), null);
                return;
            }

            // Each later check returns on failure, so one tap reports at most one field problem.
            if (!AppHelper.isValidEmail(emailEdit.getText())) {
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getResources()
                        .getString(R.string.keine_gueltige_mail));
                return;
            }

            String password = Objects.requireNonNull(passwordEdit.getText()).toString();

            // A weak password both marks the field and shows the policy dialog.
            if (!AppHelper.isStrongPassword(password)) {
                passwordLayout.setError(getResources().getString(R.string.passwort_schwach));
                passwordLayout.setErrorEnabled(true);
                AlertDialogs.showStatusMessage(ErstelleNeuenAccountActivity.this, getResources().getString(R.string.hinweis), getResources().getString(R.string.passwort_richtlinien), null);
                return;
            }

            // passwordEdit.getText() is known non-empty from the first check.
            if (!TextUtils.equals(passwordEdit.getText().toString(), Objects.requireNonNull(confirmPasswordEdit.getText()).toString())) {
                confirmPasswordLayout.setError(getResources().getString(R.string.passworte_nicht_identisch));
                confirmPasswordLayout.setErrorEnabled(true);
                return;
            }


            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mail", emailEdit.getText());
                jsonObject.put("password", passwordEdit.getText());
                // The reply to this request is handled in onResponse; nothing is sent when any
                // check above failed.
                requestSender.postResource("https://accounts-v5.cloud.example/create_user", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfirm() {

        // accountExists is false after code 10. The activation screen then gets the entered mail
        // and password and logs in with them when it receives code 11.
        if (!accountExists) {
            Intent intent = new Intent(this, AccountFreischaltenActivity.class);
            intent.putExtra("userAccessData", new UserAccessData(
                    Objects.requireNonNull(emailEdit.getText())
                            .toString(), Objects.requireNonNull(passwordEdit.getText())
                    .toString()));

            startActivity(intent);
            finish();
        } else {
            // For an existing account the screen just closes.
            finish();
        }
    }

    public void handleCreateResult(int statusCode) {

        // accountExists is set before the dialog, so confirming it takes onConfirm down the
        // activation path.
        if (statusCode == 10) {
            accountExists = false;
            AlertDialogs.showStatusMessage(this, getResources().getString(R.string.hinweis), getResources().getString(R.string.confirm_mail), ErstelleNeuenAccountActivity.this);

            // Store the user name
            try {
                // The e-mail saved here is what the account settings screen later shows.
                SecureStorage.putSecureValue(this,
                        "aliasUserNameCometWifi",
                        Objects.requireNonNull(emailEdit.getText()).toString());

            } catch (CryptoException e) {
                e.printStackTrace();
            }
        } else if (statusCode == 104) {
            // With 104, confirming the dialog only closes the screen. Other codes change nothing
            // and show no dialog.
            accountExists = true;
            AlertDialogs.showStatusMessage(this, getResources().getString(R.string.hinweis), getResources().getString(R.string.mail_already_exists), ErstelleNeuenAccountActivity.this);
        }
    }

}
