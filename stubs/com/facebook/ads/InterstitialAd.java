// Stand-in for the ad service's interstitial ad (no registry serves it here), with no network:
// loadAd reports the ad loaded at once; show() reports a loaded ad displayed, then dismissed. An
// ad shows once: a shown or unloaded ad does nothing and returns false.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * Context and placement id are ignored here; the real ad uses them to request an ad.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public LoadAdConfig buildLoadAdConfig() {
        return new LoadAdConfig();
    }

    public void loadAd(LoadAdConfig config) {
        listener = config.listener;
        loaded = true;
        // Loading always succeeds and calls onAdLoaded before returning, unlike the real ad, which
        // loads over the network and calls back later or calls onError.
        listener.onAdLoaded(this);
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        // Displayed and dismissed fire back to back, whereas the real interstitial is dismissed
        // only when the user closes it.
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
        return true;
    }

    public static class LoadAdConfig {
        private InterstitialAdListener listener;

        public LoadAdConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return this;
        }
    }
}
