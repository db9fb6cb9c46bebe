/*
 * Stand-in for the ad SDK (smapps), an outside service: shows no ads.
 * The listener of AdScreen, called when the start or the exit ad is over.
 */
package smapps;

public interface AdListener {

    void startMainApp();

    void ExisMainApp();
}
