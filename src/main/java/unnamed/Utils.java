package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static helpers: numbered resources, the pausable game clock, key mapping, random numbers,
 * record stores and sound. Resource id n is the JAR entry /res/n.
 */
public final class Utils
{
    private static final Random generator = new Random();
    /** The wall time at which the game clock read 0; a pause moves it on by the paused span. */
    private static long clockBase;
    private static long suspendedAt;
    private static boolean timerSuspended;
    private static int frameTime;
    /** Set by setSuspended(true) when the phone interrupted the game; read by wasSuspended. */
    private static boolean interrupted;
    private static boolean audioEnabled = true;
    private static Player[] sounds = new Player[20];
    /** The looped sound last started and not stopped since, -1 for none. */
    private static int loopingSound = -1;

    /**
     * Starts the game clock. The argument (the canvas passes 25000) is not needed here.
     */
    public static void initialize(int size)
    {
        // The clock starts at 1: the canvas takes a start time of 0 for "no vibration pending".
        clockBase = System.currentTimeMillis() - 1;
        timerSuspended = false;
        frameTime = currentTime();
    }

    /*************************************************************************************************
     * resources
     *************************************************************************************************/

    /**
     * The whole resource; a missing one throws a RuntimeException naming the id.
     */
    public static byte[] loadBytes(int id)
    {
        InputStream in = Utils.class.getResourceAsStream("/res/" + id);
        if(in == null)
            throw new RuntimeException("no resource " + id);
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
        catch(IOException e)
        {
            throw new RuntimeException("resource " + id + ": " + e);
        }
        finally
        {
            closeStream(in);
        }
    }

    /**
     * The flag makes no difference here.
     */
    public static Image loadImage(int id, boolean flag)
    {
        byte[] data = loadBytes(id);
        return Image.createImage(data, 0, data.length);
    }

    /**
     * p2 (always -1) is not needed; the flag goes to the image loader.
     */
    public static Sprite loadSprite(int imageId, int p2, int dataId, boolean flag)
    {
        return new Sprite(loadImage(imageId, flag), loadString(dataId));
    }

    /**
     * The resource as a stream held in memory, so callers need not close it.
     */
    public static DataInputStream openStream(int id)
    {
        return new DataInputStream(new ByteArrayInputStream(loadBytes(id)));
    }

