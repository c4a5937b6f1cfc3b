package net.dravafen.papertrell.inapp.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the store's purchase screen: the purchase ends unpurchased.
 */
public class StoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
