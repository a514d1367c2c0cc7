/*
 * Runs the game loop on its own thread and acts as the bridge between the phone's canvas callbacks
 * and the game. Key and pointer callbacks pack events into a 16-slot ring buffer. Each pass of the
 * loop drains that buffer and then either loads one more class behind a progress bar or updates
 * the GameScreen. Visibility changes only raise flags, and the loop turns them into pause and
 * resume. Painting and each pass of the loop hold the same lock. Pointer taps are looked up in a
 * table of hit regions and turned into synthetic key presses, and settings and the save game go
 * through Utils files whose header ints are checked when read back.
 */
package unnamed;

import com.ea.monopoly.MonopolyMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly all state is static and shared between the loop thread and the event thread; instance is
 * set in the constructor, and the static helpers that paint, measure or vibrate need it, so the
 * constructor must run first.
 */
public final class GameCanvas extends Canvas implements Runnable
{	
	private static Display display;
	public static MonopolyMIDlet midlet;
	public static Image image;
	public static int canvasWidth, canvasHeight;
	public static GameCanvas instance;
	/**
	 * hidden and visible are requests set by the event thread, which pause and resume consume on
	 * the loop thread; suspended is the resulting state, and stopped ends the loop.
	 */
	private static boolean suspended, hidden, visible, stopped;
	/**
	 * Raised by GameScreen when the phone has hidden the game; it shows its pause overlay until
	 * fire clears this.
	 */
	public static boolean paused;
	/**
	 * paint and each pass of run hold this lock, so a frame is never drawn while a tick is
	 * updating the state.
	 */
	private static Object lock = new Object();
    public static Painter renderer = null;
    private static Graphics lastGraphics = null;
    /**
     * keyPressed and keyReleased drop any event that arrives less than 1000 ms after this time.
     */
    public static long lastEventTime = 0l;
    /**
     * Set when a press is dropped, so that keyReleased also drops the matching release.
     */
    public static boolean ignoreKey = false;
    /**
     * A ring buffer of packed key events: queueHead is the oldest slot and queueSize is how many
     * are pending; when all 16 slots are full, new events are dropped.
     */
    private static int[] keyQueue = new int[16];
    private static int queueHead, queueSize;
    public static int state = 0;
    /**
     * Set by a press on region 7; in pointerReleased it blocks the left/right half-step, and
     * pointerPressed clears it on screens above 2.
     */
    public static boolean fireHeld = false;
    private static int languageCount;
    private static Text[] languages; 
    /**
     * Stages 0 to 8 each preload one class; at stage 9 the next tick creates the game.
     */
    public static int initStage = 0;
    private static boolean loadError = false;
    private static Rect progressRect = new Rect();
    private static Font[] fonts = new Font[3];
    private static boolean soundEnabled;
    private static GameScreen game;
    private static Career model;
    private static boolean vibrationOn;
    private static int vibrateDuration, vibrateStart;
    public static int language;
    public static int gamesWon;
    public static int[] humanWinsByLevel = new int[3];
    public static int[] computerWinsByLevel = new int[3];
    public static boolean[] toggles = new boolean[7];
    public static int gamesPlayed;
    /**
     * A slot counts as active only while its id field equals its index, and -1 marks it inactive.
     * Ids 1 to 7 become key presses, 8 to 27 are list rows, and 28 and up are board or trade
     * cells.
     */
    public static HitRegion[] hitRegions = new HitRegion[110];
    public static int regionCount = 0;
    public static int lastKeyCode;
    public static boolean buttonHeld = false;
    /**
     * The pointer position at the last press; pointerDragged moves it after each scroll step, so
     * later steps are measured from there.
     */
    public static int pressX = -1;
    public static int pressY = -1;
    public static int pointerX = -1, pointerY = -1;
    /**
     * The list that drags scroll on screens 4, 5 and 70; while null, drags there do nothing.
     */
    public static ListMenu scroller = null;
    public static String pointerLabel = "";
    public static boolean pointerActive = false;
    
    public GameCanvas(MonopolyMIDlet midlet, Display display)
    {
    	GameCanvas.midlet = midlet;
    	GameCanvas.display = display;
    	instance = this;
    	// Full-screen mode is switched on before the size is read, so the stored width and height
    	// are those of the full screen.
    	setFullScreenMode(true);
        canvasWidth = getCanvasWidth();
        canvasHeight = getCanvasHeight();
    }
    
    public final void startGame()
    {
        // Utils must be set up before settings are read, because loading them goes through
        // Utils.loadFile.
        Utils.initialize(25000);
        try
        {
            // loadSettings returns false after resetting to defaults when the file is missing or
            // bad, so the defaults are then written out at once.
            if(!loadSettings()) saveSettings();
            loadLanguageCount();
            repaintArea(null);
            // The loop thread starts only after settings and the language count are ready; any
            // failure here ends the app, with code 2 for an Exception and 1 for any other
            // Throwable.
            new Thread(this).start();
        } 
        catch(Exception ex)
        {
            midlet.statusText = "onStart "+ex.getClass().getName();
            midlet.finish(2);
        } 
        catch(Throwable err)
        {
            midlet.statusText = "onStart "+err.getClass().getName();
            midlet.finish(1);
        }
    }

