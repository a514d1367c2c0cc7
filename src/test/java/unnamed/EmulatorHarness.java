package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the real game (its MIDlet, canvas and loop thread) once per test JVM inside the
 * emulator's headless device with a 240x320 screen and an in-memory record store, and lets tests
 * press the phone's keys and wait for the game to reach a state.
 */
public final class EmulatorHarness
{
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    /** What the JAD of a real install carries that the game reads. */
    private static final String JAD = "MIDlet-Version: 1.0.0\nMG_Impl: wap\nMG_PRODUCTS: 28182,39\n"
        + "MG_BUYURI_28182: http://localhost:8080/games/28182/buy\nMG_CATURI_28182: http://localhost:8080/games/28182\n"
        + "MG_BUYURI_39: http://localhost:8080/games/39/buy\nMG_CATURI_39: http://localhost:8080/games/39\n";

    public static String lastPlatformRequest;
    private static boolean started;

    public interface Condition
    {
        boolean holds() throws Exception;
    }

    private EmulatorHarness() { }

    public static synchronized void start() throws Exception
    {
        if(started)
            return;
        started = true;
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write(JAD);
        out.close();
        final DisplayComponent component = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        EmulatorContext context = new EmulatorContext()
        {
            private DeviceDisplay display = new J2SEDeviceDisplay(this);
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name)
            {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url)
            {
                lastPlatformRequest = url;
                return false;
            }
        };
        Common emulator = new Common(context);
        List params = new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--propertiesjad", jad.getPath(), "com.ea.monopoly.MonopolyMIDlet"}));
        emulator.initParams(params, new DeviceEntry("Resizable device", null, "org/microemu/device/resizable/device.xml", true, false), J2SEDevice.class);
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle(new Rectangle(0, 0, 240, 320));
        display.setDisplayPaintable(new Rectangle(0, 0, 240, 320));
        emulator.initMIDlet(true);
        waitFor(new Condition() { public boolean holds() { return GameCanvas.instance != null && GameCanvas.instance.isShown(); } }, 10000);
        // The headless device may bring the canvas to the front after the loop's first look, which
        // then takes the game for hidden; the phone tells a canvas that it is shown.
        GameCanvas.instance.showNotify();
    }

    /** A field of the object, or a static field when owner is a class, private ones included. */
    public static Object field(Object owner, String name) throws Exception
    {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    /** The game's screen controller, once the loading bar has built it. */
    public static GameScreen screen() throws Exception
    {
        return (GameScreen) field(GameCanvas.class, "game");
    }

    public static Object lock() throws Exception
    {
        return field(GameCanvas.class, "lock");
    }

    public static void waitFor(Condition condition, int timeoutMs) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while(true)
        {
            synchronized(lock())
            {
                if(condition.holds())
                    return;
            }
            if(System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached in " + timeoutMs + " ms");
            Thread.sleep(20);
        }
    }

    public static void waitForScreen(final int id, int timeoutMs) throws Exception
    {
        waitFor(new Condition()
        {
            public boolean holds() throws Exception
            {
                GameScreen s = screen();
                return s != null && s.screenId == id;
            }
        }, timeoutMs);
    }

    /** Presses and releases a key the way the phone reports it and waits until the loop has taken both. */
    public static void press(int keyCode) throws Exception
    {
        GameCanvas.instance.keyPressed(keyCode);
        GameCanvas.instance.keyReleased(keyCode);
        drain();
    }

    /** Waits until the game loop has taken every queued key event. */
    public static void drain() throws Exception
    {
        waitFor(new Condition() { public boolean holds() throws Exception { return ((Integer) field(GameCanvas.class, "queueSize")).intValue() == 0; } }, 10000);
    }
}
