package net.dravafen.papertrell.sociallayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the sign-in screen: the sign-in service is outside this build, so nobody signs in
 * here. The signed-in state is the "AccessToken" setting.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("Sign-in is not available in this build.");
        setContentView(message);
    }
}
