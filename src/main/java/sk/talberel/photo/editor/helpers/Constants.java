/*
 * Holds the key names used as notification intent extras and other string keys, plus the one-day
 * update interval.
 */
package sk.talberel.photo.editor.helpers;

public final class Constants {

    public static final String TITLE = "title";
    public static final String MESSAGE = "message";

    /**
     * Unlike its neighbours this field is not final, so code can reassign it at runtime.
     */
    public static String APP_HEADER_COLOR = "headerColor";
    public static final String APP_HEADER_IMAGE_LINK = "headerImageLink";
    public static final String APP_HEADER_AD_LINK = "headerAdLink";


    public static final String APP_UPDATE_STRING = "lastUpdate";
    /**
     * One day in milliseconds: 1 × 1000 × 60 × 60 × 24 = 86,400,000; the L suffix makes the whole
     * product a long.
     */
    public static final long APP_UPDATE_TIME_MILIS = 1L * 1000 * 60 * 60 * 24;

    public static final String APP_USES_LIST = "usageList";



    public static final String APP_DISPLAY_AD = "displayAd";
    public static final String APP_DISPLAY_HEADER_AD = "displayHeaderAd";
    public static final String APP_DISPLAY_MY_APP_AD = "displayMyAppAd";
    public static final String APP_DISPLAY_INTERSTITIAL_AD = "displayInterstitialAd";


    public static final String AD_FREQUENCY = "adFrequency";
    public static final String AD_FREQUENCY_COUNTER = "ad_count";
    public static final String AD_FREQUENCY_BOOT = "adFrequency_boot";
    public static final String AD_FREQUENCY_BOOT_COUNTER = "adFrequency_boot_counter";
}
