package net.dravafen.papertrell.sociallayer;

public class MBConst {

    /**
     * The signed-in user's token for the web service, "" when signed out. SocialLayer.init loads
     * it from the settings.
     */
    public static String ACCESS_TOKEN = "";
}
