// Stand-in for the banner ad view (no registry serves it here): it loads nothing.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Not a View in this stub, unlike the real AdView; loadAd requests nothing and shows nothing.
 */
public class AdView {

    public AdView(Context context) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
