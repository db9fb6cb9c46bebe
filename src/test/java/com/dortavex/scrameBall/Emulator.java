package com.dortavex.scrameBall;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import unnamed.GameScreen;

/**
 * Runs ScrameBall on MicroEmulator's headless 176 x 220 device with the built JAD, and sends keys
 * and touches through the host's event queue, as its window does.
 */
public final class Emulator {

    /**
     * Negative key codes of this device for the arrows, select and the soft keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static {
        // A closed port on this machine stands for the ad server, which cannot be reached here,
        // unless a test that started the stand-in has set its port before this class loaded.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", System.getProperty("http.proxyPort", "9"));
    }

    private static Host host;
    public static volatile boolean destroyed;

    private static final class Host extends Common {
        Host(EmulatorContext context) {
            super(context);
        }

        void readJad(String text) throws Exception {
            // Clears the last start's attributes so that a left-out IOF does not carry over.
            jad.clear();
            jad.read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        }

        public void notifyDestroyed(MIDletContext context) {
            // Records the end of the MIDlet in destroyed, which start clears.
            destroyed = true;
        }
    }

    /**
     * Starts the MIDlet on an empty record store, with the JAD's IOF set to iof, or left out when
     * iof is null; store holds key/value records to put in the store first.
     */
    public static ScrameBall start(String iof, String... store) throws Exception {
        // One host serves every start in the JVM.
        if (host == null) {
            host = new Host(new EmulatorContext() {
                private final DisplayComponent display = new NoUiDisplayComponent();
                private final InputMethod input = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return display;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public InputStream getResourceAsStream(String name) {
                    return Emulator.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            });
            // The record store is kept in memory. start still deletes it to empty it between
            // starts.
            host.initParams(new ArrayList<>(Arrays.asList("--rms", "memory")),
                    new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        }
        // Needs the packaged JAD, so these tests run after packaging.
        String jad = new String(Files.readAllBytes(Paths.get("target/ScrameBall.jad")), StandardCharsets.UTF_8);
        // The dot stops at a line end, so only the IOF line changes. With a null iof, the
        // attribute is dropped.
        host.readJad(jad.replaceAll("IOF: .*", iof == null ? "" : "IOF: " + iof));
        try {
            // The store may not exist yet, and then there is nothing to delete.
            RecordStore.deleteRecordStore("loveSMS_11");
        } catch (Exception e) {
        }
        // store holds key, value pairs in turn; an odd count throws on the last key.
        for (int i = 0; i < store.length; i += 2) {
            RecordStoreUtil.saveValue(store[i], store[i + 1]);
        }
        // The last test's splash and game screen stop their timers, whose ticks would reach this one.
        if (ScrameBall.display != null && current() instanceof SplashCanvas) {
            ((java.util.Timer) field(current(), "timer")).cancel();
        }
        if (GameScreen.instance != null && field(GameScreen.instance, "ticker") != null) {
            ((java.util.Timer) field(GameScreen.instance, "ticker")).cancel();
        }
        // These statics outlive the MIDlet, so each start resets them. State 0 is the menu and
        // level grid.
        destroyed = false;
        GameScreen.state = 0;
        SplashMenuCanvas.touchDevice = false;
        ScrameBall midlet = new ScrameBall();
        // The host's event thread runs the keys and touches; it needs the MIDlet to find resources.
        ScrameBall.display.callSerially(() -> MIDletBridge.setCurrentMIDlet(midlet));
        settle();
        return midlet;
    }

    /** Waits until the host has handled every event sent so far. */
    public static void settle() throws InterruptedException {
        // callSerially runs after the events queued before it, so the countdown marks all of them
        // as handled.
        CountDownLatch done = new CountDownLatch(1);
        ScrameBall.display.callSerially(done::countDown);
        // Gives up after 5 seconds without failing.
        done.await(5, TimeUnit.SECONDS);
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Paints the current displayable on the host's event thread, as a repaint does. */
    public static void paint() throws InterruptedException {
        // Same size as the 176 x 220 device.
        Image screen = Image.createImage(176, 220);
        ScrameBall.display.callSerially(() -> access().paint(screen.getGraphics()));
        settle();
    }

    public static Displayable current() throws InterruptedException {
        // Settles first, so the result reflects the last key or tap.
        settle();
        return ScrameBall.display.getCurrent();
    }

    public static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            // Each key is pressed, released and handled before the next one.
            access().keyPressed(key);
            access().keyReleased(key);
            settle();
        }
    }

    public static void tap(int x, int y) throws InterruptedException {
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
        settle();
    }

    /** Shows the splash's five paints, and a key then opens the main menu. */
    public static SplashMenuCanvas openMenu() throws InterruptedException {
        for (int i = 0; i <= 5; i++) {
            paint();
        }
        press(SELECT);
        return (SplashMenuCanvas) current();
    }

    /** Reads a private field, for state that the screens only draw. */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Looks only in the object's own class, not in its superclasses.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Lets the MIDlet's timers run until the condition holds, for at most the given time, and then
     * lets the host finish the event that made it hold.
     */
    public static boolean waitUntil(long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        boolean holds;
        // The condition is checked at least once, even with no time left, and then every 10 ms.
        while (!(holds = condition.holds()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Lets the host finish the event that made the condition hold.
        settle();
        return holds;
    }
}