    /**
     * A UTF-8 text resource.
     */
    static String loadString(int id)
    {
        try
        {
            return new String(loadBytes(id), "UTF-8");
        }
        catch(IOException e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * The parts of s between the separators, empty parts included.
     */
    static Vector split(String s, char separator)
    {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while((end = s.indexOf(separator, start)) >= 0)
        {
            parts.addElement(s.substring(start, end));
            start = end + 1;
        }
        parts.addElement(s.substring(start));
        return parts;
    }

    /*************************************************************************************************
     * game clock
     *************************************************************************************************/

    /**
     * Milliseconds of game time: the clock stands still from suspendTimer to resumeTimer.
     */
    public static int currentTime()
    {
        return (int) ((timerSuspended ? suspendedAt : System.currentTimeMillis()) - clockBase);
    }

    /**
     * Latches the time of this frame, which pollKey returns until the next tick.
     */
    public static void tick()
    {
        frameTime = currentTime();
    }

    /**
     * The frame time latched by tick, on the clock of currentTime.
     */
    public static int pollKey()
    {
        return frameTime;
    }

    public static void suspendTimer()
    {
        if(!timerSuspended)
        {
            suspendedAt = System.currentTimeMillis();
            timerSuspended = true;
        }
    }

    public static void resumeTimer()
    {
        if(timerSuspended)
        {
            clockBase += System.currentTimeMillis() - suspendedAt;
            timerSuspended = false;
        }
    }

    public static void delay(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(InterruptedException e) { }
    }

    /**
     * Whether an outside interruption was reported through setSuspended(true) and not yet
     * cleared. suspendTimer and resumeTimer leave this flag alone.
     */
    public static boolean wasSuspended()
    {
        return interrupted;
    }

    public static void setSuspended(boolean value)
    {
        interrupted = value;
    }

    /*************************************************************************************************
     * keys
     *************************************************************************************************/

    /**
     * Packs a key code as (code & 0x7FFF) << 16 | action. The actions are 14 fire, 2 up, 3 down,
     * 4 left, 5 right, 13 back, 17 left soft key, 18 right soft key, and 0 for any other key
     * (digits, * and #), whose code the upper half still carries.
     */
    public static int mapKey(int code)
    {
        int action = 0;
        switch(code)
        {
        case -6:
            action = 17;
            break;
        case -7:
            action = 18;
            break;
        // -8 is the clear key, -11 the back key of some phones
        case -8:
        case -11:
            action = 13;
            break;
        case -5:
        case Canvas.KEY_NUM5:
            action = 14;
            break;
        case Canvas.KEY_NUM2:
            action = 2;
            break;
        case Canvas.KEY_NUM8:
            action = 3;
            break;
        case Canvas.KEY_NUM4:
            action = 4;
            break;
        case Canvas.KEY_NUM6:
            action = 5;
            break;
        default:
            // Some phones throw for codes that have no game action.
            try
            {
                switch(GameCanvas.instance.getGameAction(code))
                {
                case Canvas.FIRE:
                    action = 14;
                    break;
                case Canvas.UP:
                    action = 2;
                    break;
                case Canvas.DOWN:
                    action = 3;
                    break;
                case Canvas.LEFT:
                    action = 4;
                    break;
                case Canvas.RIGHT:
                    action = 5;
                    break;
                }
            }
            catch(Exception e) { }
        }
        return (code & 0x7fff) << 16 | action;
    }

    /*************************************************************************************************
     * random numbers
     *************************************************************************************************/

    /**
     * A number from 0 to n - 1, or 0 when n is 0 or less.
     */
    public static int random(int n)
    {
        if(n <= 0)
            return 0;
        return generator.nextInt(n);
    }

    public static void setSeed(int seed)
    {
        generator.setSeed(seed);
    }

    /*************************************************************************************************
     * record stores
     *************************************************************************************************/

    /**
     * Writes data as record rec of the store name, which is made if missing. Returns 1 on
     * success and 0 on failure.
     */
    public static int saveFile(String name, int rec, byte[] data)
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(name, true);
            if(store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(rec, data, 0, data.length);
            return 1;
        }
        catch(RecordStoreException e)
        {
            return 0;
        }
        finally
        {
            closeStore(store);
        }
    }

    /**
     * Record rec of the store name, or null when the store or the record does not exist.
     */
    public static byte[] loadFile(String name, int rec)
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(name, false);
            return store.getRecord(rec);
        }
        catch(RecordStoreException e)
        {
            return null;
        }
        finally
        {
            closeStore(store);
        }
    }

    private static void closeStore(RecordStore store)
    {
        try
        {
            if(store != null)
                store.closeRecordStore();
        }
        catch(RecordStoreException e) { }
    }

    /**
     * Closes an InputStream or OutputStream; null and close errors are ignored.
     */
    public static void closeStream(Object stream)
    {
        try
        {
            if(stream instanceof InputStream)
                ((InputStream) stream).close();
            else if(stream instanceof OutputStream)
                ((OutputStream) stream).close();
        }
        catch(IOException e) { }
    }

    /*************************************************************************************************
     * sound: a phone without a sound device, or a player that fails, just stays silent
     *************************************************************************************************/

    /**
     * While off, playTone does nothing.
     */
    public static void setAudioEnabled(boolean on)
    {
        audioEnabled = on;
    }

    /**
     * Loads sound slot from the WAV resource resId.
     */
    public static void loadSound(int slot, int resId)
    {
        try
        {
            Player player = Manager.createPlayer(new ByteArrayInputStream(loadBytes(resId)), "audio/x-wav");
            player.realize();
            sounds[slot] = player;
        }
        catch(Throwable t)
        {
            sounds[slot] = null;
        }
    }

    /**
     * Plays sound soundId: loops -1 repeats it until stopped, 0 (or 1) plays it once. p3 (always
     * 0) is not needed.
     */
    public static void playTone(int loops, int soundId, int p3)
    {
        Player player = sounds[soundId];
        if(!audioEnabled)
            return;
        loopingSound = loops == -1 ? soundId : -1;
        if(player == null)
            return;
        try
        {
            player.stop();
            player.setMediaTime(0);
            // MMAPI refuses a loop count of 0
            player.setLoopCount(loops == 0 ? 1 : loops);
            player.start();
        }
        catch(Throwable t) { }
    }

    public static boolean isBusy(int soundId)
    {
        return soundId == loopingSound || sounds[soundId] != null && sounds[soundId].getState() == Player.STARTED;
    }

    public static void stopAudio()
    {
        loopingSound = -1;
        for(int i = 0; i < sounds.length; i++)
        {
            try
            {
                if(sounds[i] != null)
                    sounds[i].stop();
            }
            catch(Throwable t) { }
        }
    }

    public static void releaseAudio()
    {
        for(int i = 0; i < sounds.length; i++)
        {
            try
            {
                if(sounds[i] != null)
                    sounds[i].close();
            }
            catch(Throwable t) { }
            sounds[i] = null;
        }
    }
}
