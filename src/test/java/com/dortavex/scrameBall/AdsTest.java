/*
 * Runs the MIDlet under the Emulator against a local HTTP server that answers the ads check
 * through the proxy settings the Emulator installs. Each test sets the header value the server
 * returns, starts with an IOF value, and checks the request count, the stored CheckADD record and
 * the screen that follows.
 */
package com.dortavex.scrameBall;

import static com.dortavex.scrameBall.Emulator.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import adserver.AdServer;

public class AdsTest {

    private HttpServer server;

    /** Starts the ad server stand-in and points the proxy setting at it. */
    private void adServer(String adsEnabled) throws Exception {
        // Stopping the previous server first lets one test change the answer partway through.
        if (server != null) {
            server.stop(0);
        }
        // Port 0 asks for any free port, and the bound port is read back for the proxy setting.
        server = AdServer.start(0, adsEnabled);
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        AdServer.requests.set(0);
    }

    @After
    public void stopAdServer() {
        server.stop(0);
        // Nine is the closed port the Emulator points at when no server runs.
        System.setProperty("http.proxyPort", "9");
    }

    @Test
    public void fetcherGivesTheHeaderOrNull() throws Exception {
        adServer("Yes");
        // With IOF No the start sends no request, so only the direct fetches below reach the
        // server.
        start("No");
        adServer("Maybe");
        assertEquals("Maybe", AdsFetcher.getInstance().fetchAdsEnabled());
        adServer(null);
        assertNull(AdsFetcher.getInstance().fetchAdsEnabled());
    }

    @Test
    public void iofNoAsksNoServerAndStartsThroughTheStartAd() throws Exception {
        adServer("Yes");
        start("No");
        assertEquals(0, AdServer.requests.get());
        assertEquals("Yes", RecordStoreUtil.readValue("CheckADD"));
        assertTrue(((SplashCanvas) current()).mainMode);
        assertNotNull(openMenu());
    }

    @Test
    public void serverYesTurnsAdsOnAndOtherAnswersLeaveThemOff() throws Exception {
        // Lower-case yes still turns ads on.
        adServer("yes");
        start("Yes");
        assertEquals(1, AdServer.requests.get());
        assertEquals("Yes", RecordStoreUtil.readValue("CheckADD"));
        assertTrue(((SplashCanvas) current()).mainMode);

        adServer("No");
        start("Yes");
        assertEquals(1, AdServer.requests.get());
        assertEquals("", RecordStoreUtil.readValue("CheckADD"));
        assertEquals("", ScrameBall.adsFlag);
        assertNotNull(openMenu());

        // The counter is not reset here, so the second request comes from this start without an
        // IOF line.
        start(null);
        assertEquals(2, AdServer.requests.get());
        assertNotNull(openMenu());
    }

    @Test
    public void exitWithAdsOnEndsThroughTheExitAd() throws Exception {
        adServer("Yes");
        start("No");
        openMenu();
        press(RIGHT_SOFT, RIGHT_SOFT);
        assertTrue(destroyed);
    }
}