    public static void shutdown()
    {
        saveSettings();
        try
        {
            // Screen 7 is excluded from saving, and save errors are swallowed so that the audio
            // release and the loop stop still happen.
            if(game != null && game.screenId != 7) saveGame();
        } 
        catch(Throwable e) { }
        releaseResources();
        vibrate(0);
        // The loop sees this at the start of its next pass and exits.
        stopped = true;
    }

    public static void markVisible()
    {
        visible = true;
    }

    public static void markHidden()
    {
        hidden = true;
    }

    public final void hideNotify()
    {
        // Only raises a flag; the actual pause happens on the loop thread under the lock.
        markHidden();
    }

    public final void showNotify()
    {
        markVisible();
    }

    /**
     * Clears the request, but the timer is suspended and input reset only on the first hide, so
     * repeated hides do nothing more.
     */
    private static void pause()
    {
        hidden = false;
        if(!suspended)
        {
            suspended = true;
            Utils.suspendTimer();
            if(game != null) game.resetInputState();
        }
    }

    /**
     * The mirror of pause: the timer resumes and input is cleared only if the game was actually
     * suspended.
     */
    private static void resume()
    {
        visible = false;
        if(suspended)
        {
            suspended = false;
            Utils.resumeTimer();
            if(game != null) game.clearInputState();
        }
    }

    public final void run()
    {
        while(!stopped)
        {
            // While suspended with no pending request, the loop polls every 10 ms without taking
            // the lock.
            if(suspended && !visible && !hidden)
            {
                Utils.delay(10);
                continue;
            }
            // A canvas that is no longer shown is paused even if hideNotify was never called.
            if(!suspended && !isShown()) markHidden();
            synchronized(lock)
            {
            	try
            	{
            		if(hidden)
            		{
            			pause();
            			// continue leaves the synchronized block, which releases the lock, and
            			// skips the rest of this tick.
            			continue;
            		}
            		if(visible) resume();
                    // The order matters: the timer advances first, then queued input is handled,
                    // then the game update sees that input in the same tick.
                    Utils.tick();
                    processKeys();
                    loadNextStage();
            	}
            	catch(Exception ex)
            	{
            		midlet.statusText = "run " + ex.getClass().getName();
            		midlet.finish(2);
            	}
            	catch(Throwable err)
            	{
            		midlet.statusText = "run " + err.getClass().getName();
            		midlet.finish(1);
            	}
            }
            // Yielding gives the event thread a chance to paint and deliver input between passes.
            Thread.yield();
        }
    }

    private static void repaintArea(Rect r)
    {
        // A null rectangle asks for the whole canvas.
        if(r == null) instance.repaint(); 
        else instance.repaint(r.x, r.y, r.width, r.height);
    }

