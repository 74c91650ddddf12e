// Stand-in for the banner ad sizes (no registry serves them here).
package com.google.android.gms.ads;

public class AdSize {
    /**
     * BANNER carries no size here, unlike the real 320×50 banner.
     */
    public static final AdSize BANNER = new AdSize();
}
