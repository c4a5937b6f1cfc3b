package net.dravafen.papertrell.sociallayer;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.SharedPref;

/**
 * The app's client for the book shelf's web service. The service's address is the setting
 * "ServerUrl"; the signed-in user's token goes in the Authorization header. Each call gives the
 * response body, or null when no address is set, the service cannot be reached or it answers
 * with an error.
 */
public class SocialLayer {

    private static String serverUrl = "";

    /**
     * Loads the service's address and the signed-in user's token from the settings.
     */
    public static void init(Context context) {
        serverUrl = SharedPref.getSetting(context, "ServerUrl");
        MBConst.ACCESS_TOKEN = SharedPref.getSetting(context, "AccessToken");
    }

    /**
     * XML with StatusCode, Status (ACTIVE or INACTIVE), StartDate, ExpiryDate and Message.
     */
    public static InputStream verifySubscrition(String accessToken) {
        return request("subscription/verify", accessToken, null);
    }

    /**
     * Sends a SubscriptionInfo document; XML with StatusCode, Status ("success"), Value and
     * Message comes back.
     */
    public static InputStream saveSubscriptionPurchaseInfo(String subscriptionInfo, String accessToken) {
        return request("subscription/purchase", accessToken, subscriptionInfo);
    }

    /**
     * The shelf's About.xml.
     */
    public static InputStream getAboutContent(String bookShelfId) {
        return request("bookshelf/about?bookShelfId=" + Encoder.utf8Encode(bookShelfId), null, null);
    }

    /**
     * JSON {success, signed_url} with a signed address for the media at url.
     */
    public static InputStream getNewAudioUrl(String url) {
        return request("media/signedurl?url=" + Encoder.utf8Encode(url), null, null);
    }

    /**
     * A GET, or a POST of xmlBody when there is one.
     */
    private static InputStream request(String path, String accessToken, String xmlBody) {
        if (serverUrl.isEmpty())
            return null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (accessToken != null && !accessToken.isEmpty())
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            if (xmlBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/xml; charset=utf-8");
                try (OutputStream body = connection.getOutputStream()) {
                    body.write(xmlBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            return connection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
