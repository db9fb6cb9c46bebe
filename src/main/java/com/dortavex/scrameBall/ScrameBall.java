/*
 * MIDlet entry point that copies descriptor properties into shared fields and then decides whether
 * ads are on. A stored flag wins; otherwise the remote flag is fetched while a splash canvas is
 * showing. With ads on, it builds the menu and game canvases and shows a start ad. Otherwise the
 * splash canvas is switched to main mode, so that a key or tap leads to the menu. Other classes
 * call back through the static midlet to switch canvases, open links and exit, and an exit ad
 * comes first when ads are on.
 */
package com.dortavex.scrameBall;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ScrameBall extends MIDlet implements smapps.AdListener {

    private String moreAppUrl = "http://apps.example/moreApp/smfa.html";

    public SplashMenuCanvas mainCanvas;
    public static Display display;
    public static ScrameBall midlet;

    /**
     * Compared case-insensitively with both the stored flag and the fetched flag.
     */
    public static String adsOnValue = "Yes";
    private String adCheckKey = "CheckADD";
    public static String adsFlag = "";
    private boolean adsEnabled = false;

    private smapps.AdScreen adScreen;

    private unnamed.GameScreen gameCanvas;

    public int fulladSkipAction = -1;

    public ScrameBall() {
        display = Display.getDisplay(this);

        // this is for set version information and other information from jad
        // file
        try {
            // The string fields are set first; a missing or non-numeric SMID makes parseInt throw,
            // and the empty catch leaves smId unchanged.
            unnamed.ImageScaler.appVersion = "Version " + getAppProperty("MIDlet-Version");
            unnamed.ImageScaler.vendor = getAppProperty("MIDlet-Vendor");
            unnamed.ImageScaler.appName = getAppProperty("MIDlet-Name");
            unnamed.ImageScaler.smAppId = getAppProperty("SMID");
            unnamed.ImageScaler.stats = getAppProperty("STATS");
            unnamed.ImageScaler.iof = getAppProperty("IOF");
            getAppProperty("ZID");
            getAppProperty("IA-X-appID");
            getAppProperty("WWWD");
            unnamed.ImageScaler.smId = Integer.parseInt(unnamed.ImageScaler.smAppId);
        } catch (Exception e) {
        }
        midlet = this;

        String serverAdsFlag = "";
        isNokiaAsha501();
        try {
            // When IOF is "No", the flag is written to the store as on before it is read back, so
            // the remote check is skipped.
            if ("No".equalsIgnoreCase(unnamed.ImageScaler.iof)) {
                adsFlag = adsOnValue;
                RecordStoreUtil.saveValue(adCheckKey, adsOnValue);

            }
            // fetch ads status from record store
            adsFlag = RecordStoreUtil.readValue(adCheckKey);
            // A store failure gives null, which counts as no stored flag.
            if (adsFlag == null) {
                adsFlag = "";
            }

            // if add is enabled show add screen

            if (adsFlag.equalsIgnoreCase(adsOnValue)) {

                // The stored flag is on, so both canvases are built and the start ad is shown
                // without contacting the server.
                mainCanvas = new SplashMenuCanvas(midlet);
                initGameCanvas();
                showAdScreen();

            } else {
                // show splash screen
                SplashCanvas splashCanvas = new SplashCanvas(this, false);
                // The splash stays on screen while the blocking network call below runs inside the
                // constructor.
                Display.getDisplay(this).setCurrent(splashCanvas);

                // connect to server to get current status of Ads either enable
                // or not
                try {
                    // Any failure, including having no network, is swallowed and is treated as ads
                    // off.
                    serverAdsFlag = AdsFetcher.getInstance().fetchAdsEnabled();
                } catch (Exception e) {
                }
                if (serverAdsFlag == null) {
                    serverAdsFlag = "";
                }
                // if add is enabled show add screen
                if (serverAdsFlag.equalsIgnoreCase(adsOnValue)) {

                    adsEnabled = true;
                    adsFlag = adsOnValue;

                    // save ads status in record store
                    RecordStoreUtil.saveValue(adCheckKey, adsOnValue);

                    mainCanvas = new SplashMenuCanvas(midlet);
                    initGameCanvas();
                    showAdScreen();

                } else {

                    mainCanvas = new SplashMenuCanvas(midlet);
                    initGameCanvas();
                    // if add is not enabled let the splash screen continue to the main canvas
                    splashCanvas.mainMode = true;
                }
            }
        } catch (Exception e) {
        }
    }

    public void startApp() {

    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    /**
     * Prints the platform property and returns true only when the property contains both of the
     * checked substrings.
     */
    public static boolean isNokiaAsha501() {
        String model = System.getProperty("microedition.platform");
        System.out.println("model:" + model);
        boolean isAsha = false;
        if (model != null && model.indexOf("50") != -1
                && model.indexOf("Asha") != -1) {
            isAsha = true;
        }
        System.out.println("isAsha:" + isAsha);
        return isAsha;
    }

    private void initGameCanvas() {
        gameCanvas = new unnamed.GameScreen(this);
    }

    public void iOpenUrl(String url) {
        System.out.println("iOpenUrl " + url);
        // An empty URL or one not starting with "http" falls back to the default more-apps page.
        if (url.length() == 0 || !url.startsWith("http")) {
            url = moreAppUrl;
        }
        try {
            System.out.println("iOpenUrl " + url);
            // Errors from the platform request are ignored.
            platformRequest(url);
        } catch (Exception e) {
        }

    }

    public void callMainCanvas() {
        display.setCurrent(mainCanvas);
    }

    public void callGameCanvas() {
        display.setCurrent(gameCanvas);
    }

    public void midpStop() {
        // With ads off the app exits at once; otherwise a new ad screen shows the exit ad instead
        // of exiting here.
        if (!adsFlag.equalsIgnoreCase(adsOnValue)) {
            destroyApp(true);
        } else {
            adScreen = new smapps.AdScreen(this, unnamed.ImageScaler.smId,
                   unnamed.ImageScaler.stats, this);
            adScreen.showExitAd();
        }
    }

    private void showAdScreen() {
        adScreen = new smapps.AdScreen(this, unnamed.ImageScaler.smId,
                unnamed.ImageScaler.stats, this);
        adScreen.showStartAd();
    }

    public void startMainApp() {
        // Both branches show a new splash canvas in main mode, which waits for a key or tap before
        // showing the menu.
        if (adsFlag.equalsIgnoreCase(adsOnValue) && !adsEnabled) {
            SplashCanvas splashCanvas = new SplashCanvas(this, true);
            Display.getDisplay(this).setCurrent(splashCanvas);
        } else {

            SplashCanvas splashCanvas = new SplashCanvas(this, true);
            Display.getDisplay(this).setCurrent(splashCanvas);
        }

    }

    public void ExisMainApp() {
        // Exits directly, without showing the exit ad.
        destroyApp(true);
    }
}
