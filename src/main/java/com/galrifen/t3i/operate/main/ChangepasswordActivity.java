/*
 * Collects the old password and a new one typed twice, checks them locally in sanitycheck, then
 * asks MyApplication to change the operator password. On success it stores the remember-password
 * choice, saves the new password only when that box is ticked, and returns RESULT_OK. On failure
 * it refreshes the remaining-attempts count and flags the old password field. Cancel returns
 * RESULT_CANCELED, and the menu's exit item finishes without setting any result.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galrifen.t3i.operate.R;

public class ChangepasswordActivity extends Activity {
	EditText      OldPasswordEdit;
	EditText      NewPasswordEdit;
	EditText      ConfirmPasswordEdit;
	TextView      FailedLoginCount;
	CheckBox      RememberPassword;
	Button        buttonSave;
	Button        buttonCancel;
	String        NewPassword     = "";
	String        OldPassword     = "";
	String        ConfirmPassword = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        
        OldPasswordEdit = (EditText) findViewById(R.id.ChangePassword_EditOldPassword);
        NewPasswordEdit = (EditText) findViewById(R.id.ChangePassword_EditNewPassword);
        ConfirmPasswordEdit = (EditText) findViewById(R.id.ChangePassword_EditConfirmNewPassword);
        FailedLoginCount = (TextView) findViewById(R.id.ChangePassword_FailedLoginCount);

        RememberPassword = (CheckBox) findViewById(R.id.ChangePasswordForm_RememberPassword);
        buttonSave = (Button) findViewById(R.id.ChangePassword_EnterButton);
        
        buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fields are copied into members first because sanitycheck inspects the
				// members, not the widgets.
				NewPassword     = NewPasswordEdit.getText().toString();
				OldPassword     = OldPasswordEdit.getText().toString();
				ConfirmPassword = ConfirmPasswordEdit.getText().toString();
				
				if (sanitycheck()) {
					// The arguments go in the order new password, then old.
					boolean result = MyApplication.ChangePassword(NewPassword, OldPassword, TTMessage.PasswordId.OperatorPassword);
					if (result) {
						boolean saverememberpassword = RememberPassword.isChecked();
						// The option is stored whether or not it is ticked, so unticking it here
						// is also remembered.
						UserPreferences.saveRememberPasswordOption(saverememberpassword);
						
						if (saverememberpassword) {
							UserPreferences.savePassword(NewPassword);
						}
						
				        Intent returnIntent = new Intent();
				        returnIntent.putExtra("result","OK");
				        setResult(Activity.RESULT_OK, returnIntent);
						finish();
					} else {
						// Remaining attempts are shown as 10 minus the failures MyApplication
						// reports; for example, 3 failures display the label followed by ": 7".
						int failedlogincount = MyApplication.FailedLoginCount(TTMessage.PasswordId.OperatorPassword);
				        FailedLoginCount.setText(getString(R.string.Attempts_Remaining) + ": " + (10 - failedlogincount));    	
						OldPasswordEdit.setError("Incorrect Password!");
						OldPasswordEdit.requestFocus();
					}
				}				
			}
        });
        
        buttonCancel = (Button) findViewById(R.id.ChangePassword_CancelButton);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        Intent returnIntent = new Intent();
		        returnIntent.putExtra("result","Canceled");
		        setResult(Activity.RESULT_CANCELED, returnIntent);
		        finish();			
			}
        });

        // Shows the same count as soon as the screen opens, before any attempt, so the user sees
        // it up front.
        int failedlogincount = MyApplication.FailedLoginCount(TTMessage.PasswordId.OperatorPassword);
        FailedLoginCount.setText(getString(R.string.Attempts_Remaining) + ": " + (10 - failedlogincount));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_changepassword, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        int id = item.getItemId();
        // Finishing here without setResult gives the caller the default RESULT_CANCELED and no
        // "result" extra.
        if (id == R.id.menu_changepassword_exit) {
            finish();
            result = true;
        }
 
        return result;
    }
    
    /**
     * Checks the fields in the order old, new, confirm, then match, and stops at the first
     * problem, so only one field gets an error and the focus. Returns true only when all three
     * fields are non-empty and new equals confirm.
     */
    private boolean sanitycheck() {
    	boolean result = false;
    	if (OldPassword.equals("")) {
    		OldPasswordEdit.setError("Old Password cannot be empty!");
    		OldPasswordEdit.requestFocus();
    	} else if (NewPassword.equals("")) {
    		NewPasswordEdit.setError("New Password cannot be empty!");
    		NewPasswordEdit.requestFocus();  		    		    	
    	} else if (ConfirmPassword.equals("")) {
    		ConfirmPasswordEdit.setError("Confirm Password cannot be empty!");
    		ConfirmPasswordEdit.requestFocus();  		    		
    	} else if (!NewPassword.equals(ConfirmPassword)) {
    		ConfirmPasswordEdit.setError("Must match New Password!");
    		ConfirmPasswordEdit.requestFocus(); 		    		    		
    	} else {
    		result = true;
    	} 	
    	return result;
    }
}
