package net.dravafen.papertrell.baselibrary;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * Base of the app's screens. It keeps the screen as mContext and reports user events.
 */
public class PapyrusBaseLibraryActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * Analytics is an outside service. This stand-in records each event in the log under the
     * tag "TrackEvent".
     */
    public void TrackEvent(HashMap<String, String> event, Context context) {
        Log.i("TrackEvent", event.toString());
    }
}
