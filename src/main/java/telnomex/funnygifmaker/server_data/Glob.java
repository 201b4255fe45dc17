/*
 * Holds static app values: a numeric ID, a display name and a store link.
 */
package telnomex.funnygifmaker.server_data;

public class Glob {

    public static int appID = 44;
    public static String app_name = "Funny GIF Maker";
    public static String app_link = "https://play.google.com/store/apps/details?id=telnomex.funnygifmaker";

}
