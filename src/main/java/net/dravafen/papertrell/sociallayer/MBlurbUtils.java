package net.dravafen.papertrell.sociallayer;

import android.content.Context;

import net.dravafen.papertrell.utils.SharedPref;

public class MBlurbUtils {

    /**
     * Signed in means the settings hold an access token.
     */
    public static boolean mbIsUserLoggedIn(Context context) {
        return !SharedPref.getSetting(context, "AccessToken").isEmpty();
    }
}
