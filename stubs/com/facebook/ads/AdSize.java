/* Stand-in for the ad service's SDK: it serves no ad. Only the names and members that the app calls. */
package com.facebook.ads;

public class AdSize {
    /**
     * Carries no width or height, unlike the SDK's constant, which holds a 50 dp banner height.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
