package com.zalnorio.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalnorio.R;
import com.zalnorio.utils.SessionActivity;

/**
 * The passcode lock screen: it lets the user on only with the passcode stored in dm_preferences.
 */
public class CheckPasscodeActivity extends Activity {

    /**
     * The passcode input.
     */
    private EditText passcodeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_passcode_activity);

        passcodeInput = (EditText) findViewById(R.id.passcodeInput);
        findViewById(R.id.passcodeOkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPasscode();
            }
        });
    }

    /**
     * Check passcode: the right one unlocks the session and closes the lock screen.
     */
    private void checkPasscode() {
        // With no passcode stored, null never matches, so every entry is refused.
        String storedPasscode = getSharedPreferences("dm_preferences", MODE_PRIVATE).getString("passcode", null);
        if (storedPasscode != null && storedPasscode.equals(passcodeInput.getText().toString())) {
            // Unlock before finishing. The session activity resumed next then finds the session
            // unlocked and does not reopen this screen.
            SessionActivity.unlockSession();
            finish();
        } else {
            // A wrong entry clears the field and shows the error.
            passcodeInput.setText("");
            passcodeInput.setError(getString(R.string.passcode_wrong));
        }
    }

    /* (non-Javadoc)
     * Back does not get past the lock: it leaves the app instead.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
