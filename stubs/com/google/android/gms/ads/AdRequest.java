// Stand-in for the banner ad request (no registry serves it here).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Returns an empty request; the real Builder also takes targeting such as keywords.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
