/*
 * Holds the shared constants the screens read. The ad placement ids, the switch that turns ads on,
 * the album folder name and the privacy-policy address are read directly by the eraser, the
 * gallery and the picker listeners.
 */
package com.velnorix.backgroundeditor;

/**
 * Settings the screens read: the ad placement ids, whether ads are on, the album folder and the
 * privacy-policy address.
 */
public final class AdConfig {
    /**
     * The placement ids are passed to the ads library as they are. MainActivity builds its
     * interstitial from ADS_FB_INTER_ID.
     */
    public static final String ADS_FB_INTER_ID = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    public static final String ADS_FB_BANNER_ID = "YOUR_BANNER_PLACEMENT_ID";
    public static final String ADS_FB_NATIVE_ID = "YOUR_NATIVE_PLACEMENT_ID";
    /**
     * Not final, so it can be changed at run time. MainActivity reads it once in onCreate to
     * decide whether to attach a listener and load the interstitial.
     */
    public static boolean isActive_adMob = true;
    /** Folder under external storage that saved pictures go to. */
    public static final String PHOTO_ALBUM = "Background Editor";
    /** Placeholder: replace with the app's own privacy-policy page. */
    public static final String PRIVACY_POLICY_URL = "https://example.com/privacy-policy";
}
