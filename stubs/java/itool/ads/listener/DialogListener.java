/*
 * Stand-in for the ad SDK itool.ads, a service that is not rebuilt here: it has no ad network, so
 * no ad is ever ready. Only the members that the app calls.
 */
package itool.ads.listener;

public interface DialogListener {
    void onAccept();

    void onDecline();
}
