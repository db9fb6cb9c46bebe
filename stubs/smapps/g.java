/*
 * Stand-in for the ad SDK (smapps), an outside service: shows no ads.
 * The listener of AdBanner; this stand-in shows no ad, so it never calls back.
 */
package smapps;

public interface g {
}
