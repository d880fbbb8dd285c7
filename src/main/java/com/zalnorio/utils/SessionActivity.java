package com.zalnorio.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * An Activity of a session that a login activity (the passcode screen) can lock. The session is
 * locked when the app starts and each time all its session activities have gone to the background;
 * while it is locked, resuming an activity that has a login activity set opens that login activity.
 */
public class SessionActivity extends Activity {

    /**
     * The running application; the session fields below belong to it.
     */
    private static Application sessionApplication;

    /**
     * The number of started session activities.
     */
    private static int startedActivities;

    /**
     * Whether the login activity has unlocked the session.
     */
    private static boolean unlocked;

    /**
     * The login activity, or null when none is needed.
     */
    private Activity loginActivity;

    /**
     * Sets the login activity.
     *
     * @param loginActivity the login activity, or null
     */
    public void setLoginActivity(Activity loginActivity) {
        this.loginActivity = loginActivity;
    }

    /**
     * Called by the login activity once the user has proved who he is.
     */
    public static void unlockSession() {
        // This field is static, so one unlock covers every session activity until the next lock.
        unlocked = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new application (the app was restarted) starts a new, locked session.
        if (sessionApplication != getApplication()) {
            sessionApplication = getApplication();
            startedActivities = 0;
            unlocked = false;
        }
        // The count is taken after the reset above, so the first activity of a new application
        // counts as one.
        startedActivities++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume while locked starts the login activity again. Only its class is used, to
        // build the intent.
        if (loginActivity != null && !unlocked) {
            startActivity(new Intent(this, loginActivity.getClass()));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // No session activity is visible any more: the app went to the background, so lock again.
        if (--startedActivities == 0) {
            // Moving from one session activity to another does not lock: Android starts the next
            // activity before it stops the previous one.
            unlocked = false;
        }
    }
}
