/*
 * Stand-in for the ad SDK (smapps), an outside service: shows no ads.
 * The full-screen start and exit ads: with no ad to show, each hands straight on to its listener.
 */
package smapps;

import javax.microedition.midlet.MIDlet;

public final class AdScreen {

    private AdListener listener;

    public AdScreen(MIDlet midlet, int appId, String stats, AdListener listener) {
        this.listener = listener;
    }

    public final void showStartAd() {
        listener.startMainApp();
    }

    public final void showExitAd() {
        listener.ExisMainApp();
    }
}
