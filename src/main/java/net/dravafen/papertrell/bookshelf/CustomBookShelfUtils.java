/*
 * Starts the login activity from the bookshelf, handing the caller's bundle to it as intent
 * extras.
 */
package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.dravafen.papertrell.sociallayer.LoginActivity;

public class CustomBookShelfUtils {

    /**
     * Opens the sign-in screen with args, e.g. "startActivityOnSuccess".
     */
    public static void showLoginScreen(Context context, Bundle args) {
        // Every entry in args is copied onto the intent.
        context.startActivity(new Intent(context, LoginActivity.class).putExtras(args));
    }
}
