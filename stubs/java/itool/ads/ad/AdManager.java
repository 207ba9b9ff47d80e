/*
 * Stand-in for the ad SDK itool.ads, a service that is not rebuilt here: it has no ad network, so
 * no ad is ever ready. Only the members that the app calls.
 */
package itool.ads.ad;

import android.content.Context;

import itool.ads.callback.AdCallback;

public class AdManager {
    private static AdManager instance;
    private AdCallback callback;

    public static AdManager getInstance(Context context, String id) {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /** With no ad network, every load ends with no ad ready. */
    public void loadAd() {
        if (callback != null)
            callback.onAdNotReady();
    }

    /** No ad is ever ready, so nothing shows. */
    public void showAd() {
    }
}