    public final void paint(Graphics g)
    {
        synchronized(lock)
        {
            // The Painter is rebuilt when the Graphics object changes or the height differs from
            // the one it was made with; a change of width alone keeps the old one.
            if(renderer == null || lastGraphics != g || GameCanvas.getCanvasHeight() != renderer.height)
            {
                renderer = null;
                lastGraphics = g;
                renderer = new Painter(g, GameCanvas.getCanvasWidth(), GameCanvas.getCanvasHeight());
            }
            renderer.setClip(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
            renderer.flush();
            drawGame();
        }
        return;
    }

    public final void sizeChanged(int width, int height)
    {
        canvasWidth = width;
        canvasHeight = height;
        // Only the stored size is updated here; paint notices the new height and rebuilds its
        // Painter.
        repaintArea(null);
    }

    public static int getCanvasWidth()
    {
        return instance.getWidth();
    }

    public static int getCanvasHeight()
    {
        return instance.getHeight();
    }

    public final void keyPressed(int key)
    {
        // ignoreKey is cleared on every press, so a drop affects only the release that follows it.
        ignoreKey = false;
        if(System.currentTimeMillis() - lastEventTime < 1000l)
        {
            ignoreKey = true;
            return;
        }
        if(suspended) return;
        // The mapped value is packed with the key code in the upper 16 bits and the action in the
        // lower 16, as dispatchPress unpacks it.
        enqueueKey(Utils.mapKey(key));
    }

    public final void keyReleased(int key)
    {
        if(System.currentTimeMillis() - lastEventTime < 1000l || ignoreKey) return;
        if(suspended) return;
        // the high bit marks a release
        enqueueKey(Utils.mapKey(key) | 0x80000000);
    }

    private static void enqueueKey(int key)
    {
        // Callbacks add on the event thread while processKeys takes on the loop thread, so both
        // use this lock.
        synchronized(keyQueue)
        {
            if(queueSize < 16)
            {
                // This is the slot just after the newest entry; for example, with head 14 and size
                // 3 the new event goes into slot (14+3)%16 = 1.
                keyQueue[(queueHead + queueSize) % 16] = key;
                queueSize++;
            }
        }
    }

    public static void clearKeyQueue()
    {
        synchronized(keyQueue)
        {
            // Pending events are dropped without being dispatched.
            queueHead = 0;
            queueSize = 0;
        }
    }

    /**
     * Drains every queued event in one tick. A value of 0 doubles as the empty marker and stops
     * the drain. Values with the high bit clear go to dispatchPress; releases go to dispatchRelease
     * with that bit removed.
     */
    private static void processKeys()
    {
        while(true)
        {
            int key = 0;
            // The lock is held only to take one entry; dispatching happens outside it, so input
            // callbacks are not blocked while the game handles the key.
            synchronized(keyQueue)
            {
                if(queueSize > 0)
                {
                    key = keyQueue[queueHead];
                    queueSize--;
                    queueHead++;
                    // The head wraps from 15 back to 0.
                    if(queueHead == 16)
                    	queueHead = 0;
                }
            }
            if(key == 0) return;
            if((key & 0x80000000) == 0) dispatchPress(key);
            else dispatchRelease(key & 0x7fffffff);
        }
    }

    public static void initRegions()
    {
        regionCount = 0;
        // Slots 0 to 108 are allocated and only ids 0 to 27 are cleared; board cells from 28 up
        // keep their ids until resetTailRegions is called.
        for(int i = 0; i < 109; ++i)
        {
            if(hitRegions[i] == null)
            	hitRegions[i] = new HitRegion();
            if(i < 28) hitRegions[i].id = -1;
        }
    }

    public static void resetRegions()
    {
        // Only the list-row ids 8 to 27 are cleared; drags call this after scrolling, so rows that
        // moved cannot be hit until they are drawn again.
        for(int i = 8; i < 28; ++i)
        {
            if(hitRegions[i] == null)
            	hitRegions[i] = new HitRegion();
            hitRegions[i].id = -1;
        }
    }

    public static void resetTailRegions()
    {
        // Requires initRegions to have allocated slots 28 to 108 first.
        for(int i = 28; i < 109; ++i)
        	hitRegions[i].id = -1;
    }

    private static boolean isRegionActive(int id)
    {
        if(hitRegions[id].id == id)
        	return true;
        return false;
    }

    public static void setRegion(int id, Rect rect)
    {
        setRegionOffset(id, rect, 0, 0);
    }

    public static void setRegionOffset(int id, Rect rect, int x, int y)
    {
        // Width and height become edges, shifted by the offset; for example, rect (10,20,30,40)
        // with offset (5,0) gives left 15, top 20, right 45, bottom 60.
        hitRegions[id].id = id;
        hitRegions[id].left = rect.x + x;
        hitRegions[id].top = rect.y + y;
        hitRegions[id].right = rect.x + rect.width + x;
        hitRegions[id].bottom = rect.y + rect.height + y;
        regionCount++;
    }

    public static void setRegionBounds(int id, int left, int top, int right, int bottom)
    {
        hitRegions[id].id = id;
        hitRegions[id].left = left;
        hitRegions[id].top = top;
        hitRegions[id].right = right;
        hitRegions[id].bottom = bottom;
        regionCount++;
    }

    public static void layoutWidget(Sprite sprite, Painter g, int x, int y)
    {
        // The sprite is always drawn. Animations 3 and 7 register region 3 (key 52) and 4 and 8
        // register region 4 (key 54) over the sprite's bounds, and any other animation adds no
        // region.
        sprite.draw(g, x, y);
        int region = -1;
        switch(sprite.animation)
        {
        case 3:
        case 7:
            region = 3;
            break;

        case 4:
        case 8:
            region = 4;
            break;

        case 5:
        case 6:
        default:
            break;
        }
        if(region >= 0)
            setRegionBounds(region, x, y, x + sprite.getWidth(), y + sprite.getHeight());
    }

    private static int findRegionAt(int x, int y)
    {
        // How many slots are scanned depends on the screen: screen 23 checks 0 to 108, screens 24
        // and 25 check 0 to 68, and every other screen checks 0 to 28.
        int end = game.screenId != 24 && game.screenId != 25 ? 29 : 69;
        end = game.screenId == 23 ? 109 : end;
        for(int i = 0; i < end; ++i)
        {
            // The edges are exclusive, so a point on a border misses; with left 10 and right 20, x
            // 10 misses and x 11 hits. The lowest matching id wins where regions overlap.
            if(!isRegionActive(i) || x <= hitRegions[i].left || x >= hitRegions[i].right || y <= hitRegions[i].top || y >= hitRegions[i].bottom)
                continue;
            return hitRegions[i].id;
        }
        return -1;
    }
    
    public final void pointerPressed(int x, int y)
    {
        if(game == null) return;
        pointerX = x;
        pointerY = y;
        pointerActive = true;
        buttonHeld = false;
        int id;
        pressX = x;
        pressY = y;
        pointerLabel = pressX + " " + pressY;
        System.out.println(":D " + pointerLabel);
        // fireHeld is cleared here only on screens above 2; on lower screens it keeps its value.
        if(game.screenId > 2) fireHeld = false;
        id = findRegionAt(x, y);
        // Ids 1 to 7 act as keys: the press is sent at once, and its code is saved in lastKeyCode
        // so pointerReleased can send the matching release.
        if(id >= 1 && id <= 7)
        {
        	buttonHeld = true;
        	switch(id)
            {
            case 1:
                keyPressed(-6);
                lastKeyCode = -6;
                return;

            case 2:
                keyPressed(-7);
                lastKeyCode = -7;
                return;

            case 3:
                keyPressed(52);
                lastKeyCode = 52;
                return;

            case 4:
                keyPressed(54);
                lastKeyCode = 54;
                return;

            case 5:
                keyPressed(50);
                lastKeyCode = 50;
                return;

            case 6:
                keyPressed(56);
                lastKeyCode = 56;
                return;

            case 7:
                fireHeld = true;
                keyPressed(53);
                lastKeyCode = 53;
                break;
            }
        	return;
        }
        // While a menu or dialog is open, a press only moves the highlight. The row is id-9, so id
        // 9 selects 0 and id 8 selects -1; the confirm is sent on release.
        if(game.overlayPending && (game.overlayActive || game.screenId == 44 || game.screenId == 45))
        {
        	if(id - 8 >= 0 && id < 28)
            {
                game.overlayMenu.selected = id - 8 - 1;
                return;
            }
        }
        else if(game.screenId == 28)
        {
        	if(id - 8 >= 0 && id < 28)
            {
                game.dialog.selected = id - 8 - 1;
                return;
            }
        }
        else if(game.dialogOpen && game.screenId != 8 && !game.overlayActive)
        {
        	if(id - 8 >= 0 && id < 28)
            {
                game.dialog.selected = id - 8 - 1;
                return;
            }
        }
        else if(game.dialogOpen && game.screenId != 8 && game.screenId != 3)
        {
        	if(id - 8 >= 0 && id < 28)
            {
                game.dialog.selected = id - 8 - 1;
                return;
            }
        }
        else
        {
            switch(game.screenId)
            {
            case 1:
                keyPressed(53);
                lastKeyCode = 53;
                return;

            case 23:
            	// A tap on a trade cell may first queue synthetic taps of keys 50 and 56, with 20
            	// ms sleeps between them. In phase 2 it moves the focus to the cell, which is
            	// id-28.
            	if(id >= 28 && id <= 109)
            	{
            		if(game.focusIndex == 10)
                    {
                        keyPressed(50);
                        keyReleased(50);
                        try
                        {
                            Thread.sleep(20);
                        }
                        catch(Exception e) { }
                    }
                    if(game.turnPhase == 1)
                    {
                        keyPressed(56);
                        keyReleased(56);
                        try
                        {
                            Thread.sleep(20);
                        }
                        catch(Exception e) { }
                    }
                    if(game.turnPhase == 2)
                    {
                        game.focusIndex = id - 28;
                        return;
                    }
                    break;
            	}
            	if(id == 8)
                {
                    // Ids 8 and 9 lower and raise the trade amount in steps of 5.
                    Career.setTradeMoney(Career.getTradeBalance() - 5);
                    return;
                }
            	if(id == 9)
                {
                    Career.setTradeMoney(Career.getTradeBalance() + 5);
                    return;
                }
            	break;
            case 3:
            case 7:
            case 8:
            	// Here the row is id-8 with no extra offset, so id 10 selects row 2.
            	if(id - 8 >= 0)
                {
                    game.selectedRow = id - 8;
                    return;
                }
            	break;
            case 42:
            	if(id - 8 >= 0)
                {
                    if(game.screenRenderer.staticMode)
                    {
                        // In static mode only this fixed rectangle, x 76 to 164 and y 228 to 253,
                        // selects button 1, whatever the region id.
                        if(pressX > 75 && pressX < 165 && pressY > 227 && pressY < 254)
                        {
                            game.screenRenderer.selectedButton = 1;
                            return;
                        }
                        break;
                    }
                    game.screenRenderer.selectedButton = id - 8;
                    return;
                }
            	break;
            case 25:
            	// Screen 25 indexes items from id 28, so id 30 selects item 2.
            	if(id - 28 >= 0)
                {
                    game.selectedItem = id - 28;
                    return;
                }
            	break;
            }
        }
    }
    
    /**
     * A tap counts only when press and release land in the same region (id == pressId), so dragging
     * off a region cancels it. A held button's release is sent first.
     */
    public final void pointerReleased(int x, int y)
    {
        if(game == null) return;
        pointerX = x;
        pointerY = y;
        pointerActive = false;
        int id = findRegionAt(x, y);
        int pressId = findRegionAt(pressX, pressY);
        if(buttonHeld)
        {
        	// The held button's key is released first, so it never stays down across a screen
        	// change.
        	keyReleased(lastKeyCode);
            buttonHeld = false;
        }
        if(game.screenId != 3 && game.screenId != 8 && (game.dialogOpen || game.screenId == 28 || game.overlayPending && (game.overlayActive || game.screenId == 44 || game.screenId == 45)))
        {
        	// In dialogs, a tap on the same row confirms it with a full press and release of key
        	// 53.
        	if(id - 8 >= 0 && id < 28 && id == pressId)
            {
                keyPressed(53);
                keyReleased(53);
                return;
            }
        }
        else
        {
            switch(game.screenId)
            {
            // Only screens 3 and 8, and screen 7 on setup page 1, break out to the half-tap logic
            // below; every other screen returns inside the switch.
            case 3:
            case 8:
            	break;
            case 7:
            	if(game.setupPage != 1)
                {
                	if(id - 8 >= 0 && id == pressId)
                	{
                		// Key 54 (region 4) followed by fire 53 steps forward and confirms.
                		keyPressed(54);
                		keyReleased(54);
                		keyPressed(53);
                		keyReleased(53);
                	}
                	return;
                }
            	break;
            case 23:
            	if(game.turnPhase == 2)
            	{
            		// In phase 2, fire is queued and then the cell is picked directly. pick is
            		// called whether or not the game has processed that fire yet.
            		if(id >= 28 && id <= 109 && id == pressId)
                	{
                        keyPressed(53);
                        keyReleased(53);
                        // Ids from 68 up are shifted down a further 40, e.g. id 70 picks 2 and id
                        // 50 picks 22.
                        game.screenRenderer.pick(id >= 68 ? id - 28 - 40 : id - 28);
                	}
            		return;
            	}
            	if(id >= 8 && id <= 17)
            	{
            		keyPressed(53);
            		keyReleased(53);
            	}
            	return;
            case 24:
            	// The board square is selected, the animator snaps to it, it is picked, and then
            	// fire is queued.
            	if(id >= 28 && id <= 68 && id == pressId)
                {
            		game.selectedItem = id - 28;
            		game.animator.snapToSquare(game.selectedItem);
                    game.screenRenderer.pick(id - 28);
                    keyPressed(53);
                    keyReleased(53);
                }
            	return;
            case 42:
            	if(id - 8 >= 0 && id == pressId)
                {
                    keyPressed(53);
                    keyReleased(53);
                }
            	return;
            default:
            	if(id >= 8 && id < 28 && id == pressId)
                {
                    keyPressed(53);
                    keyReleased(53);
                }
            	return;
            }
            // a tap on the left half steps left, on the right half steps right, then confirms
            if(id - 8 >= 0 && id == pressId && !fireHeld)
            {
            	// The midpoint is left plus half the width; for example, with left 40 and right
            	// 100 the midpoint is 70, so x 69 sends 52 and x 70 sends 54.
            	if(x < hitRegions[id].left + (hitRegions[id].right - hitRegions[id].left >> 1))
                {
                    keyPressed(52);
                    keyReleased(52);
                }
            	else
            	{
            		keyPressed(54);
                    keyReleased(54);
            	}
                keyPressed(53);
                keyReleased(53);
                return;
            }
        }
    }
    
    public final void pointerDragged(int x, int y)
    {
        if(game == null) return;
        pointerX = x;
        pointerY = y;
        // diff is positive when the finger has moved up since the press.
        int diff = pressY - y;
        int amount;
        switch(game.screenId)
        {
        case 4:
        case 5:
        case 70:
        	if(scroller != null)
            {
                // Each 15 px is one scroll step, and integer division truncates toward zero, so a
                // 14 px move does nothing. For example, a press at y 100 dragged to y 60 gives
                // diff 40 and 2 scrollDown calls.
                amount = diff / 15;
                if(amount < 0)
                {
                    try
                    {
                        for(int i = 0; i < -amount; i++)
                        	scroller.scrollUp();
                    }
                    catch(Exception e) { }
                }
                else
                	try
                    {
                        for(int i = 0; i < amount; i++)
                        	scroller.scrollDown();
                    }
                    catch(Exception e) { }
                // After any step the rows are cleared and the reference point moves to here, so
                // the next step needs a further 15 px.
                if(amount != 0)
                {
                    resetRegions();
                    pressX = pointerX;
                    pressY = pointerY;
                }
            }
        	break;
        case 7:
        case 8:
        	if(game.scrollable)
            {
                // Each 30 px is one step. Moving the finger down raises scrollOffset while
                // offset+7 stays below itemCount, moving it up lowers it to no less than 0, and
                // the window stays 7 rows deep.
                amount = diff / 30;
                if(amount < 0)
                {
                    for(int i = 0; i < -amount; i++)
                    	if(game.scrollOffset + 7 < game.itemCount) 
                    		game.scrollOffset++;
                }
                else 
                	for(int i = 0; i < amount; i++) 
                		if(game.scrollOffset > 0)
                			game.scrollOffset--;
                if(amount != 0)
                {
                    resetRegions();
                    pressX = pointerX;
                    pressY = pointerY;
                }
            }
        	break;
        case 23:
            if(game.turnPhase == 2 || game.turnPhase == 1)
            {
                // Each 25 px sends trade key 2 or 3 and redraws once per step; unlike the list
                // screens, the regions are not cleared here.
                amount = diff / 25;
                if(amount < 0)
                {
                    for(int i = 0; i < -amount; i++)
                    {
                        game.screenRenderer.handleTradeKey(2);
                        game.screenRenderer.drawTradeScreen();
                    }

                }
                else
                {
                    for(int i = 0; i < amount; i++)
                    {
                        game.screenRenderer.handleTradeKey(3);
                        game.screenRenderer.drawTradeScreen();
                    }

                }
                if(amount != 0)
                {
                    pressX = pointerX;
                    pressY = pointerY;
                }
            }
            break;
        }
    }

    private static void dispatchPress(int packed)
    {
        // Upper 16 bits hold the key code and lower 16 bits the action, e.g. 0x0035000e gives key
        // code 53, action 14.
        int keyCode = packed >> 16 & 0xffff;
        int action = packed & 0xffff;
        if(game != null)
        	game.keyPressed(keyCode, action);
    }

    private static void dispatchRelease(int packed)
    {
        // Only the action part reaches the game; the key code in the upper half is discarded.
        int action = packed & 0xffff;
        if(game != null)
        	game.keyReleased(action);
    }

    public final void exitApp()
    {
        midlet.statusText = "exit No Error";
        midlet.finish(0);
    }

    private static void initGame()
    {
        model = new Career();
        // Once game is set, loadNextStage stops preloading and calls game.update on each tick.
        game = new GameScreen(instance, model);
        game.start();
    }

    public static boolean loadLanguages() 
    {
        LanguageTable.load(midlet);
        boolean needsChoice = false;
        // A negative result means the player must choose a language and encodes a default as
        // -1-lang; for example, -3 gives language 2 with needsChoice true. language keeps the raw
        // negative value unless only one language exists.
        int lang = LanguageTable.readLanguage(language);
        language = lang;
        if(lang <= -1)
        {
            lang = -1 - lang;
            needsChoice = true;
        }
        languages = new Text[languageCount];
        for(byte index = 0; index < languageCount; index++)
        {
            // Entry 0 of each language is loaded as the text shown in the language list.
            languages[index] = LanguageTable.loadEntry(index, 0, null);
        }

        // With at most one language there is nothing to choose, so the decoded index is stored and
        // no choice is asked for.
        if(languageCount <= 1)
        {
            language = lang;
            needsChoice = false;
        }
        LanguageTable.select(lang);
        return needsChoice;
    }

    public static boolean setLanguage(int lang)
    {
        new StringBuffer().append("setLanguage(").append(lang).append(")").toString();
        int previous = LanguageTable.currentLanguage();
        boolean changed;
        // The result is true only when select succeeds and the current language actually changes,
        // so selecting the language already in use returns false.
        if(changed = LanguageTable.select(lang))
        	language = lang;
        if(LanguageTable.currentLanguage() == previous)
        	changed = false;
        return changed;
    }

    public static int getLanguageCount()
    {
        return languageCount;
    }

    public static Text getLanguageText(int index)
    {
        return languages[index];
    }

    private static void loadLanguageCount()
    {
        // The count is parsed from the bytes of resource 517; loadLanguages sizes its array from
        // it, so this must run first.
        languageCount = LanguageTable.count(Utils.loadBytes(517));
        new StringBuffer().append("count is: ").append(languageCount).toString();
    }

    public static Text loadText(int id)
    {
        return LanguageTable.entry(id, null);
    }

    public static Text loadTextInto(int id, Text text)
    {
        return LanguageTable.entry(id, text);
    }

    public static boolean textEquals(Text a, Text b)
    {
        // Two nulls are equal because they are the same reference; a single null is never equal to
        // anything.
        if(a == b)
        	return true;
        if(a == null || b == null)
        	return false;
        if(a.compare(b) == 0)
        	return true;
        return false;
    }

    public static int indexOfText(Text a, Text b)
    {
        // A null on either side returns -1, the same as not found.
        if(a == null || b == null)
        	return -1;
        return a.indexOf(b, 0);
    }

    public static void loadFonts()
    {
        // Each font is set up from a pair of resources; fonts 0 and 1 share resource 514 as their
        // second resource.
        fonts[2] = new Font(2);
        fonts[2].configure(515, 516, 1, false);
        fonts[1] = new Font(1);
        fonts[1].configure(513, 514, 1, false);
        fonts[0] = new Font(0);
        fonts[0].configure(512, 514, 1, false);
    }

    public static Font getFont(int i)
    {
        return fonts[i];
    }

    private static void loadNextStage()
    {
        Utils.currentTime();
        // The value returned by Utils.pollKey is the one passed to game.update.
        int time = Utils.pollKey();
        if(game != null)
        {
            game.update(time);
            
        } 
        else if(initStage == 9)
        {
            initGame();
            
        } else
        {
            // preload one class per frame while the progress bar is shown
            try
            {
                // Exactly one class is preloaded per tick, so the progress bar is repainted
                // between stages.
                if(initStage == 0)
                    Class.forName("unnamed.Painter");
                else
                if(initStage == 1)
                {
                    Class.forName("unnamed.Sprite");
                } else
                {
                    if(initStage == 2)
                    {
                        Class.forName("unnamed.Dialog");
                        
                    } else
                    {
                        if(initStage == 3)
                        {
                            Class.forName("unnamed.Career");
                            
                        } else
                        {
                            if(initStage == 4)
                            {
                                Class.forName("unnamed.MenuScreen");
                                
                            } else
                            {
                                if(initStage == 5)
                                {
                                    Class.forName("unnamed.Font");
                                    
                                } else
                                {
                                    if(initStage == 6)
                                    {
                                        Class.forName("unnamed.ListMenu");
                                        
                                    } else
                                    {
                                        if(initStage == 7)
                                        {
                                            Class.forName("unnamed.Effects");
                                            
                                        } else
                                        {
                                            if(initStage == 8)
                                            	Class.forName("unnamed.GameScreen");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch(ClassNotFoundException ex)
            {
                // A missing class does not stop loading; it only turns the progress fill red.
                loadError = true;
            }
            // The stage advances even when loading failed, so startup always reaches stage 9.
            initStage++;
        }
        // Every tick ends by checking whether a vibration should stop and by asking for a full
        // repaint.
        updateVibration();
        repaintArea(null);
    }

    public static void drawProgress(Painter g, int progress, int total)
    {
        g.fillRect(null, 0xdaf0e0);
        // The bar is drawn halfway down the screen, inset 2 px on each side and 10 px tall, with a
        // red outline.
        progressRect.set(2, GameCanvas.getCanvasHeight() >> 1, GameCanvas.getCanvasWidth() - 4, 10);
        g.drawRect(progressRect, 0xff0000);
        // Multiplying before dividing keeps partial progress visible; for example, a width of 236
        // at step 9 of 22 gives 236*9/22 = 96 px.
        progressRect.width = progressRect.width * progress / total;
        g.fillRect(progressRect, loadError ? 0xff0000 : 0xff);
    }

    private static void drawGame()
    {
        if(game != null)
			game.paint(renderer);
        else
        	drawProgress(renderer, initStage, 22);
    }
    
    public static void setSoundEnabled(boolean enabled)
    {
        soundEnabled = enabled;
        Utils.setAudioEnabled(enabled);
        // Turning sound off also stops whatever is playing now.
        if(!soundEnabled)
        	stopSound();
    }

    public static void playSound(int slot, int loops)
    {
        // The arguments are passed to Utils.playTone in a different order: loops first, then slot,
        // then 0.
        Utils.playTone(loops, slot, 0);
    }

    public static boolean isChannelBusy(int slot)
    {
        return Utils.isBusy(slot);
    }
    
    public static void sendCommand(int slot, int resId)
    {
    	// Requires game to exist; on screen 44 the request is ignored.
    	if(game.screenId == 44)
    		return;
    	Utils.loadSound(slot,resId);
    }

    public static void loadSound(int slot, int resId)
    {
        Utils.loadSound(slot, resId);
    }

    public static void stopSound()
    {
        Utils.stopAudio();
    }

    private static void releaseResources()
    {
        Utils.releaseAudio();
    }

    public static void setVibrationEnabled(boolean enabled)
    {
        vibrationOn = enabled;
    }

    public static void vibrate(int duration)
    {
        // While vibration is off, calls do nothing, including a call to stop.
        if(vibrationOn)
        {
            display.vibrate(duration);
            // A start time is kept only for positive durations, so that updateVibration can stop
            // them.
            if(duration > 0)
            	vibrateStart = Utils.currentTime();
            vibrateDuration = duration;
        }
    }

    private static void updateVibration()
    {
        // A vibrateStart of 0 means nothing is pending. For example, with a start of 1000 and a
        // duration of 300, the first tick after 1300 stops it.
        if(vibrateStart > 0 && Utils.currentTime() - vibrateStart > vibrateDuration)
        {
        	vibrate(0);
            vibrateStart = 0;
        }
    }
    
    public static void readInts(int[] values, int count, int resId)
    {
        try
        {
            DataInputStream in = Utils.openStream(resId);
            // Reads count big-endian ints in a row; any failure is rethrown unchecked through
            // sneakyThrow.
            for(int i = 0; i < count; i++)
            	values[i] = in.readInt();
            in.close();
        }
        catch(Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    public static void readIntGrid(int[][] values, int rows, int cols, int resId)
    {
        try
        {
            DataInputStream in = Utils.openStream(resId);
            // The values fill row by row, so the resource must hold rows*cols ints in that order.
            for(int r = 0; r < rows; r++)
            {
                for(int c = 0; c < cols; c++)
                {
                    values[r][c] = in.readInt();
                }

            }
            in.close();

        }
        catch(Throwable t)
        {
            throw sneakyThrow(t);
        }
    }
    
    public static boolean saveGame()
    {
        boolean ok = false;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // loadGame checks these two header ints before it reads any career state.
            dos.writeInt(4387);
            dos.writeInt(9);
            Career.saveState(dos);
            // Success means Utils.saveFile returned 1; any exception leaves ok false.
            ok = Utils.saveFile("monopoly_savegame.dat", 1, baos.toByteArray()) == 1;
        }
        catch(Exception exception) { }
        finally
        {
            Utils.closeStream(dos);
        }
        return ok;
    }


    public static boolean loadGame()
    {
        boolean ok = false;
        byte data[] = null;
        DataInputStream dis = null;
        try
        {
            data = Utils.loadFile("monopoly_savegame.dat", 1);
            // A missing file or either header int not matching returns false before any career
            // state is read.
            if(data == null)
            	return false;
            dis = new DataInputStream(new ByteArrayInputStream(data));
            if(dis.readInt() != 4387)
            	return false;
            if(dis.readInt() != 9)
            	return false;
            Career.loadState(dis);
            ok = true;
        }
        catch(Exception exception) { }
        finally
        {
            Utils.closeStream(dis);
        }
        return ok;
    }
    
    private static boolean resetSettings()
    {
        // A language of -1 means none has been chosen; all 7 toggles default to true and every
        // count goes back to 0.
        language = -1;
        for(int i = 0; i < 7; i++)
			toggles[i] = true;
        gamesWon = 0;
        gamesPlayed = 0;
        for(int i = 0; i < 3; i++)
        {
        	humanWinsByLevel[i] = 0;
        	computerWinsByLevel[i] = 0;
        }
        return true;
    }
    
    public static boolean saveSettings()
    {
        boolean ok = false;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            // The field order must match loadSettings exactly: 16 ints (two header values, seven
            // settings, three pairs of per-level win counts, language) then 7 booleans, which is
            // 71 bytes in all.
            dos.writeInt(21074);
            dos.writeInt(258);
            dos.writeInt(gamesWon);
            dos.writeInt(gamesPlayed);
            dos.writeInt(MenuScreen.confirmedChoice);
            dos.writeInt(MenuScreen.setupThemeVisited);
            dos.writeInt(GameScreen.bannerShown);
            dos.writeInt(MenuScreen.optionsThemeVisited);
            dos.writeInt(GameScreen.infoShown);
            for(int i = 0; i < 3; i++)
            {
                dos.writeInt(humanWinsByLevel[i]);
                dos.writeInt(computerWinsByLevel[i]);

            }

            dos.writeInt(language);
            for(int i = 0; i < 7; i++)
            	dos.writeBoolean(toggles[i]);

            // Writes to a different file from the save game, through the same Utils.saveFile call;
            // the result is true only when it returns 1.
            ok = Utils.saveFile("settings.dat", 1, baos.toByteArray()) == 1;
            
        }
        catch(Exception exception) { }
        
        finally
        {
            Utils.closeStream(dos);
        }
        return ok;
    }

    private static boolean loadSettings()
    {
        boolean ok;
        int magic = 0;
        int version = 0;
        ok = false;
        byte[] data;
        DataInputStream dis;
        data = null;
        dis = null;
        try
        {
        	data = Utils.loadFile("settings.dat", 1);
        	// With no file, ok stays false and the defaults are applied below.
        	if(data != null)
        	{
        		dis = new DataInputStream(new ByteArrayInputStream(data));
        		magic = dis.readInt();
        		version = dis.readInt();
        		gamesWon = dis.readInt();
        		gamesPlayed = dis.readInt();
        		MenuScreen.confirmedChoice = dis.readInt();
        		MenuScreen.setupThemeVisited = dis.readInt();
        		GameScreen.bannerShown = dis.readInt();
        		MenuScreen.optionsThemeVisited = dis.readInt();
        		GameScreen.infoShown = dis.readInt();
        		for(int i = 0; i < 3; i++)
        		{
        			humanWinsByLevel[i] = dis.readInt();
        			computerWinsByLevel[i] = dis.readInt();
        		}

        		language = dis.readInt();
        		for(int i = 0; i < 7; i++)
        			toggles[i] = dis.readBoolean();

        		ok = true;        		
        	}
        }
        catch(Exception e) { }
        
        finally
        {
            Utils.closeStream(dis);
        }
        // A short file, a read error or a wrong header resets language, toggles and the statistics
        // to defaults. Returning false makes startGame write a fresh file.
        if(!ok || magic != 21074 || version != 258)
        {
        	resetSettings();
            ok = false;
        }
        return ok;
    }
    
    public static Text joinText(Text prefix, Text suffix)
	{
	    // Joins the two with a single space, prefix first.
	    return prefix.append(" ").append(suffix);
	}

	public static Text joinNumber(Text prefix, int value)
	{
	    return prefix.append(" ").append(value);
	}

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException where this is called, so callers need no throws
        // clause. The cast is unchecked and erased, so any Throwable passes through unchanged.
        throw (T) thrown;
    }
}
