/*
 * Reads the operator password and checks it with MyApplication.Login against the operator password
 * id. On success it stores the remember-password choice, and the password when the box is ticked,
 * then finishes with RESULT_OK. On failure the screen stays open, shows 10 minus MyApplication's
 * failed-login count, and marks the field with an error.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galrifen.t3i.operate.R;

/**
 * Logs the operator in to the connected device. A rejected password shows the attempts remaining.
 */
public class LoginActivity extends Activity {

    EditText PasswordEdit;
    CheckBox RememberPassword;
    TextView AttemptsRemaining;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        PasswordEdit = (EditText) findViewById(R.id.password);
        RememberPassword = (CheckBox) findViewById(R.id.RememberPassword);
        AttemptsRemaining = (TextView) findViewById(R.id.AttemptsRemaining);
        // The checkbox starts from the stored choice, so an earlier tick stays unless the operator
        // changes it.
        RememberPassword.setChecked(UserPreferences.getRememberPasswordOption());

        ((Button) findViewById(R.id.sign_in_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String password = PasswordEdit.getText().toString();
                if (MyApplication.Login(password, TTMessage.PasswordId.OperatorPassword)) {
                    boolean saverememberpassword = RememberPassword.isChecked();
                    // The option is saved on every success, ticked or not, so unticking it turns
                    // remembering off. The password itself is only stored when the box is ticked.
                    UserPreferences.saveRememberPasswordOption(saverememberpassword);
                    if (saverememberpassword) {
                        UserPreferences.savePassword(password);
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    int failedlogincount = MyApplication.FailedLoginCount(TTMessage.PasswordId.OperatorPassword);
                    // The count is read after the failed Login, so 3 failures shows 7.
                    AttemptsRemaining.setText(getString(R.string.Attempts_Remaining) + ": " + (10 - failedlogincount));
                    PasswordEdit.setError(getString(R.string.error_incorrect_password));
                    PasswordEdit.requestFocus();
                }
            }
        });
    }
}
