/*
 * Stand-in for the ad SDK (smapps), an outside service: shows no ads.
 * The banners above and below a canvas and its full-screen ad: they take no room, draw nothing
 * and ignore input, and paintFullScreen reports that no ad is showing.
 */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AdBanner {

    /** The reason passed on when the full-screen ad is skipped. */
    public static final int skipAction = 8;

    public static AdBanner create(MIDlet midlet, int width, int height, Canvas canvas, g listener,
            String adsEnabled) {
        return new AdBanner();
    }

    public final int getTopHeight() {
        return 0;
    }

    public final int getBottomHeight() {
        return 0;
    }

    public final void paint(Graphics g, int x, int y) {
    }

    public final void setFullScreen(boolean fullScreen) {
    }

    public final boolean paintFullScreen(Graphics g) {
        return false;
    }

    public final void setAutoRotate(boolean autoRotate) {
    }

    public final void setFocus(boolean top, boolean bottom) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void keyPressed(int keyCode) {
    }
}
