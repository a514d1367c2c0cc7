/*
 * Drives a board game's screens as a state machine keyed by screenId. setScreen runs leaveScreen
 * for the old screen and then sets up the new one, often by wrapping the change in timed animation
 * screen 39 and storing the real target in nextScreen. update advances timers, money counters, key
 * repeat and per-screen rules each frame. paint draws the current screen from the same state and
 * registers touch regions, while keyPressed and onDialogResult turn keys and dialog choices into
 * Career calls and further screen changes. Scratch rects, shared text buffers and the shared glyph
 * sprite are reused by many drawing methods, so each one sets what it needs before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Screen controller: switches between the game's screens, handles their input and draws them.
 */
public class GameScreen {
    /**
     * Track last passed to playMusicTrack, or -1 after an out-of-range request. update()
     * re-requests it every frame outside screen 3, and refreshMusic resumes it when sound is
     * switched back on.
     */
    private int lastMusic = -1;
    /**
     * Text id shown in the right part of the footer, or -1 for none; action 18 in keyPressed is
     * resolved through it by resolveLabelAction.
     */
    private int rightLabel;
    /**
     * Copies of the two footer labels, taken by openPauseMenu only when the overlay first opens
     * and restored by closePauseMenu.
     */
    private int savedRightLabel;
    /**
     * Text id shown at the left of the footer, or -1 for none; action 17 in keyPressed is resolved
     * through it.
     */
    private int leftLabel;
    private int savedLeftLabel;
    /**
     * Set to 1 once setup page 1 has been drawn; setup page 0 draws its arrow hint only while this
     * is not 1.
     */
    public static int bannerShown = 0;
    /**
     * Screen rects of the 40 board squares, indexed by square and filled by
     * screenRenderer.layoutBoard. slotRects[0] also acts as the live margin size: update() resizes
     * it during slides and paint insets the board by its width and height. The trade screen
     * reshapes squares 0 and 10 into buttons.
     */
    public Rect[] slotRects = new Rect[40];
    /**
     * Outer rect of the board: drawBoardFrame clips the margin strips from it and paint tiles the
     * background around it. drawTradePanel also uses it as scratch, which is why leaving screen 23
     * reruns layoutBoard.
     */
    public Rect headerRect = new Rect();
    /**
     * Scratch rect reused by many drawing methods; its values are not kept between calls.
     */
    public Rect itemRect = new Rect();
    /**
     * Scratch rect that drawThickBorder and drawGroupCards overwrite, so drawBuildPanel passes its
     * fields by value before calling drawGroupCards.
     */
    public Rect clipRect = new Rect();
    /**
     * Scratch rect for ring outlines and for the middle-tile clip in drawSlotContents.
     */
    public Rect shadowRect = new Rect();
    /**
     * Offscreen image of the board band, screenWidth by boardSize, created in loadBoardResources
     * step 0 and dropped by releaseMemory.
     */
    public Image background;
    /**
     * Painter that draws into background; rebuilt whenever background is recreated.
     */
    public Painter graphics;
    /**
     * Milliseconds since the last loading step; a step runs when this reaches transitionLimit,
     * which starts at 0, so by default one step runs per frame.
     */
    public int transitionTimer = 0;
    public int transitionLimit = 0;
    /**
     * Set to 1 once the options screen has been painted; the main menu then stops drawing its
     * arrow hint at the options entry.
     */
    public static int infoShown = 0;
    /**
     * Phase of the title animation in intro stage 2: 0 while the logo slides in, 1 while the
     * subtitle follows.
     */
    public int introPhase = 0;
    /**
     * Width of a closed player tab: 21 unless computeSlotLayout shrinks it so all tabs fit.
     */
    private int closedSlotWidth;
    /**
     * Width of the one open player tab: 58 plus the widest of texts 424..427.
     */
    private int openSlotWidth;
    /**
     * Cleared by computeSlotLayout when closed tabs are narrower than half a token glyph; closed
     * tabs then show no token.
     */
    private boolean closedSlotShowsToken;
    private GameCanvas game;
    private Career model;
    /**
     * Helper that builds dialogs, formats money and handles keys for the complex screens; it
     * receives this controller in its constructor.
     */
    public MenuScreen screenRenderer;
    /**
     * Current screen id; paint, update and keyPressed switch on it. Most changes go through
     * setScreen, but the pause overlay, leaveScreen and onDialogResult also assign it directly to
     * avoid setScreen's side effects.
     */
    public int screenId;
    /**
     * Screen that was current before the last setScreen; the language list, the choice screen and
     * trade phase 5 return to or test it.
     */
    public int previousScreen;
    /**
     * Screen under the pause overlay, saved by openPauseMenu and restored by closePauseMenu.
     */
    private int savedScreen;
    /**
     * True while the pause menu is open; update then only animates overlayMenu and paint skips
     * dialogs and effects.
     */
    public boolean overlayActive;
    /**
     * True while overlayMenu takes keys and is drawn: with the pause menu, and also on screens 44
     * and 45 without overlayActive.
     */
    public boolean overlayPending;
    /**
     * Milliseconds since the previous update, tripled on screen 39 while fast-forward is held.
     */
    private int frameDelta;
    private int lastFrameTime;
    /**
     * Intro stage 0..2: stages 0 and 1 show banner images, stage 2 the title animation.
     */
    private int introStage;
    /**
     * Whether screen 18 shows its square dialog or resolves the landing at once.
     */
    public boolean showSquareDialog = true;
    /**
     * True while dialog is shown and takes keys; onDialogResult clears it before handling the
     * result, so a branch that sets it again opens a follow-up dialog.
     */
    public boolean dialogOpen;
    /**
     * Marks a property-screen dialog after which a -2 result resets the screen.
     */
    public boolean pendingAction;
    /**
     * dialog carries in-game messages; overlayMenu serves the main, pause, language and
     * confirmation menus; pauseOverlay is the notice shown by resetInputState.
     */
    public Dialog dialog;
    public Dialog overlayMenu;
    public Dialog pauseOverlay;
    public Effects effects;
    /**
     * Board renderer created in loadResources step 12; its images load on screen 41 and are
     * released by releaseMemory.
     */
    public BoardRenderer animator;
    /**
     * Step within animation screen 39: 0 tab handover, 1 dice, 2 before a move, 3 walk, 4 after a
     * walk, 9..12 card sequence, 13 and 14 the sequences of updateAnimations. On the main menu 6,
     * 7 and 8 drive the label slide and arrow bounce.
     */
    public int subState;
    /**
     * Countdown in milliseconds for the current screen or animation (screens 22 and 43 count up
     * instead); -1024 marks an animation that setScreen skipped.
     */
    public int stateTimer;
    /**
     * Cycles through 0..750 ms; its triangle wave (up to 375 and back) drives the pulsing
     * highlights and bounces.
     */
    public int phaseClock;
    /**
     * Scratch values for screen 39. For the dice, blocks of eight at offsets 0 and 8 hold face,
     * throw start x and y, landing x and y, hop height and rest x and y. During a walk entries
     * 0..2 hold start square, end square and the passed-go flag.
     */
    public int[] actorPositions = new int[16];
    /**
     * Screen entered when the current animation or loading sequence finishes.
     */
    private int nextScreen;
    /**
     * Balances as currently shown; updateMoneyDisplays moves them toward the real amounts so
     * changes count up or down on screen.
     */
    private int[] displayedValues = new int[4];
    /**
     * Formatted text of displayedValues, drawn in tabs and the trade and auction panels.
     */
    private Text[] valueLabels = new Text[4];
    /**
     * Horizontal centre of each player's tab as last drawn with the marked flag.
     */
    public int[] slotCenters = new int[4];
    /**
     * Gap between player tabs, from computeSlotSpacing.
     */
    private int slotSpacing;
    /**
     * Margin slide state: start and end width, total length and milliseconds remaining; slideIn
     * and slideOut set them, update() consumes them.
     */
    private int slideStart;
    private int slideEnd;
    private int slideLength;
    private int slideRemaining;
    /**
     * Key repeat state for actions 4 and 5: time until the next repeat and how many presses are
     * held.
     */
    public int upHoldTimer;
    public int downHoldTimer;
    public int upHeld;
    public int downHeld;
    /**
     * Player indices on the left (0) and right (1) half of the trade screen.
     */
    public int[] playerSlots = new int[2];
    /**
     * Focus on the trade screen: 0..39 are squares of the left half and 40..79 the same squares of
     * the right half. Squares 0 and 10 serve as the offer buttons and 7 and 22 as jail-card slots.
     * Example: 50 is the second button of the right half.
     */
    public int focusIndex;
    /**
     * Trade phase 0..6: phase 3 passes the offer to the other side, 6 answers an offer, 4 and 5
     * close the trade; update() and onDialogResult move between them.
     */
    public int turnPhase;
    /**
     * Half (0 left, 1 right) currently making or answering the offer.
     */
    public int activeSide;
    /**
     * Set when the offer changed; switches the button texts to 183/184 and, together with
     * secondOption, hides the second button.
     */
    public boolean offerChanged;
    public boolean secondOption;
    /**
     * True when a computer player started the trade; a rejection then cancels it instead of
     * passing it back.
     */
    public boolean computerOffer;
    /**
     * True when the trade was opened from the property screen, making the focused player the
     * initiator.
     */
    public boolean tradeFromProperties;
    /**
     * Selected square on the property and build screens, or -1 for none.
     */
    public int selectedItem;
    /**
     * Player whose properties screen 24 shows and whose owner markers bounce.
     */
    public int focusedPlayer;
    /**
     * Player shown when screen 24 opens, and the bidder whose turn it is during an auction; -1 for
     * none.
     */
    public int pendingPlayer;
    /**
     * Set once queued auctions start, so setScreen does not repeat the bankruptcy sequence and
     * screen 36 does not call goBankrupt again.
     */
    public boolean pendingAuctionsStarted = false;
    /**
     * Set when the auction dialog is answered; read by screenRenderer.updateAuction.
     */
    public boolean dialogAnswered;
    public boolean repaint;
    /**
     * Auction progress counter, reset to 0 on a new auction and set to 4 when screen 29 resumes
     * it.
     */
    public int auctionStep;
    /**
     * Nearest human counting backwards from the current player when an auction starts, or -1 if
     * there is none.
     */
    public int auctionPhoneHolder;
    public int lastBidder;
    /**
     * Page of the setup screen: 0 seat rows that can be edited, 1 option list, 2 dice countdown, 3
     * outcome; -1 before the first page is shown.
     */
    public int setupPage;
    /**
     * Rows of the current option list, five ints each: 0 caption text id (-1 hides the row), 1
     * value text base, 2 compared with 1 to order the arrows, 3 current value, 4 numeric flag. The
     * setup page also uses rows 1..8 for seats, 10..13 for dice faces and 14 for the chosen
     * player.
     */
    public int[][] menuItems = new int[16][5];
    /**
     * Selected row of menuItems, -1 for none.
     */
    public int selectedRow;
    public Rect searchRect = new Rect();
    /**
     * GameCanvas scrolls the rule rows of screens 7 and 8 by touch when they do not fit; this
     * screen draws every row, so there is nothing to scroll.
     */
    public boolean scrollable;
    public int itemCount;
    /** Size of the title-deed card that MenuScreen.showSlotInfo lays out: the inside of the board. */
    public int deedWidth;
    public int deedHeight;
    /**
     * Deck icon played while a card is drawn (subState 9).
     */
    private Sprite iconSprite;
    /**
     * Card picture animation shown in drawCardPanel.
     */
    private Sprite animationSprite;
    /**
     * Text list of the current card, rebuilt by setupCardText.
     */
    private ListMenu menuPanel;
    /**
     * Footer tile; its height becomes footerHeight.
     */
    private Image headerImage;
    /**
     * Background tiles: tileImage sets the tile size for all of them, and the six variants are the
     * themes picked by MenuScreen.confirmedChoice.
     */
    public Image tileImage;
    public Image tileImage2;
    public Image tileImage3;
    public Image tileImage4;
    public Image tileImage5;
    public Image tileImage6;
    /**
     * Arrow images loaded for screen 47 and released when options or setup open.
     */
    public Image leftArrowImage;
    public Image rightArrowImage;
    /**
     * Theme preview images loaded on screen 47; options and setup release them.
     */
    public Image envImage1;
    public Image envImage2;
    public Image envImage3;
    public Image envImage4;
    public Image envImage5;
    public Image envImage6;
    /**
     * Title images, loaded by intro and menu screens and released when those screens are left.
     */
    private Image mainBanner;
    private Image logoImage;
    private Image subtitleImage;
    /**
     * Hint arrow drawn over entries whose visited flag is not yet set.
     */
    private Image arrowImage;
    /**
     * Player marker sprite; marker n uses animation 40 + n.
     */
    public Sprite labelSprite;
    /**
     * Scroll button sprites: 1 and 2 for the card list, 3 and 4 for text lists.
     */
    private Sprite buttonSprite1;
    private Sprite buttonSprite2;
    private Sprite buttonSprite3;
    private Sprite buttonSprite4;
    /**
     * Dice sprite: animation 6 + face - 1 shows a face, 12 and 13 the tumbling frames.
     */
    public Sprite effectSprite;
    /**
     * Shared icon sprite; each user selects an animation before drawing, so its current animation
     * says nothing between calls.
     */
    public Sprite glyphSprite;
    /**
     * Tab pieces: three animations per tab type, see drawSlotContents.
     */
    public Sprite tabSprite;
    /**
     * Animation drawn under the main menu label and restarted on every label change.
     */
    public Sprite progressSprite;
    /**
     * titleFont draws label shadows and list rows, bodyFont most labels, smallFont titles and the
     * footer.
     */
    public Font titleFont;
    public Font bodyFont;
    public Font smallFont;
    /**
     * Scratch texts for building dialog lines and labels; tempText also keeps the previous menu
     * label during the slide on screen 2.
     */
    public Text tempText;
    public Text tempText2;
    /**
     * Text shown over the top of the board during moves: the dice sum or a hint.
     */
    public Text hintText;
    /**
     * Marquee text, drawn end to end by drawScrollingText and moved by update().
     */
    public Text scrollText;
    /**
     * Marquee repeat distance, the pixel width of scrollText.
     */
    private int scrollStep;
    /**
     * Argument array passed to Text.format.
     */
    public Text[] labelTexts = new Text[3];
    /**
     * Encoding of the loaded language, read from text 5 at load time and after a language change.
     */
    public int textEncoding;
    /**
     * Bounds for text lists and the card text.
     */
    private Rect listRect = new Rect();
    /**
     * Marquee y position, x position and leftover milliseconds below one pixel step.
     */
    public int scrollOffset;
    public int scrollX;
    public int scrollTick;
    /**
     * Scrollable text list of screens 4, 5, 42 and 70, dropped when those screens are left.
     */
    public ListMenu menuList;
    /**
     * Height of one strip glyph row; tabs, rows and the board top use it as their unit.
     */
    public int rowHeight;
    /**
     * Height of the footer strip.
     */
    public int footerHeight;
    /**
     * Height of the owner marker glyph; reserves space around the board and sets the bounce
     * amplitude.
     */
    public int buttonSize;
    public int screenWidth;
    public int screenHeight;
    public int halfWidth;
    public int halfHeight;
    /**
     * Board position, size (a multiple of 13) and margin width, from loadResources step 12.
     */
    private int boardX;
    private int boardY;
    private int boardSize;
    private int boardMargin;
    /**
     * Human player currently holding the device; before a different human plays, a turn message is
     * shown.
     */
    private int phoneHolder;
    /**
     * Fast-forward for screen 39 while fire is held.
     */
    private boolean fastForward;
    /**
     * Next loading step of screens 40 and 41.
     */
    private int loadingStep;
    /**
     * Shared text buffers filled by GameCanvas.loadTextInto; textBuffers[0] is rewritten by most
     * drawing methods, so its content only lasts until the next draw.
     */
    public static Text[] textBuffers = new Text[5];
    /**
     * Target buffer of getLabel.
     */
    private static Text labelBuffer = new Text();

    /**
     * Halves the sum of each 8-bit channel separately: the shifts by 17 and 9 divide each channel
     * sum by two and drop the bit that would spill into the channel below. Example:
     * averageColor(0xFFEA00, 0) gives 0x7F7500. Mixing with 0 darkens a colour, mixing with
     * 0x808080 pulls it toward grey.
     */
    public static int averageColor(int colorA, int colorB) {
        return (
            (((colorA & 0xFF0000) + (colorB & 0xFF0000)) >> 17) << 16 |
            (((colorA & 0x00FF00) + (colorB & 0x00FF00)) >> 9) << 8 |
            (((colorA & 0x0000FF) + (colorB & 0x0000FF)) >> 1));
    }

    /**
     * Blends channel by channel with weight t / total toward colorB, so t = 0 returns colorA and t
     * = total returns colorB; total must not be 0. Example: interpolateColor(0, 0xFFEA00, 187,
     * 375) gives red 255·187/375 = 127 and green 234·187/375 = 116, so 0x7F7400.
     */
    public static int interpolateColor(int colorA, int colorB, int t, int total) {
        int rest = total - t;

        return (
            (((colorA >> 16) & 0xFF) * rest + ((colorB >> 16) & 0xFF) * t) / total << 16 |
            (((colorA >> 8) & 0xFF) * rest + ((colorB >> 8) & 0xFF) * t) / total << 8 |
            ((colorA & 0xFF) * rest + ((colorB) & 0xFF) * t) / total);
    }

    /**
     * Hatches the rectangle with black 45-degree lines every two pixels: the first loop starts
     * them along the top edge, the second down the left edge from y + 2 (y itself is covered by
     * the first line). Each length is capped by the distance left to the right or bottom edge, so
     * no line leaves the rectangle. Example: on a 10 by 4 rect at the origin the line from x = 0
     * runs to (3, 3) and the one from x = 8 only to (9, 1).
     */
    public static void drawDashedRect(Painter gfx, Rect rect) {
        for (int x = rect.x; x < rect.x + rect.width - 1; x += 2) {

            int len = ((rect.x + rect.width - 1 - x) > (rect.height - 1)) ?
                        (rect.height - 1) : (rect.x + rect.width - 1 - x);

            gfx.drawLine(x, rect.y, x + len, rect.y + len, 0x000000);
        }

        for (int y = rect.y + 2; y < rect.y + rect.height - 1; y += 2) {
            int len = ((rect.y + rect.height - 1 - y) > (rect.width - 1)) ?
                        (rect.width - 1) : (rect.y + rect.height - 1 - y);

            gfx.drawLine(rect.x, y, rect.x + len, y + len, 0x000000);
        }
    }

    /*************************************************************************************************
     * makes a progressively smaller rectangle to draw around sprites
     *************************************************************************************************/

    public final void drawRingShrink(Painter gfx, Rect rect, int size, int colorA, int colorB) {
        // Draws size one-pixel outlines, each outset one pixel further from rect. t rises to size
        // at the middle ring and falls again, so the colour runs from halfway, to colorB in the
        // middle, back to colorA at the outermost ring. Example with size 4: rings 1..4 get t = 2,
        // 4, 2, 0.
        for (int i = 1; i <= size; i++) {
            shadowRect.inset(rect, -i, -i);

            int idx = size - i * 2;
            int t = (idx < 0) ? (size + idx) : (size - idx);

            gfx.drawRect(shadowRect, interpolateColor(colorA, colorB, t, size));
        }
    }

    /*************************************************************************************************
     * makes a progressively larger rectangle to draw around sprites
     *************************************************************************************************/

    public final void drawRingGrow(Painter gfx, Rect rect, int size, int colorA, int colorB) {
        // Outsets rect by 1..size pixels; t = i - 1 over size - 1 makes the innermost ring exactly
        // colorA and the outermost exactly colorB. size must be at least 2, as size 1 gives
        // interpolateColor a total of 0. Example with size 2: inner ring colorA, outer ring
        // colorB.
        for (int i = 1; i <= size; i++) {
            shadowRect.inset(rect, -i, -i);
            gfx.drawRect(shadowRect, interpolateColor(colorA, colorB, i - 1, size - 1));
        }
    }

    /*************************************************************************************************
     * draws a border with cut corners around rectangles
     *************************************************************************************************/

    public final void drawThickBorder(Painter gfx, Rect rect, int corner, int color, int thickness) {
        // Thick borders are stacked from single-pixel ones: inset starts at (-thickness) >> 1
        // (thickness 2 gives -1, 3 gives -2) and rises by one per pass, and the corner cut grows
        // by the amount the rect is outset so the diagonals of every pass stay parallel. Example
        // with thickness 2 and corner 2: one pass outset by 1 with corner 3, then the original
        // rect with corner 2.
        if (thickness > 1) {
            int inset = -thickness >> 1;
            for (int i = 0; i < thickness; i++) {
                clipRect.inset(rect, inset, inset);
                drawThickBorder(gfx, clipRect, corner - inset, color, 1);
                inset++;
            }
            return;
        }

        // Single-pixel case: each edge stops corner pixels short of the corner and four diagonals
        // join the ends, giving a clipped-corner frame. Example: a 10 by 6 rect at the origin with
        // corner 2 gets a top edge from (2, 0) to (7, 0) and a diagonal from (0, 2) to (2, 0).
        int left = rect.x;
        int x1 = left + corner;
        int right = left + rect.width - 1;
        int x2 = right - corner;
        int top = rect.y;
        int y1 = top + corner;
        int bottom = top + rect.height - 1;
        int y2 = bottom - corner;

        gfx.drawLine(x1, top, x2, top, color);
        gfx.drawLine(x1, bottom, x2, bottom, color);
        gfx.drawLine(left, y1, left, y2, color);
        gfx.drawLine(right, y1, right, y2, color);
        gfx.drawLine(left, y1, x1, top, color);
        gfx.drawLine(x2, top, right, y1, color);
        gfx.drawLine(left, y2, x1, bottom, color);
        gfx.drawLine(x2, bottom, right, y2, color);
    }

    public final void drawBorder(Painter gfx, Rect rect, int corner, int color) {
        drawThickBorder(gfx, rect, corner, color, 1);
    }

    /**
     * Draws the text twice: titleFont one pixel down and right first, then bodyFont at the given
     * position over it, so the first copy shows as an offset edge behind the second.
     */
    public final void drawLabelShadow(Painter gfx, Text text, int x, int y) {
        titleFont.drawText(gfx, text, x + 1, y + 1);
        bodyFont.drawText(gfx, text, x, y);
    }

    /**
     * Repeats tileImage from the top-left corner; both loops run to nx and ny inclusive, so one
     * extra tile covers any remainder. Example: width 176 with 32-pixel tiles gives nx = 5 and six
     * columns reaching 192 pixels.
     */
    public final void drawTiledBackground(Painter gfx) {

        int nx = screenWidth / tileImage.getWidth();
        int ny = screenHeight / tileImage.getHeight();
        int x = 0;

        for (int i = 0; i <= nx; i++) {
            int y = 0;
            for (int j = 0; j <= ny; j++) {

                gfx.drawImage(tileImage, x, y);
                y += tileImage.getHeight();
            }
            x += tileImage.getWidth();
        }
    }

    /**
     * Maps step out of steps onto start..end. Ease 0 is linear; ease 1 first remaps step onto a
     * curve that starts slow and ends fast, ease 2 onto one that starts fast and ends slow; eases
     * 3 and 4 overshoot. steps must not be 0. Example with steps 100 and step 50: ease 1 remaps to
     * 17 and ease 2 to 83, so from 0 to 100 they return 17 and 83.
     */
    public final int easeValue(int start, int end, int step, int steps, int ease) {
        int split = steps * 3 / 5;
        int rest = steps - split;
        switch (ease) {
            case 1:
                // Shift binds after the addition, so the divisor is 4·(steps - step + steps / 4);
                // at step 0 the remapped step is 0 and at step == steps it is steps.
                step = steps - steps * (steps - step) * 5 / (steps - step + (steps >> 2) << 2);
                break;
            case 2:
                // Divisor is 4·(step + steps / 4); step 0 stays 0 and step == steps gives steps.
                step = steps * step * 5 / (step + (steps >> 2) << 2);
                break;
            case 3:
            case 4: {
                int secondEase;
                int firstEase;
                if (ease == 3) {
                    secondEase = 2;
                    firstEase = 1;
                } else {
                    firstEase = 2;
                    secondEase = 1;
                }
                // Overshooting eases spend the first three fifths of steps going to a point one
                // tenth of the distance past end and the remaining two fifths coming back to end.
                // Ease 3 uses the slow-start curve first and the fast-start curve for the return,
                // ease 4 the reverse. Example with start 0, end 100, steps 750: split is 450,
                // steps 0..449 head for 110 and steps 450..750 come back from 110 to 100.
                if (step >= split) {
                    return easeValue(end + (end - start) / 10, end, step - split, rest, secondEase);
                }
                return easeValue(start, end + (end - start) / 10, step, split, firstEase);
            }
            default:
                break;
        }

        // Linear blend used by every ease after remapping; step is not clamped, so a step past
        // steps extrapolates beyond end.
        return ((start * (steps - step)) + (end * step)) / steps;
    }

    /*************************************************************************************************
     * section where the applet plays sound and music
     *************************************************************************************************/

    public final void playSoundEffect(int sound) {
        // Ids outside 0..19 are ignored; loadResources step 9 loads exactly 20 sounds.
        if (sound < 0 || sound >= 20) return;

        // Effects are silent while the sound toggle is off, except on screen 3, where they play
        // regardless of the toggle.
        if (!GameCanvas.toggles[0] && screenId != 3)
            return;

        // Stops whatever is playing first, so an effect cuts off the music; update() keeps calling
        // playMusicTrack, which starts the track again once GameCanvas.isChannelBusy reports it
        // idle.
        GameCanvas.stopSound();
        // Loop argument 0 here, against -1 for music in playMusicTrack.
        GameCanvas.playSound(sound, 0);
    }

    public final void playMusicTrack(int track) {

        // The requested track is remembered even when it is out of range or sound is off, so
        // refreshMusic and update() can resume it later; a request of -1 stores -1 and stops
        // update() from asking for music again.
        if (lastMusic != track) {
            lastMusic = track;
        }

        // Out-of-range ids, -1 in particular, act as a stop request.
        if (track < 0 || track >= 20) {
            GameCanvas.stopSound();
            return;
        }

        if (!GameCanvas.toggles[0] && screenId != 3)
            return;

        // update() calls this every frame, so the track is started only when the channel is not
        // busy with it; otherwise the music would restart each frame.
        if (!GameCanvas.isChannelBusy(track)) {
            GameCanvas.stopSound();
            GameCanvas.playSound(track, -1);
            System.out.println(" playinf the music");
        }
    }

    public final void refreshMusic() {

        // Persists the toggles before applying toggles[0] to the audio layer, then either resumes
        // the remembered track or silences playback.
        GameCanvas.saveSettings();

        GameCanvas.setSoundEnabled(GameCanvas.toggles[0]);
        if (GameCanvas.toggles[0]) {
            playMusicTrack(lastMusic);
        } else {
            GameCanvas.stopSound();
        }
    }

    /************************************************************************************************
     * Section for the scrolling labels
     *************************************************************************************************/

    public final void drawScrollingText(Painter gfx) {
        // Draws copies of scrollText every scrollStep pixels from scrollX to the screen edge, so
        // as the first copy scrolls off the left the next follows without a gap. Relies on
        // initScroll having set scrollStep to a positive width; with 0 the loop would not advance.
        if (scrollText == null) return;

        int x = scrollX;
        do {
            drawLabelShadow(gfx, scrollText, x, scrollOffset);
        } while ((x += scrollStep) < screenWidth);
    }

    public final void initScroll(int y) {
        // Repeat distance is the full text width, so copies sit end to end. scrollTick starts at
        // 50 of the 64 ms that make one pixel step in update(), so the text starts moving almost
        // at once from mid-screen on row y.
        scrollStep = bodyFont.stringWidth(scrollText);
        scrollTick = 50;
        scrollX = halfWidth;
        scrollOffset = y;
    }

    public final void appendText(int firstId, int secondId) {
        // Appends the label for firstId and, when secondId is positive, the one for secondId;
        // callers clear scrollText first, as startAuctionDisplay does with setLength(0).
        scrollText = scrollText.append(getLabel(firstId));

        if (secondId <= 0) return;
        scrollText = scrollText.append(getLabel(secondId));
    }

    public final void appendLabel(Text buffer, int label) {
        // Appends a ready-made text, such as a formatted price, followed by a label.
        scrollText = scrollText.append(buffer);
        scrollText = scrollText.append(getLabel(label));
    }

    /**
     * Paints everything around the board interior: the margin strips of the cached board image,
     * owner markers beside each square, trade highlights and the player pieces. Touch regions
     * 28..67 are registered here, one per square.
     */
    private void drawBoardFrame(Painter gfx) {

        // phaseClock runs 0..750, so pulse is a triangle wave peaking at 375 and bounce maps it
        // onto 0..buttonSize. Example: phaseClock 187 or 563 gives pulse 187 and a bounce of about
        // half a button.
        int pulse = (phaseClock < 375) ? phaseClock : (750 - phaseClock);
        int bounce = (buttonSize * pulse * 2) / 750;

        if (background != null) {
            int margin;

            // While a slide runs the margin width is eased between slideStart and slideEnd, the
            // same value update() applies to slotRects[0]; otherwise the full boardMargin is used.
            if (slideRemaining > 0)
                margin = easeValue(slideStart, slideEnd, slideLength - slideRemaining, slideLength, 0);
            else
                margin = boardMargin;

            // Four clipped copies of the cached background redraw only the top, left, bottom and
            // right margin strips, leaving the interior drawn by animator untouched. Each strip
            // reaches one pixel past the margin to cover the seams.
            gfx.save();
            gfx.setClip(headerRect.x, headerRect.y, headerRect.width, margin + 1);
            gfx.drawImage(background, headerRect.x, headerRect.y);
            gfx.setClip(headerRect.x, headerRect.y + margin - 1, margin + 1, headerRect.height - margin * 2 + 2);
            gfx.drawImage(background, headerRect.x, headerRect.y);
            gfx.setClip(headerRect.x, headerRect.y + headerRect.height - margin - 1, headerRect.width, margin + 1);
            gfx.drawImage(background, headerRect.x, headerRect.y);
            gfx.setClip(headerRect.x + headerRect.width - margin - 1, headerRect.y + margin - 1, margin + 1, headerRect.height - margin * 2 + 2);
            gfx.drawImage(background, headerRect.x, headerRect.y);
            gfx.restore();
        }

        for (int j = 0; j < 40; j++) {
            Rect rect = slotRects[j];
            GameCanvas.setRegion(28 + j, rect);

            // Owned squares get an owner marker outside the board edge: owner << 2 picks the
            // owner's group of four animations and the square's side picks one of them. Squares
            // 0..9 put it below the square, 10..19 to the left, 20..29 above and 30..39 to the
            // right; on screen 24 the focused player's markers bounce outward.
            if (Career.getOwner(j) >= 0) {
                boolean ownedByFocused = (screenId == 24 && Career.getOwner(j) == focusedPlayer);

                int frame = (Career.getOwner(j) << 2);
                if (j < 10) {
                    glyphSprite.setAnimation(28 + frame);
                    glyphSprite.draw(gfx, rect.x + ((rect.width - glyphSprite.getWidth()) >> 1), rect.y + rect.height + (ownedByFocused ? bounce : 0));
                }

                else if (j < 20) {
                    glyphSprite.setAnimation(31 + frame);
                    glyphSprite.draw(gfx, rect.x - glyphSprite.getWidth() - (ownedByFocused ? bounce : 0), rect.y + ((rect.height - glyphSprite.getHeight()) >> 1));
                }

                else if (j < 30) {
                    glyphSprite.setAnimation(29 + frame);
                    glyphSprite.draw(gfx, rect.x + ((rect.width - glyphSprite.getWidth()) >> 1), rect.y - glyphSprite.getHeight() - (ownedByFocused ? bounce : 0));
                }

                else {
                    glyphSprite.setAnimation(30 + frame);
                    glyphSprite.draw(gfx, rect.x + rect.width + (ownedByFocused ? bounce : 0), rect.y + ((rect.height - glyphSprite.getHeight()) >> 1));
                }
            }

            // Screens 32 and 33 mark squares whose trade owner differs from their original owner,
            // screen 34 squares selected for trade; the inner ring is yellow and the outer ring
            // pulses from black to yellow with phaseClock.
            if (((screenId == 33 || screenId == 32) && Career.getTradeOwner(j) != Career.getOriginalOwner(j)) || (screenId == 34 && Career.isSelectedForTrade(j))) {
                drawRingGrow(gfx, rect, 2, 0xFFEA00, interpolateColor(0, 0xFFEA00, ((phaseClock < 375) ? phaseClock : (750 - phaseClock)), 375));
            }
        }

        // The selected square on screen 24 gets a steady ring whose outer ring is half-bright
        // yellow.
        if (screenId == 24 && selectedItem >= 0 && selectedItem < 40)
            drawRingGrow(gfx, slotRects[selectedItem], 2, 0xFFEA00, averageColor(0, 0xFFEA00));

        // Pieces are drawn starting with the player after the current one, so the current player's
        // piece is drawn last and sits on top of any others on its square.
        for (int i = 0; i < Career.getPlayerCount(); i++) {
            int player = (i + Career.getCurrentIndex() + 1) % Career.getPlayerCount();

            if (!Career.getPlayer(player).bankrupt) {
                int square = Career.getPlayer(player).position;
                // stacked counts players already drawn on the same square, giving each later piece
                // the next offset in drawPlayerMarker. Example: with three players and current
                // player 2 the order is 0, 1, 2; if 0 and 2 share a square, player 2 gets stacked
                // 1.
                int stacked = 0;
                for (int l = 0; l < i; l++) {
                    if (Career.getPlayer((l + 1 + Career.getCurrentIndex()) % Career.getPlayerCount()).position == square)
                        stacked++;
                }

                // Jailed players add 4, which drawPlayerMarker treats specially only on square 10,
                // where offsets of 4 and up form their own grid.
                if (Career.getPlayer(player).isInJail())
                    stacked += 4;

                // The current player's piece uses marker player + 5 and is drawn again with marker
                // 9 over it.
                if (player == Career.getCurrentIndex()) {
                    drawPlayerMarker(gfx, square, player + 4 + 1, stacked);
                    drawPlayerMarker(gfx, square, 9, stacked);
                }
                else {
                    drawPlayerMarker(gfx, square, player, stacked);
                }
            }
        }
    }

    /*************************************************************************************************
     * Draws a player marker on a board square
     *************************************************************************************************/

    private void drawPlayerMarker(Painter gfx, int index, int marker, int offset) {

        // Starts from the square's centre and subtracts half the sprite width on both axes to
        // centre the marker.
        Rect rect = slotRects[index];
        labelSprite.setAnimation(40 + marker);

        int width = labelSprite.getWidth();
        int x = rect.x + (rect.width >> 1);
        int y = rect.y + (rect.height >> 1);

        x = x - (width >> 1);
        y = y - (width >> 1);

        // On squares other than 0, 20 and 30 each stacking offset moves the marker half a sprite
        // width further: down for squares 1..10, left for 11..20, up for 21..29 and right for
        // 31..39. Example: a 10-pixel sprite at offset 2 moves 10 pixels.
        if ((index != 0 && index != 20 && index != 30)) {

            if (offset != 0) {

                int shift = (width * offset) >> 1;

                if (index >= 0 && index <= 10)
                    y += shift;
                else if (index >= 10 && index <= 20)
                    x -= shift;
                else if (index >= 20 && index <= 30)
                    y -= shift;
                else if (index >= 30)
                    x += shift;
            }
        }

        else {
            if ((offset & 1) != 0)
                x -= (rect.width >> 2);
            else
                x += (rect.width >> 2);

            if (Career.getPlayerCount() > 2)
                y -= (rect.height >> 2);

            if (offset > 1)
                y += (rect.height >> 1);
        }

        // Square 10 replaces all of the above with fixed slots: offsets 0 and 1 sit at the left
        // edge (top and middle), 2 and 3 along the bottom, and offsets 4 and up (jailed pieces)
        // fill a two-column grid from the top-right corner. Example: offset 5 is one width left of
        // the top-right slot, offset 6 one width below it.
        if (index == 10) {

            if (offset == 0) {
                x = rect.x - 1;
                y = rect.y;

            } else if (offset == 1) {

                x = rect.x - 1;
                y = rect.y + (rect.height >> 1);
            } else if (offset == 2) {

                x = rect.x + (rect.width >> 1);
                y = rect.y + rect.height - width;
            } else if (offset == 3) {

                x = rect.x + rect.width - width;
                y = rect.y + rect.height - width;
            } else {

                int xpos = rect.x + rect.width - width;
                int ypos = rect.y + 1;

                x = xpos - (width * ((offset - 4) & 1));
                y = ypos + (width * ((offset - 4) >> 1));
            }
        }

        labelSprite.draw(gfx, x, y);
    }

    /**
     * wide may arrive as a player colour; a match in Career.playerColors replaces it with that
     * player's index before a centred-icon tab is drawn, and a jailed player gets the type 7
     * overlay on top. A value matching no colour is used as the tab type as given.
     */
    public final void drawSlotHighlight(Painter gfx, Rect rect, int wide, int index) {

        for (int i = 0; i < 4; i++)
            if (wide == Career.playerColors[i])
                wide = i;

        drawSlotWithFlag(gfx, rect.x, rect.y, rect.width, wide, index, null, 2);

        if (wide >= 0 && wide < Career.getPlayerCount() && Career.getPlayer(wide).isInJail()) {
            drawSlotWithFlag(gfx, rect.x, rect.y, rect.width, 7, index, null, 2);
        }
    }

    /**
     * Draws a player tab with its frame, token icon and optional money label.
     */
    private void drawSlotContents(Painter gfx, int x, int y, int width, int type, int icon, Text text, int flags, boolean marked) {

        // Tab type t uses three consecutive tabSprite animations, 3t for the left cap, 3t + 1 for
        // the repeated middle and 3t + 2 for the right cap; leftWidth is read right after the left
        // cap is drawn.
        int index = type * 3;

        tabSprite.setAnimation(1 + index);
        int middleWidth = tabSprite.getWidth();
        tabSprite.drawFrame(index, gfx, x, y);
        int leftWidth = tabSprite.getWidth();
        tabSprite.setAnimation(2 + index);
        int rightWidth = tabSprite.getWidth();

        // Type 7 overlays are shortened so their middle is a whole number of tiles. Example: caps
        // of 5 and 5, a 4-pixel middle and width 21 leave 11 pixels, not a multiple of 4, so width
        // becomes 10 + 2·4 = 18.
        if (type == 7 && (width - rightWidth - leftWidth) % middleWidth != 0)
            width = rightWidth + leftWidth + ((width - rightWidth - leftWidth) / middleWidth) * middleWidth;

        tabSprite.draw(gfx, x + width - rightWidth, y);
        // The clip stops the middle tiles at the right cap. shadowRect is built in absolute
        // coordinates by adding the painter's translation so it can be compared with gfx.clip, and
        // the tiles are skipped when the tab lies outside the clip.
        shadowRect.set(x + gfx.translateX, y + gfx.translateY, width - rightWidth, rowHeight);

        if (shadowRect.intersects(gfx.clip)) {
            gfx.save();
            gfx.clipTo(shadowRect);
            tabSprite.setAnimation(1 + index);
            int span = width - leftWidth - rightWidth;

            // Runs one tile past span so a last partial tile is drawn and cut by the clip.
            for (int i = 0; i < span + middleWidth; i += middleWidth)
                tabSprite.draw(gfx, x + i + leftWidth, y);

            gfx.restore();
        }

        // Icons 0..12 are token glyphs: 0..7 use animations 19..26 and 8..12 jump to 52..56. The
        // icon is left-aligned when it fits and flag bit 2 is clear, otherwise centred on the tab,
        // where it may overhang both sides.
        if (icon >= 0 && icon < 13) {

            if (icon > 7) glyphSprite.setAnimation(19 + icon + 25);
            else glyphSprite.setAnimation(19 + icon);

            if (glyphSprite.getWidth() <= width && (flags & 2) == 0) {
                glyphSprite.draw(gfx, x, y);
            }
            else glyphSprite.draw(gfx, x - ((glyphSprite.getWidth() - width) >> 1), y);
        }

        // Flag bit 1 right-aligns the text against the right cap, centred vertically in the row.
        if ((flags & 1) != 0) {
            drawLabelShadow(gfx, text, x + width - rightWidth - bodyFont.stringWidth(text), y + ((rowHeight - bodyFont.height) >> 1));
        }

        // Player tabs 0..3 drawn with marked set record their horizontal centre; the last draw of
        // a frame wins.
        if (marked && type >= 0 && type < 4)
            slotCenters[type] = x + (width >> 1);
    }

    private void drawSlotWithFlag(Painter gfx, int x, int y, int width, int type, int icon, Text text, int flags) {
        drawSlotContents(gfx, x, y, width, type, icon, text, flags, false);
    }

    private void drawSlotSimple(Painter gfx, int x, int y, int width, int type, int icon, Text text) {
        drawSlotContents(gfx, x, y, width, type, icon, text, 0, false);
    }

    /**
     * Spreads the open tab and the closed tabs evenly: the width left over is split into
     * playerCount + 1 equal gaps. Example: width 176, open 58, closed 21 and four players give
     * (176 - 58 - 63) / 5 = 11.
     */
    private void computeSlotSpacing() {

        slotSpacing = screenWidth;
        slotSpacing -= openSlotWidth;
        slotSpacing -= (closedSlotWidth * (Career.getPlayerCount() - 1));
        slotSpacing /= (Career.getPlayerCount() + 1);
    }

    /*************************************************************************************************
     * Draws the player tabs along the top of the board
     *************************************************************************************************/

    private void drawPlayerSlots(Painter gfx, int time, int opening, int closing) {

        // dx accumulates the widths of tabs already placed, so tab i starts after i + 1 gaps plus
        // those widths.
        int dx = 0;

        drawRowBackground(gfx, 0);

        // time is clamped to 0..750; paint passes -1 for the resting layout, which becomes 0.
        time = (time < 0) ? 0 : time;
        time = (time > 750) ? 750 : time;

        // growth goes from 0 at time 750 to the full open-minus-closed difference at time 0, so as
        // the countdown falls the opening tab widens and the closing one narrows. Example: open
        // 58, closed 21 and time 375 give growth 18, an opening tab of 39 and a closing tab of 40.
        int growth = ((openSlotWidth - closedSlotWidth) * (750 - time)) / 750;

        for (int i = 0; i < Career.getPlayerCount(); i++) {

            PlayerSlot slot = Career.getPlayer(i);

            int token = slot.token;
            boolean jailed = slot.isInJail();
            // Bankrupt players are drawn with tab type 4 instead of their own index.
            int slotType = slot.bankrupt ? 4 : i;
            int left = (i + 1) * slotSpacing + dx;

            // The opening tab hides its token while the player is jailed; the type 7 overlay then
            // shows the token at closed width.
            if (i == opening) {
                drawSlotContents(gfx, left, 0, closedSlotWidth + growth, slotType, (jailed ? -1 : token), null, 0, true);

                if (jailed)
                    drawSlotSimple(gfx, left, 0, closedSlotWidth, 7, token, null);

                // Money label and the type 5 highlight appear only once the tab is fully open.
                if (time == 0) {
                    if (jailed)
                        drawSlotWithFlag(gfx, left, 0, openSlotWidth, 5, -1, valueLabels[i], 0x1);
                    else
                        drawSlotWithFlag(gfx, left, 0, openSlotWidth, 5, token, valueLabels[i], 0x1);
                }
                dx += (closedSlotWidth + growth);
            }

            else if (i == closing) {
                // Closed and closing tabs show the token only when closedSlotShowsToken, which
                // computeSlotLayout clears when closed tabs are too narrow.
                drawSlotContents(gfx, left, 0, openSlotWidth - growth, slotType, (!jailed && closedSlotShowsToken) ? token : (-1), null, 0, true);

                if (jailed)
                    drawSlotSimple(gfx, left, 0, closedSlotWidth, 7, (closedSlotShowsToken) ? token : (-1), null);
                dx += (openSlotWidth - growth);
            }

            else {
                drawSlotContents(gfx, left, 0, closedSlotWidth, slotType, (!jailed && closedSlotShowsToken) ? token : (-1), null, 0, true);

                if (jailed)
                    drawSlotSimple(gfx, left, 0, closedSlotWidth, 7, (closedSlotShowsToken) ? token : (-1), null);
                dx += closedSlotWidth;
            }
        }
    }

    /**
     * The first argument is the right label, the second the left one; -2 keeps that side's current
     * value and -1 hides it, since drawFooter skips negative ids.
     */
    public final void setLabels(int right, int left) {

        new StringBuffer().append("setting labels to ").append(right).append(", ").append(left).append(" in state ").append(screenId).toString();

        if (right == -2)
            right = rightLabel;

        if (left == -2)
            left = leftLabel;

        rightLabel = right;
        leftLabel = left;
    }

    /**
     * Tiles headerImage across the bottom footerHeight rows and centres smallFont text vertically
     * in that band. Example: a footer 16 high and a font 10 high put the text 3 pixels below the
     * footer top.
     */
    private void drawFooter(Painter gfx) {

        int y = (this.screenHeight - this.footerHeight) + ((this.footerHeight - this.smallFont.height) >> 1);
        int imageCount = 1 + (this.screenWidth / this.headerImage.getWidth());

        for (int i = 0; i < imageCount; i++) {
            gfx.drawImage(this.headerImage, i * this.headerImage.getWidth(), this.screenHeight - this.footerHeight);
        }

        // The left label is drawn at x = 1 and registers touch region 1 over the left half of the
        // footer; the right label is right-aligned with a 2-pixel margin and registers region 2
        // over the right half. On screen 44 the text comes from LanguageTable in the current
        // language instead of GameCanvas.loadTextInto. Both use textBuffers[0] one after the
        // other.
        if (this.leftLabel >= 0) {
            new StringBuffer().append("trying to grab string ").append(this.leftLabel).toString();

            if (this.screenId == 44) {
                LanguageTable.loadEntry(LanguageTable.currentLanguage(), this.leftLabel, textBuffers[0]);
            }
            else {
                GameCanvas.loadTextInto(this.leftLabel, textBuffers[0]);
            }
            this.smallFont.drawText(gfx, textBuffers[0], 1, y);
            GameCanvas.setRegionBounds(1, -1, screenHeight - footerHeight - 1, halfWidth, screenHeight);
        }

        if (this.rightLabel >= 0) {

            new StringBuffer().append("trying to grab string ").append(this.rightLabel).toString();

            if (this.screenId == 44) {
                LanguageTable.loadEntry(LanguageTable.currentLanguage(), this.rightLabel, textBuffers[0]);
            }
            else {
                GameCanvas.loadTextInto(this.rightLabel, textBuffers[0]);
            }

            this.smallFont.drawText(gfx, textBuffers[0], this.screenWidth - this.smallFont.stringWidth(textBuffers[0]) - 2, y);
            GameCanvas.setRegionBounds(2, halfWidth, screenHeight - footerHeight - 1, screenWidth, screenHeight);
        }
    }

    /**
     * True when either footer side currently shows text id 284.
     */
    public final boolean hasPrimaryLabel() {
        if (leftLabel != 284 && rightLabel != 284) {
            return false;
        }
        return true;
    }

    /**
     * Same test for id 286; keyPressed uses it to send action 13 to the side that holds that
     * label.
     */
    public final boolean hasSecondaryLabel() {
        if (leftLabel != 286 && rightLabel != 286) {
            return false;
        }
        return true;
    }

    /**
     * Same test for id 287, used the same way as hasSecondaryLabel.
     */
    public final boolean hasTertiaryLabel() {
        if (leftLabel != 287 && rightLabel != 287) {
            return false;
        }
        return true;
    }

    /*************************************************************************************************
     * Draws the trade screen with both players' halves
     *************************************************************************************************/

    private void drawTradePanel(Painter gfx) {

        // Header band tall enough for two strip rows and one text line; the left half belongs to
        // playerSlots[0], the right to playerSlots[1].
        int headerHeight = rowHeight * 2 + bodyFont.height;

        // Each half is tinted with its player's colour: the header mixed half and half with black,
        // the body with grey, and vertical lines in the darker tint at both edges.
        for (int i = 0; i < 2; i++) {
            int left = (i == 0) ? 0 : halfWidth;
            int right = left + halfWidth;
            int color = Career.playerColors[playerSlots[i]];

            int colorA = averageColor(color, 0);
            int colorB = averageColor(color, 0x808080);

            headerRect.set(left, 0, right, headerHeight);
            gfx.fillRect(headerRect, colorA);
            headerRect.set(left, headerHeight, right, screenHeight);
            gfx.fillRect(headerRect, colorB);

            gfx.drawLine(left, 0, left, screenHeight, colorA);
            gfx.drawLine(right - 1, 0, right - 1, screenHeight, colorA);
        }

        glyphSprite.setAnimation(0);

        // Two rows of the strip glyph across the width, at the top and under the text line.
        for (int j = 0; j < screenWidth + glyphSprite.getWidth(); j += glyphSprite.getWidth()) {
            glyphSprite.draw(gfx, j, 0);
            glyphSprite.draw(gfx, j, rowHeight + bodyFont.height);
        }

        // Central 58-wide tab of type 6 holds the money balance of the trade.
        drawSlotSimple(gfx, halfWidth - 29, rowHeight + bodyFont.height, 58, 6, -1, null);

        // From phase 1 on, the balance is shown without a sign and an arrow glyph marks the sign:
        // animation 7 inside the left end when negative, animation 8 inside the right end when
        // positive.
        if (turnPhase >= 1) {
            if (Career.getTradeBalance() >= 0) {
                tempText2 = screenRenderer.formatMoneyTrimmed(Career.getTradeBalance(), 256);
            } else {
                tempText2 = screenRenderer.formatMoneyTrimmed(-Career.getTradeBalance(), 256);
            }

            bodyFont.drawText(gfx, tempText2, halfWidth - (bodyFont.stringWidth(tempText2) >> 1),
                    rowHeight + bodyFont.height + ((rowHeight - bodyFont.height) >> 1));

            if (Career.getTradeBalance() < 0) {
                glyphSprite.setAnimation(7);
                glyphSprite.draw(gfx, ((screenWidth - 58) >> 1) + 2 + 1,
                        rowHeight + bodyFont.height + ((rowHeight - glyphSprite.getHeight()) >> 1));
            } else if (Career.getTradeBalance() > 0) {
                glyphSprite.setAnimation(8);
                glyphSprite.draw(gfx, halfWidth + 29 - 2 - glyphSprite.getWidth(),
                        rowHeight + bodyFont.height + ((rowHeight - glyphSprite.getHeight()) >> 1));
            }
        }

        // In phase 1 two arrow widgets flank the balance tab and move out by up to one glyph width
        // with phaseClock; GameCanvas.layoutWidget places them.
        if (turnPhase == 1) {
            glyphSprite.setAnimation(3);
            int pulse = (phaseClock < 375) ? phaseClock : 750 - phaseClock;
            int bounce = (glyphSprite.getWidth() * pulse * 2) / 750;

            GameCanvas.layoutWidget(glyphSprite, gfx,
                    ((screenWidth - 58) >> 1) - glyphSprite.getWidth() - bounce,
                    rowHeight + bodyFont.height + ((rowHeight - glyphSprite.getHeight()) >> 1));

            glyphSprite.setAnimation(4);
            GameCanvas.layoutWidget(glyphSprite, gfx,
                    ((screenWidth + 58) >> 1) + bounce + 1,
                    rowHeight + bodyFont.height + ((rowHeight - glyphSprite.getHeight()) >> 1));
        }

        // Info line at y = rowHeight: focusIndex % 40 gives the square in either half. A focused
        // property (group above 0) shows the marquee, focus on square 7 or 22 shows text 333,
        // otherwise phase 1 shows text 197.
        if (focusIndex >= 0 && focusIndex < 80 && Career.getGroup(focusIndex % 40) > 0) {
            this.scrollOffset = rowHeight;
            this.drawScrollingText(gfx);
        }

        else if (focusIndex >= 0 && (focusIndex % 40 == 7 || focusIndex % 40 == 22)) {
            GameCanvas.loadTextInto(333, textBuffers[0]);
            drawLabelShadow(gfx, textBuffers[0], (screenWidth - bodyFont.stringWidth(textBuffers[0])) / 2, rowHeight);
        }

        else if (turnPhase == 1) {
            GameCanvas.loadTextInto(197, textBuffers[0]);
            drawLabelShadow(gfx, textBuffers[0], (screenWidth - bodyFont.stringWidth(textBuffers[0])) / 2, rowHeight);
        }

        // The cached board image is drawn from the row of square 1; each half then draws over it
        // inside its own translation.
        gfx.drawImage(background, 0, slotRects[1].y);

        // offset centres a 58-wide tab in the left half and is advanced by halfWidth for the right
        // half.
        int offset = (halfWidth - 58) >> 1;

        for (int i = 0; i < 2; i++) {

            drawSlotContents(gfx, offset, 0, 58, playerSlots[i], -1, null, 0, true);
            bodyFont.drawText(gfx, valueLabels[playerSlots[i]], ((i == 0) ? 0 : halfWidth) + ((halfWidth - bodyFont.stringWidth(valueLabels[playerSlots[i]])) >> 1), (tabSprite.getHeight() - bodyFont.height) >> 1);

            // The side whose turn it is gets the type 5 overlay; in phase 0 the right tab gets the
            // overlay and arrows on both sides instead.
            if (turnPhase > 0 && i == activeSide) {
                drawSlotSimple(gfx, offset, 0, 58, 5, -1, null);
            }

            if (i == 1 && turnPhase == 0) {
                drawSlotSimple(gfx, offset, 0, 58, 5, -1, null);
                glyphSprite.setAnimation(3);
                glyphSprite.draw(gfx, offset - glyphSprite.getWidth(), (rowHeight - glyphSprite.getHeight()) >> 1);
                glyphSprite.setAnimation(4);
                glyphSprite.draw(gfx, offset + 58, (rowHeight - glyphSprite.getHeight()) >> 1);
            }

            offset += halfWidth;

            // Each half is translated by halfWidth·i so both halves share slotRects; touch regions
            // are numbered 28 + 40·i + square and registered with the same offset.
            gfx.translate(halfWidth * i, 0);
            glyphSprite.setAnimation(4);

            for (int j = 0; j < 40; j++) {

                if (Career.getGroup(j) > 0) {
                    GameCanvas.setRegionOffset(28 + i * 40 + j, slotRects[j], halfWidth * i, 0);

                    // focusIndex - 40·i equals square j only in the half that holds the focus.
                    if (j == focusIndex - i * 40) {
                        screenRenderer.drawTradeSlot(gfx, slotRects[j], j, Career.getOwner(j) == playerSlots[i], true);
                        glyphSprite.setAnimation(4);
                    }

                    // Squares selected for trade and owned by this side's player get glyph frame 4
                    // on the left half and frame 3 on the right.
                    if (Career.isSelectedForTrade(j) && Career.getOwner(j) == playerSlots[i]) {
                        glyphSprite.drawFrame(4 - i, gfx, slotRects[j].x + ((slotRects[j].width - glyphSprite.getWidth()) >> 1), slotRects[j].y + ((slotRects[j].height - glyphSprite.getHeight()) >> 1));
                    }
                }
            }

            // Squares 7 and 22 double as this player's two jail-card slots, card 0 at 7 and card 1
            // at 22, each focusable like a square.
            screenRenderer.drawTradeSlot(gfx, slotRects[7], 0, Career.getPlayer(playerSlots[i]).hasJailCard(0), focusIndex - i * 40 == 7);
            screenRenderer.drawTradeSlot(gfx, slotRects[22], 0, Career.getPlayer(playerSlots[i]).hasJailCard(1), focusIndex - i * 40 == 22);
            GameCanvas.setRegionOffset(28 + i * 40 + 7, slotRects[7], halfWidth * i, 0);
            GameCanvas.setRegionOffset(28 + i * 40 + 22, slotRects[22], halfWidth * i, 0);

            // Offered cards the player holds are marked with an arrow, animation 4 on the left
            // half and 3 on the right.
            for (int j = 0; j < 2; j++) {

                if (Career.isCardOffered(j) && Career.getPlayer(playerSlots[i]).hasJailCard(j)) {

                    if (i == 0) {
                        glyphSprite.setAnimation(4);
                    } else {
                        glyphSprite.setAnimation(3);
                    }

                    int square = 22;
                    if (j == 0) {
                        square = 7;
                    }

                    glyphSprite.draw(gfx, slotRects[square].x + ((slotRects[square].width - glyphSprite.getWidth()) >> 1),
                            slotRects[square].y + ((slotRects[square].height - glyphSprite.getHeight()) >> 1));
                }
            }

            // The active side's two buttons reuse the rects of squares 0 and 10, reshaped to 60
            // pixels wide at x = 2; leaveScreen reruns layoutBoard when screen 23 ends. Texts
            // 183/184 are used after the offer changed, 181/182 otherwise.
            if (activeSide == i) {

                if (offerChanged) {
                    tempText = GameCanvas.loadText(183);
                    tempText2 = GameCanvas.loadText(184);
                }
                else {
                    tempText = GameCanvas.loadText(181);
                    tempText2 = GameCanvas.loadText(182);
                }

                slotRects[0].x = 2;
                slotRects[0].width = 60;
                slotRects[10].x = 2;
                slotRects[10].width = 60;

                drawLabelShadow(gfx, tempText, slotRects[0].x + ((slotRects[0].width - bodyFont.stringWidth(tempText)) >> 1), slotRects[0].y);

                itemRect.inset(slotRects[0], -1, -1);

                gfx.drawRect(itemRect, 0x808080);
                GameCanvas.setRegionOffset(28 + i * 40, slotRects[0], halfWidth * i, 0);

                // The second button is left out only when both offerChanged and secondOption are
                // set; focusIndex 0 and 10 of either half select the buttons.
                if ((offerChanged && !secondOption) || !offerChanged) {
                    drawLabelShadow(gfx, tempText2, slotRects[10].x + ((slotRects[0].width - bodyFont.stringWidth(tempText2)) >> 1), slotRects[10].y);

                    itemRect.inset(slotRects[10], -1, -1);

                    gfx.drawRect(itemRect, 0x808080);
                    GameCanvas.setRegionOffset(28 + i * 40 + 10, slotRects[10], halfWidth * i, 0);
                }

                if (focusIndex - i * 40 == 0 || focusIndex - i * 40 == 10) {
                    drawRingGrow(gfx, slotRects[focusIndex - i * 40], 2,
                            0xFFEA00, averageColor(0, 0xFFEA00));
                }
            }

            gfx.translate(0, 0);
        }

        // In phase 0 the info line shows text 189, a comma and text 8, centred at y = rowHeight.
        if (turnPhase == 0) {

            tempText = GameCanvas.loadText(189);
            tempText = tempText.append(", ");
            tempText = tempText.append(GameCanvas.loadText(8));

            drawLabelShadow(gfx, tempText, (screenWidth - bodyFont.stringWidth(tempText)) / 2, rowHeight);
        }
    }

    /*************************************************************************************************
     * Draws the cards of a property group
     *************************************************************************************************/

    private void drawGroupCards(Painter gfx, int group, int x, int y, int width, int height, int padding, int mode, int cursor) {
        // Cards keep a 40:53 width-to-height ratio, first sized from the height less padding on
        // both sides. Example: height 60 and padding 2 give h = 56 and w = 42.
        int h = height - (padding << 1);
        int w = (h * 40) / 53;

        int v = Career.getGroupSize(group);
        int count = v;
        // Width is budgeted for at least three columns so a two-card group is not drawn larger
        // than a three-card one; count still sets how many cards are drawn.
        int columns = v;

        if (v < 3) {
            columns = 3;
        }

        // The gap between cards is the padding plus 4.
        padding += 4;

        // When the budget does not fit, w is recomputed from the width and h from w. Example:
        // width 100, gap 6, three columns: 48·3 + 6 = 150 is too wide, so w = (100 - 24) / 3 = 25
        // and h = 33.
        if ((w + padding) * columns + padding > width) {
            w = (width - (columns + 1) * padding) / columns;
            h = (w * 53) / 40;
        }

        // Cards are centred horizontally by count and vertically within height. Example: w 42, gap
        // 6 and three cards in width 176 start 19 pixels in.
        itemRect.set(x + ((width - (w + padding) * count + padding) >> 1), y + ((height - h) >> 1), w, h);

        int square = 0;
        for (int j = 0; j < count; j++) {

            // Each pass asks Career.getNextInGroup for the square after the previous one, starting
            // from 0.
            square = Career.getNextInGroup(group, square);

            // Mode 0 (the build panel) colours by what the viewed owner may build on: white when
            // they own it and its target count is not -1, light grey when owned with -1, dark grey
            // otherwise. Mode 1 colours by ownership: white owned, light grey mortgaged, dark grey
            // unowned.
            if (mode == 0) {

                if (Career.getOwner(square) == Career.getViewedOwner() && Career.getTargetBuildingCount(square) != -1)
                    gfx.fillRect(itemRect, 0xFFFFFF);

                else if (Career.getOwner(square) == Career.getViewedOwner() && Career.getTargetBuildingCount(square) == -1)
                    gfx.fillRect(itemRect, 0xA0A0A0);
                else
                    gfx.fillRect(itemRect, 0x808080);

            }
            else if (mode == 1) {
                if (Career.getOwner(square) >= 0 && !Career.isMortgaged(square))
                    gfx.fillRect(itemRect, 0xFFFFFF);
                else if (Career.getOwner(square) >= 0 && Career.isMortgaged(square))
                    gfx.fillRect(itemRect, 0xA0A0A0);
                else gfx.fillRect(itemRect, 0x808080);
            }

            clipRect.inset(itemRect, 1, 1);
            gfx.drawRect(clipRect, 0);

            // Groups 1..8 get a colour band over the top 28% of the card, in full colour when
            // owned (in mode 0, by the current player) and darkened otherwise, with ruled lines
            // every 2 pixels below whose shade depends on the mortgage.
            if (group >= 1 && group <= 8) {
                clipRect.inset(itemRect, 2, 2);
                clipRect.height = (h * 28) / 100;

                if (mode == 0 && Career.getOwner(square) == Career.getCurrentIndex())
                    gfx.fillRect(clipRect, Career.groupColors[group]);
                else if (mode == 1 && Career.getOwner(square) != -1)
                    gfx.fillRect(clipRect, Career.groupColors[group]);
                else gfx.fillRect(clipRect, averageColor(Career.groupColors[group], 0x000000));

                int color = (Career.isMortgaged(square)) ? 0x828282 : 0xB4B4B4;

                for (int u = clipRect.y + clipRect.height + 2; u < itemRect.y + itemRect.height - 1 - 2 - padding; u += 2)
                    gfx.drawLine(itemRect.x + padding, u, itemRect.x + itemRect.width - 1 - padding, u, color);
            }

            else {
                // Other groups show a picture: squares 12 and 28 have their own, every other
                // square shares one; when the large picture is more than 4 pixels taller than the
                // card a smaller animation replaces it.
                if (square == 12) glyphSprite.setAnimation(47);
                else if (square == 28) glyphSprite.setAnimation(48);
                else glyphSprite.setAnimation(46);

                if (glyphSprite.getHeight() > h + 4) {
                    if (square == 12) glyphSprite.setAnimation(15);
                    else if (square == 28) glyphSprite.setAnimation(17);
                    else glyphSprite.setAnimation(13);
                }

                glyphSprite.draw(gfx, itemRect.x + ((itemRect.width - glyphSprite.getWidth()) >> 1), itemRect.y + ((itemRect.height - glyphSprite.getHeight()) >> 1));

                clipRect.inset(itemRect, 1, 1);
                gfx.drawRect(clipRect, 0);
            }

            // The cursor square gets a ring; in mode 0 up and down arrows above and below it
            // appear when a building can be added or removed.
            if (cursor == square) {
                drawRingGrow(gfx, itemRect, 2, averageColor(0xFFEA00, 0), 0xFFEA00);

                if (mode == 0) {
                    if (Career.getAddHouseState(square, false) != 0) {
                        glyphSprite.setAnimation(1);
                        glyphSprite.draw(gfx, itemRect.x + ((itemRect.width - glyphSprite.getWidth()) >> 1), itemRect.y - glyphSprite.getHeight());
                    }
                    if (Career.getRemoveHouseState(square, false) != 0) {
                        glyphSprite.setAnimation(2);
                        glyphSprite.draw(gfx, itemRect.x + ((itemRect.width - glyphSprite.getWidth()) >> 1), itemRect.y + itemRect.height);
                    }
                }
            }

            // Building glyphs in mode 0: at the hotel level one hotel glyph is centred, otherwise
            // houses go two per row below the colour band. Example: 3 houses give rows = 2, a pair
            // on the first row and a single one on the second.
            if (mode == 0 && Career.getTargetBuildingCount(square) > 0) {

                if (Career.getTargetBuildingCount(square) == Career.getHotelLevel()) {
                    glyphSprite.setAnimation(45);
                } else glyphSprite.setAnimation(44);

                if (Career.getTargetBuildingCount(square) == Career.getHotelLevel()) {
                    glyphSprite.draw(gfx, itemRect.x + ((itemRect.width - glyphSprite.getWidth()) >> 1), itemRect.y + ((itemRect.height - glyphSprite.getHeight()) >> 1));

                } else {
                    int houses = Career.getTargetBuildingCount(square);
                    int rows = 1 + ((houses - 1) >> 1);
                    int x2 = itemRect.x + ((itemRect.width - glyphSprite.getWidth()) >> 1);
                    // y2 centres the glyph within the first of the equal rows that split the space
                    // under the band.
                    int y2 = itemRect.y + h * 28 / 100 + ((itemRect.height - h * 28 / 100) / rows - glyphSprite.getHeight() >> 1);
                    int spacing = itemRect.width >> 2;

                    while (houses > 0) {

                        if (houses > 1) {
                            glyphSprite.draw(gfx, x2 - spacing, y2);
                            glyphSprite.draw(gfx, x2 + spacing, y2);
                            houses -= 2;

                        } else {
                            glyphSprite.draw(gfx, x2, y2);
                            houses--;
                        }
                        y2 += (itemRect.height - h * 28 / 100) / rows;
                    }
                }

            } else if (mode == 1 && Career.getOwner(square) >= 0) {
                glyphSprite.setAnimation(19 + Career.getPlayer(Career.getOwner(square)).token);

                glyphSprite.draw(gfx,
                        itemRect.x + ((itemRect.width - glyphSprite.getWidth()) >> 1),
                        itemRect.y + ((itemRect.height - glyphSprite.getHeight()) >> 1));
            }
            // The next card starts one card width plus the gap to the right.
            itemRect.x += w + padding;
        }
    }

    /*************************************************************************************************
     * Draws the building screen for the selected property
     *************************************************************************************************/

    private void drawBuildPanel(Painter gfx) {
        // Fills the area above the footer, then lays out from the top: a stock row, the square
        // name, its rent and the group cards, with the money summary and build cost pinned to the
        // bottom.
        clipRect.set(0, 0, screenWidth, screenHeight - footerHeight);
        gfx.fillFramed(clipRect, 0, 4228177);
        // Stock row: house glyph with x and the houses left, hotel glyph with x and the hotels
        // left; without a building limit both counts show 99. The right end shows = and the
        // selected square's house cost after a house glyph.
        int x = clipRect.x + 2;
        int y = clipRect.y + 2;
        glyphSprite.setAnimation(45);
        int iconHeight = glyphSprite.getHeight();
        glyphSprite.setAnimation(44);
        glyphSprite.draw(gfx, x, y + ((iconHeight - glyphSprite.getHeight()) >> 1));
        x += glyphSprite.getWidth() + 2;
        textBuffers[0] = new Text("x");
        if (Career.hasBuildingLimit()) {
            textBuffers[0] = textBuffers[0].append(Career.getHousesLeft());
        } else {
            textBuffers[0] = textBuffers[0].append(99);
        }
        drawLabelShadow(gfx, textBuffers[0], x, y + ((iconHeight - bodyFont.height) >> 1));
        x += bodyFont.stringWidth(textBuffers[0]) + 2 + 2;
        glyphSprite.drawFrame(45, gfx, x, y);
        x += glyphSprite.getWidth() + 2;
        textBuffers[0] = new Text("x");
        if (Career.hasBuildingLimit()) {
            textBuffers[0] = textBuffers[0].append(Career.getHotelsLeft());
        } else {
            textBuffers[0] = textBuffers[0].append(99);
        }
        drawLabelShadow(gfx, textBuffers[0], x, y + ((iconHeight - bodyFont.height) >> 1));
        int leftEnd = x + (bodyFont.stringWidth(textBuffers[0]) + 2);
        int right = clipRect.x + clipRect.width - 2 - 1;
        tempText2 = screenRenderer.formatMoneyTrimmed(Career.getHouseCost(selectedItem), 256);
        textBuffers[0] = new Text("=");
        textBuffers[0] = textBuffers[0].append(tempText2);
        drawLabelShadow(gfx, textBuffers[0], right - bodyFont.stringWidth(textBuffers[0]), y + ((iconHeight - bodyFont.height) >> 1));
        int iconX = right - (bodyFont.stringWidth(textBuffers[0]) + 2);
        glyphSprite.setAnimation(44);
        glyphSprite.draw(gfx, iconX - glyphSprite.getWidth(), y + ((iconHeight - glyphSprite.getHeight()) >> 1));
        // The divider sits midway between the end of the left counts and the start of the right
        // group, drawn as two lines of different shades.
        int divider = leftEnd + (iconX - (glyphSprite.getWidth() + 2)) >> 1;
        gfx.drawLine(divider, y, divider, y + iconHeight, 3303488);
        gfx.drawLine(divider + 1, y, divider + 1, y + iconHeight, 6136691);
        int lineY = y + (iconHeight + 1);
        gfx.drawLine(clipRect.x + 2, lineY, clipRect.x + clipRect.width - 2 - 1, lineY, 3303488);
        gfx.drawLine(clipRect.x + 2, lineY + 1, clipRect.x + clipRect.width - 2 - 1, lineY + 1, 6136691);
        lineY += 2;
        lineY += 2;
        // Square names are text ids 293 + square, the same ids the dialogs use.
        GameCanvas.loadTextInto(293 + selectedItem, textBuffers[0]);
        drawLabelShadow(gfx, textBuffers[0], clipRect.x + (clipRect.width - bodyFont.stringWidth(textBuffers[0])) / 2, lineY);
        int rentY = lineY + (bodyFont.height + 1);
        // A non-negative building count shows the rent with text 256 at the hotel level or 400 +
        // count below it; otherwise text 179 is shown.
        if (Career.getTargetBuildingCount(selectedItem) >= 0) {
            tempText2 = screenRenderer.formatMoneyTrimmed(Career.getRent(selectedItem), 256);
            if (Career.getTargetBuildingCount(selectedItem) == Career.getHotelLevel()) {
                tempText = GameCanvas.loadText(256);
            } else {
                tempText = GameCanvas.loadText(400 + Career.getTargetBuildingCount(selectedItem));
            }
            tempText = tempText.append(" ");
            tempText = tempText.append(tempText2);
            drawLabelShadow(gfx, tempText, clipRect.x + ((clipRect.width - bodyFont.stringWidth(tempText)) >> 1), rentY);
        } else {
            drawLabelShadow(gfx, GameCanvas.loadText(179), clipRect.x + ((clipRect.width - bodyFont.stringWidth(GameCanvas.loadText(179))) >> 1), rentY);
        }
        int rowsTop = rentY + (bodyFont.height + 1);
        // The bottom bar shows the builder's money minus the cost of the planned build under text
        // 229; the tab above it shows the build cost under text 230.
        tempText2 = screenRenderer.formatMoneyTrimmed(Career.getBuilder().money - Career.getBuildCost(), 256);
        tempText = GameCanvas.joinText(GameCanvas.loadText(229), tempText2);
        itemRect.set(clipRect.x + 2, clipRect.y + clipRect.height - 3 - bodyFont.height - 1, clipRect.width - 4, bodyFont.height + 2);
        gfx.fillRect(itemRect, 3303488);
        drawLabelShadow(gfx, tempText, itemRect.x + ((itemRect.width - bodyFont.stringWidth(tempText)) >> 1), itemRect.y + 1);
        int bottom = itemRect.y - 1;
        tempText2 = screenRenderer.formatMoneyTrimmed(Career.getBuildCost(), 256);
        tempText = GameCanvas.joinText(GameCanvas.loadText(230), tempText2);
        drawSlotSimple(gfx, itemRect.x + ((itemRect.width - 87) >> 1), bottom - rowHeight, 87, 6, -1, null);
        bodyFont.drawText(gfx, tempText, itemRect.x + ((itemRect.width - bodyFont.stringWidth(tempText)) >> 1), bottom - rowHeight + ((rowHeight - bodyFont.height) >> 1));
        // The group cards fill the space between the rent line and a bevel drawn one row above the
        // bottom bar.
        int separator = bottom - (rowHeight + 1);
        gfx.drawLine(clipRect.x + 2, separator, clipRect.x + clipRect.width - 2 - 1, separator, 6136691);
        gfx.drawLine(clipRect.x + 2, separator - 1, clipRect.x + clipRect.width - 2 - 1, separator - 1, 3303488);
        separator -= 2;
        // clipRect's values are passed as ints because drawGroupCards reuses clipRect while
        // drawing.
        drawGroupCards(gfx, Career.getGroup(selectedItem), clipRect.x, rowsTop, clipRect.width, separator - rowsTop, 2, 0, selectedItem);
    }

    /*************************************************************************************************
     * Draws the auction screen
     *************************************************************************************************/

    private void drawAuctionPanel(Painter gfx) {
        // Players sit in two columns by index parity and in rows of two. Example: with three
        // players, 0 and 1 share the top row and 2 is on the left of the second row.
        gfx.fillRect(null, 4228177);
        for (int i = 0; i < Career.getPlayerCount(); i++) {
            int x = (halfWidth - 58) >> 1;
            if ((i & 1) == 1) {
                x += halfWidth;
            }
            int y = 2 + (i >> 1) * (2 + rowHeight);
            // Bid status -1 greys the tab (type 4); the pending bidder gets the type 5 overlay; a
            // positive status adds glyph frame 50 and a negative one frame 51.
            if (Career.getBidStatus(i) != -1) {
                drawSlotContents(gfx, x, y, 58, i, Career.getPlayer(i).token, valueLabels[i], 1, true);
            } else {
                drawSlotWithFlag(gfx, x, y, 58, 4, Career.getPlayer(i).token, valueLabels[i], 1);
            }
            if (i == pendingPlayer) {
                drawSlotSimple(gfx, x, y, 58, 5, Career.getPlayer(i).token, null);
            }
            if (Career.getBidStatus(i) > 0) {
                glyphSprite.drawFrame(50, gfx, x, y);
            } else if (Career.getBidStatus(i) < 0) {
                glyphSprite.drawFrame(51, gfx, x, y);
            }
        }
        // The status row goes below (count + 1) / 2 player rows. Text 205 is followed by text 218
        // when mode 1 has no bid yet (then centred over the full width), by text 419 twice while
        // undecided, or by the current bid once the mode is 2 or a winner exists.
        int y = 2 + ((Career.getPlayerCount() + 1) >> 1) * (2 + rowHeight);
        int wide = 0;
        tempText = GameCanvas.loadText(205);
        tempText = tempText.append(" ");
        if (Career.getAuctionMode() != 2 && Career.getAuctionWinner() == -1) {
            if (Career.getAuctionMode() == 1 && Career.hasNoBid()) {
                tempText = tempText.append(GameCanvas.loadText(218));
                wide = 1;
            } else {
                tempText = tempText.append(GameCanvas.loadText(419));
                tempText = tempText.append(GameCanvas.loadText(419));
            }
        } else {
            tempText2 = screenRenderer.formatMoneyTrimmed(Career.getCurrentBid(), 256);
            tempText = tempText.append(tempText2);
        }
        drawRowBackground(gfx, y);
        if (Career.getHighestBidder() >= 0 && Career.getHighestBidder() < Career.getPlayerCount()) {
            // The highest bidder's token sits in a 21-wide tab at the right, and the text is
            // centred in the width left of it.
            drawSlotWithFlag(gfx, screenWidth - 21 - 2, y, 21, Career.getHighestBidder(), Career.getPlayer(Career.getHighestBidder()).token, null, 2);
        }
        bodyFont.drawText(gfx, tempText, screenWidth - (wide != 0 ? 0 : 21) - 2 - bodyFont.stringWidth(tempText) >> 1, y + ((rowHeight - bodyFont.height) >> 1));
        int dialogY = y + (rowHeight + 2);
        int dialogHeight = 4 + titleFont.height * 4 + 2;
        // The dialog is painted here under the status row only while it is visible and dialogOpen
        // is false, since paint draws it otherwise.
        if (!dialogOpen && dialog.visible) {
            dialog.updateLayout();
            dialog.paintAt(gfx, (screenWidth - dialog.getWidth()) >> 1, dialogY);
        }
        // The bevel sits a fixed four title lines plus 6 pixels below the dialog top; the marquee
        // runs just above the footer.
        int lineY = dialogY + dialogHeight;
        gfx.drawLine(2, lineY, screenWidth - 2, lineY, 3303488);
        gfx.drawLine(2, lineY + 1, screenWidth - 2, lineY + 1, 6136691);
        scrollOffset = getScreenHeight() - footerHeight - 2 - bodyFont.height;
        drawScrollingText(gfx);
    }

    /*************************************************************************************************
     * Draws the player setup screen
     *************************************************************************************************/

    private void drawHouseRules(Painter gfx) {
        // highlight pulses between the normal border colour and white with phaseClock.
        int highlight = interpolateColor(3796129, 0xFFFFFF, phaseClock < 375 ? phaseClock : 750 - phaseClock, 375);
        int gap = 1;
        // Page 1 is the option list; while MenuScreen.setupThemeVisited is not 1 the arrow image
        // is drawn and the method returns. Drawing this page sets bannerShown, which hides page
        // 0's arrow hint.
        if (setupPage == 1) {
            bannerShown = 1;
            drawRuleList(gfx);
            if (MenuScreen.setupThemeVisited != 1) {
                gfx.drawImage(arrowImage, ((bodyFont.stringWidth(GameCanvas.loadText(447)) + screenWidth - arrowImage.getWidth()) >> 1) - 2, 124);
                return;
            }
        } else {
            // Other pages stack a title row, four seat rows (a name line over a tab row) and a
            // bottom row in a box two thirds of the screen height wide; the free height is divided
            // by seven for the gaps.
            int boxWidth = screenHeight * 2 / 3;
            int arrowY = 0;
            int textWidth = 0;
            int titleHeight = smallFont.height;
            int rowH = bodyFont.height + rowHeight;
            int spacing = (screenHeight - footerHeight - titleHeight * 2 - rowH * 4) / 7;
            itemRect.set((screenWidth - boxWidth) >> 1, spacing, boxWidth, titleHeight);
            // Page 0 makes the title a selectable row (row 0, touch region 8) with a shadowed
            // border; page 2 shows text 104, page 3 text 105 after the token of seat
            // menuItems[14][1].
            if (setupPage == 0) {
                itemRect.y++;
                drawBorder(gfx, itemRect, 2, 619847);
                itemRect.y--;
                drawThickBorder(gfx, itemRect, 2, selectedRow == 0 ? highlight : 3796129, selectedRow == 0 ? 2 : 1);
                GameCanvas.setRegion(8, itemRect);
                smallFont.drawText(gfx, GameCanvas.loadText(102), (screenWidth - smallFont.stringWidth(GameCanvas.loadText(102))) >> 1, itemRect.y);
            } else if (setupPage == 2) {
                smallFont.drawText(gfx, GameCanvas.loadText(104), (screenWidth - smallFont.stringWidth(GameCanvas.loadText(104))) >> 1, itemRect.y);
            } else if (setupPage == 3) {
                tempText = GameCanvas.loadText(105);
                // Tokens above 7 use animations 52..56, as in drawSlotContents.
                if (19 + Career.getPlayer(menuItems[14][1]).token > 26) {
                    glyphSprite.setAnimation(44 + Career.getPlayer(menuItems[14][1]).token);
                } else {
                    glyphSprite.setAnimation(19 + Career.getPlayer(menuItems[14][1]).token);
                }
                int total = glyphSprite.getWidth() + smallFont.stringWidth(tempText);
                glyphSprite.draw(gfx, (screenWidth - total) >> 1, itemRect.y + ((itemRect.height - glyphSprite.getHeight()) >> 1));
                smallFont.drawText(gfx, tempText, glyphSprite.getWidth() + ((screenWidth - total) >> 1), itemRect.y);
            }
            int shown = 0;
            // Seat i uses menu rows 2i + 1 (name) and 2i + 2 (token) with the value in column 3; a
            // name value of 0 marks an unused seat that pages other than 0 skip. shown counts
            // seats drawn so far and is the tab colour index.
            for (int i = 0; i < 4; i++) {
                int nameRow = (i << 1) + 1;
                int tokenRow = nameRow + 1;
                if (setupPage == 0 || menuItems[nameRow][3] != 0) {
                    // Name text id is 120 + value.
                    GameCanvas.loadTextInto(120 + menuItems[nameRow][3], textBuffers[0]);
                    int nameWidth = bodyFont.stringWidth(textBuffers[0]);
                    itemRect.y += itemRect.height + spacing;
                    itemRect.height = rowH;
                    itemRect.y++;
                    drawBorder(gfx, itemRect, 2, 619847);
                    itemRect.y--;
                    // The row border is highlighted when its name or token line is selected, or on
                    // page 3 for seat menuItems[14][1].
                    if (selectedRow != nameRow && selectedRow != tokenRow && (setupPage != 3 || i != menuItems[14][1])) {
                        drawBorder(gfx, itemRect, 2, 3796129);
                    } else {
                        drawThickBorder(gfx, itemRect, 2, highlight, 2);
                    }
                    drawLabelShadow(gfx, textBuffers[0], (screenWidth - nameWidth) >> 1, itemRect.y);
                    // Page 0 registers the name line and the tab line as separate touch regions 8
                    // + row.
                    if (setupPage == 0) {
                        GameCanvas.setRegionBounds(8 + nameRow, itemRect.x, itemRect.y, itemRect.x + itemRect.width, itemRect.y + bodyFont.height);
                        GameCanvas.setRegionBounds(8 + tokenRow, itemRect.x, itemRect.y + bodyFont.height - 1, itemRect.x + itemRect.width, itemRect.y + itemRect.height);
                    }
                    drawSlotWithFlag(gfx, (screenWidth - 46) >> 1, itemRect.y + bodyFont.height, 46, menuItems[nameRow][3] != 0 ? shown : 4, menuItems[nameRow][3] != 0 ? menuItems[tokenRow][3] : -1,
                            null, 2);
                    glyphSprite.setAnimation(51);
                    if (menuItems[nameRow][3] != 0) {
                        // A seat whose token matches that of an earlier active seat is redrawn
                        // greyed and marked with image 1026, which is loaded once into
                        // GameCanvas.image.
                        for (int j = 0; j < i; j++) {
                            int otherName = (j << 1) + 1;
                            int otherToken = otherName + 1;
                            // the same token is already taken by an earlier player
                            if (menuItems[otherName][3] != 0 && menuItems[tokenRow][3] == menuItems[otherToken][3]) {
                                drawSlotWithFlag(gfx, (screenWidth - 46) >> 1, itemRect.y + bodyFont.height, 46, 4, menuItems[nameRow][3] != 0 ? menuItems[tokenRow][3] : -1, null, 2);
                                try {
                                    if (GameCanvas.image == null) {
                                        GameCanvas.image = Utils.loadImage(1026, false);
                                    }
                                } catch (Exception ignored) {}
                                GameCanvas.renderer.graphics.drawImage(GameCanvas.image, screenWidth - glyphSprite.getWidth() + 10 >> 1, itemRect.y + bodyFont.height, 0);
                            }
                        }
                    }
                    // On page 0 the selected line gets arrow glyphs on both sides of its text (the
                    // name width) or its tab (46 pixels).
                    if (setupPage == 0) {
                        int selected = 0;
                        if (selectedRow == nameRow) {
                            selected = 1;
                            arrowY = itemRect.y + (bodyFont.height >> 1);
                            textWidth = nameWidth;
                        } else if (selectedRow == tokenRow) {
                            selected = 1;
                            arrowY = itemRect.y + bodyFont.height + (rowHeight >> 1);
                            textWidth = 46;
                        }
                        if (selected != 0) {
                            glyphSprite.setAnimation(3);
                            arrowY -= glyphSprite.getHeight() >> 1;
                            glyphSprite.draw(gfx, ((screenWidth - textWidth) >> 1) - glyphSprite.getWidth() - gap, arrowY);
                            glyphSprite.drawFrame(4, gfx, ((screenWidth + textWidth) >> 1) + gap, arrowY);
                        }
                    } else if (stateTimer < 1000 * (Career.getPlayerCount() - shown)) {
                        textWidth = (screenWidth - 46) >> 3;
                        effectSprite.setAnimation(6 + menuItems[10 + shown][0] - 1);
                        int rightX;
                        int leftX;
                        // Narrow dice sit side by side just left of the tab; wider ones are
                        // centred at a quarter and three quarters of the margin left of the tab.
                        if (effectSprite.getWidth() < textWidth << 1) {
                            rightX = ((screenWidth - 46) >> 1) - effectSprite.getWidth();
                            leftX = rightX - effectSprite.getWidth();
                        } else {
                            leftX = textWidth - (effectSprite.getWidth() >> 1);
                            rightX = textWidth * 3 - (effectSprite.getWidth() >> 1);
                        }
                        if (stateTimer <= 1000 * (Career.getPlayerCount() - shown - 1)) {
                            effectSprite.setAnimation(6 + menuItems[10 + shown][0] - 1);
                            effectSprite.draw(gfx, leftX, itemRect.y + ((itemRect.height - effectSprite.getHeight()) >> 1));
                            effectSprite.setAnimation(6 + menuItems[10 + shown][1] - 1);
                            effectSprite.draw(gfx, rightX, itemRect.y + ((itemRect.height - effectSprite.getHeight()) >> 1));
                            // On page 3 glyph 50 marks seat menuItems[14][1] between its dice.
                            if (shown == menuItems[14][1] && setupPage == 3) {
                                glyphSprite.setAnimation(50);
                                glyphSprite.draw(gfx, leftX + rightX - glyphSprite.getWidth() + effectSprite.getWidth() >> 1, itemRect.y + ((itemRect.height - glyphSprite.getHeight()) >> 1));
                            }
                        } else {
                            // While rolling, animation 12 runs on both dice with their times half
                            // a second apart.
                            effectSprite.setAnimation(12);
                            effectSprite.setTime(stateTimer % 1000);
                            effectSprite.draw(gfx, leftX, itemRect.y + ((itemRect.height - effectSprite.getHeight()) >> 1));
                            effectSprite.setTime((stateTimer + 500) % 1000);
                            effectSprite.draw(gfx, rightX, itemRect.y + ((itemRect.height - effectSprite.getHeight()) >> 1));
                        }
                    }
                    if (menuItems[nameRow][3] != 0) {
                        shown++;
                    }
                }
            }
            // Bottom row: page 0 makes it row 9 (touch region 17) with an arrow hint until
            // bannerShown is 1; page 3 shows text 8.
            itemRect.y += itemRect.height + spacing;
            itemRect.height = titleHeight;
            if (setupPage == 0) {
                itemRect.y++;
                drawBorder(gfx, itemRect, 2, 619847);
                itemRect.y--;
                drawThickBorder(gfx, itemRect, 2, selectedRow == 9 ? highlight : 3796129, selectedRow == 9 ? 2 : 1);
                GameCanvas.setRegion(17, itemRect);
                smallFont.drawText(gfx, GameCanvas.loadText(103), (screenWidth - smallFont.stringWidth(GameCanvas.loadText(103))) >> 1, itemRect.y);
                if (bannerShown != 1) {
                    gfx.drawImage(arrowImage, ((smallFont.stringWidth(GameCanvas.loadText(103)) + screenWidth - arrowImage.getWidth()) >> 1) - 4, itemRect.y - 8);
                    return;
                }
            } else if (setupPage == 3) {
                smallFont.drawText(gfx, GameCanvas.loadText(8), (screenWidth - smallFont.stringWidth(GameCanvas.loadText(8))) >> 1, itemRect.y);
            }
        }
    }

    /*************************************************************************************************
     * Draws the list of options with their current values
     *************************************************************************************************/

    private void drawRuleList(Painter gfx) {
        // Rows whose column 0 is -1 are hidden; the rest are centred vertically, one title-font
        // line each.
        int count = 0;
        int gap = 1;
        for (int i = 0; i < 16; i++) {
            if (menuItems[i][0] != -1) {
                count++;
            }
        }
        int totalHeight = count * titleFont.height;
        int y = (screenHeight - footerHeight - totalHeight) >> 1;
        for (int i = 0; i < 16; i++) {
            int[] rule = menuItems[i];
            if (rule[0] != -1) {
                // A non-zero column 4 shows a number: text 436 followed by column 3 + column 1.
                // Otherwise the value text id is column 1 + column 3.
                if (rule[4] != 0) {
                    GameCanvas.loadTextInto(436, textBuffers[0]);
                    textBuffers[0] = textBuffers[0].append(rule[3] + rule[1]);
                } else {
                    GameCanvas.loadTextInto(rule[1] + rule[3], textBuffers[0]);
                }
                int x;
                // A positive column 0 is a caption text id drawn at the left, with the value
                // right-aligned before an arrow's width; zero or negative centres the value alone.
                if (rule[0] > 0) {
                    GameCanvas.loadTextInto(rule[0], textBuffers[1]);
                    drawLabelShadow(gfx, textBuffers[1], gap, y);
                    glyphSprite.setAnimation(4);
                    x = screenWidth - gap - glyphSprite.getWidth() - gap - titleFont.stringWidth(textBuffers[0]);
                } else {
                    x = (screenWidth - titleFont.stringWidth(textBuffers[0])) >> 1;
                }
                // The selected row gets arrow widgets on both sides of the value; column 2 above 1
                // puts animation 3 on the left and 4 on the right, otherwise the pair is swapped.
                if (selectedRow == i) {
                    glyphSprite.setAnimation(rule[2] > 1 ? 3 : 4);
                    GameCanvas.layoutWidget(glyphSprite, gfx, x - glyphSprite.getWidth() - gap, y + ((bodyFont.height - glyphSprite.getHeight()) >> 1));
                    glyphSprite.setAnimation(rule[2] > 1 ? 4 : 3);
                    GameCanvas.layoutWidget(glyphSprite, gfx, x + bodyFont.stringWidth(textBuffers[0]) + gap, y + ((bodyFont.height - glyphSprite.getHeight()) >> 1));
                }
                // Each visible row i registers touch region 8 + i across the full width.
                GameCanvas.setRegionBounds(8 + i, -1, y - 1, screenWidth, y + titleFont.height);
                drawLabelShadow(gfx, textBuffers[0], x, y);
                y += titleFont.height;
            }
        }
    }

    /*************************************************************************************************
     * Draws the card panel with its animation and text
     *************************************************************************************************/

    private void drawCardPanel(Painter gfx, int x, int y, int card, int time) {
        // The card is a 116 by 64 white framed panel clipped to itself; the animation and the text
        // share it side by side, offset by slide, so the animation moves out to the right as the
        // text comes in from the left.
        itemRect.set(x, y, 116, 64);
        gfx.save();
        gfx.clipTo(itemRect);
        itemRect.set(x, y, 116, 64);
        gfx.fillFramed(itemRect, 0, 0xFFFFFF);
        animationSprite.setAnimation(0);
        // time -1 shows the last frame; a non-looping animation wraps its time over its duration
        // plus 3000 ms.
        if (time == -1) {
            time = animationSprite.getDuration();
        }
        if (!animationSprite.isLooped()) {
            time %= animationSprite.getDuration() + 3000;
        }
        int slide = 0;
        animationSprite.setTime(time);
        if (screenId == 39 && subState == 12) {
            slide = easeValue(0, 116, 500 - stateTimer, 500, 0);
            animationSprite.setTime(animationSprite.getDuration());
        } else if (screenId == 22 || screenId == 39 && subState == 11) {
            slide = 116;
        }
        if (animationSprite.getWidth() <= 1) {
            slide = 116;
            if (screenId == 43) {
                screenId = 22;
            }
        }
        animationSprite.draw(gfx, x + ((116 - animationSprite.getWidth()) >> 1) + slide, y + ((64 - animationSprite.getHeight()) >> 1));
        smallFont.drawText(gfx, GameCanvas.loadText(card < 16 ? 334 : 335), x + 4 - 116 + slide, y + 1);
        gfx.translate(x + 4 - 116 + slide, y + 64 - 1 - menuPanel.lineRect.height);
        menuPanel.paint(gfx);
        gfx.translate(0, 0);
        gfx.restore();
    }

    private void setupCardText(int card) {
        int textId;
        if (card < 16) {
            textId = 336 + card * 2;
        } else {
            textId = 368 + card % 16 * 2;
        }
        int textHeight = 61 - smallFont.height;
        listRect.set(0, 0, 108, textHeight);
        menuPanel = null;
        menuPanel = new ListMenu(this);
        if (GameCanvas.loadText(textId).length > 0 && GameCanvas.loadText(textId + 1).length > 0) {
            tempText = GameCanvas.loadText(textId);
            tempText = tempText.append("||");
            tempText = tempText.append(GameCanvas.loadText(textId + 1));
        } else if (GameCanvas.loadText(textId).length > 0) {
            tempText = GameCanvas.loadText(textId);
        } else {
            tempText = GameCanvas.loadText(textId + 1);
        }
        menuPanel.setup(titleFont, tempText, listRect, buttonSprite1, buttonSprite2, 96);
    }

    private void openPauseMenu() {
        overlayMenu.clear();
        overlayMenu.center();
        overlayMenu.addLine(90);
        overlayMenu.addOption(86, 22);
        overlayMenu.addOption(40, 15);
        overlayMenu.addOption(43, 16);
        overlayMenu.addOption(44, 17);
        overlayMenu.addOption(84, 24);
        overlayMenu.addOption(85, 23);
        overlayMenu.setSelected(0);
        overlayMenu.layout();
        overlayMenu.setColors(7153005, 5160309);
        overlayMenu.highlightColor = 16711935;
        if (!overlayActive) {
            savedScreen = screenId;
            savedRightLabel = rightLabel;
            savedLeftLabel = leftLabel;
        }
        setLabels(287, 282);
        overlayPending = true;
        overlayActive = true;
    }

    private void closePauseMenu() {
        overlayPending = false;
        overlayActive = false;
        screenId = savedScreen;
        setLabels(savedRightLabel, savedLeftLabel);
    }

    public GameScreen(GameCanvas game, Career model) {
        new Rect();
        this.game = game;
        this.model = model;
        screenRenderer = new MenuScreen(this, game, model);
        for (int i = 0; i < 40; i++) {
            slotRects[i] = new Rect();
        }
        openSlotWidth = 58;
        closedSlotWidth = 21;
        closedSlotShowsToken = true;
    }

    private void createScrollText() {
        scrollText = new Text(256, textEncoding);
    }

    public final void start() {
        restart();
    }

    public final void restart() {
        lastFrameTime = Utils.currentTime();
        frameDelta = 0;
        setScreen(40);
    }

    private Dialog createDialog() {
        Dialog created = new Dialog(game, this, model);
        created.initialize();
        created.setAlign(1);
        created.setPadding(0);
        created.highlightColor = 16711935;
        return created;
    }

    public final int loadResources(int step) {
        System.gc();
        switch (step) {
            case 1:
                Career.init(game, this);
                break;
            case 2:
                GameCanvas.loadFonts();
                break;
            case 3: {
                GameCanvas.loadLanguages();
                LanguageTable.init(1);
                textEncoding = GameCanvas.loadText(5).getEncoding();
                computeSlotLayout();
                createScrollText();
                for (int i = 0; i < 5; i++) {
                    textBuffers[i] = GameCanvas.loadTextInto(5, textBuffers[i]);
                }
                for (int i = 0; i < 3; i++) {
                    labelTexts[i] = GameCanvas.loadTextInto(5, labelTexts[i]);
                }
                titleFont = GameCanvas.getFont(0);
                bodyFont = GameCanvas.getFont(1);
                smallFont = GameCanvas.getFont(2);
                break;
            }
            case 4:
                headerImage = Utils.loadImage(1025, true);
                break;
            case 5:
                buttonSprite1 = Utils.loadSprite(3076, -1, 3075, false);
                buttonSprite2 = Utils.loadSprite(3078, -1, 3077, false);
                buttonSprite3 = Utils.loadSprite(3080, -1, 3079, false);
                buttonSprite4 = Utils.loadSprite(3082, -1, 3081, false);
                progressSprite = Utils.loadSprite(3072, -1, 3073, true);
                break;
            case 6:
                effectSprite = Utils.loadSprite(1539, -1, 1540, false);
                break;
            case 7:
                glyphSprite = Utils.loadSprite(2304, -1, 2305, false);
                tabSprite = Utils.loadSprite(2306, -1, 2307, false);
                break;
            case 8:
                try {
                    tileImage = Utils.loadImage(1536, false);
                    tileImage2 = Utils.loadImage(1546, false);
                    tileImage3 = Utils.loadImage(1547, false);
                    tileImage4 = Utils.loadImage(1548, false);
                    tileImage5 = Utils.loadImage(1549, false);
                    tileImage6 = Utils.loadImage(1550, false);
                    break;
                } catch (Exception e) {
                    break;
                }
            case 9:
                for (int i = 0; i < 20; i++) {
                    GameCanvas.loadSound(i, 6656 + i);
                }
                break;
            case 10:
                dialog = createDialog();
                screenRenderer.dialog = dialog;
                overlayMenu = createDialog();
                pauseOverlay = createDialog();
                break;
            case 11:
                effects = new Effects(game);
                effects.init();
                break;
            case 12: {
                screenWidth = getScreenWidth();
                screenHeight = getScreenHeight();
                halfWidth = getScreenWidth() >> 1;
                halfHeight = getScreenHeight() >> 1;
                glyphSprite.setAnimation(0);
                rowHeight = glyphSprite.getHeight();
                footerHeight = headerImage.getHeight();
                glyphSprite.setAnimation(28);
                buttonSize = glyphSprite.getHeight();
                int freeWidth = screenWidth - buttonSize * 2;
                int freeHeight = screenHeight - rowHeight - footerHeight - buttonSize * 2;
                boardSize = Math.min(freeWidth - freeWidth % 13, freeHeight - freeHeight % 13);
                boardMargin = boardSize * 22 / 160;
                deedWidth = boardSize - boardMargin * 2;
                deedHeight = deedWidth + 6;
                boardX = (screenWidth - boardSize) >> 1;
                boardY = rowHeight + ((screenHeight - rowHeight - footerHeight - boardSize) >> 1);
                screenRenderer.initMoreGames();
                animator = new BoardRenderer(game, this, model);
                break;
            }
            default:
                break;
        }
        return step;
    }

    public final int loadBoardResources(int step) {
        switch (step) {
            case 0:
                if (background == null) {
                    background = Image.createImage(screenWidth, boardSize);
                    graphics = null;
                }
                if (graphics == null && background != null) {
                    graphics = new Painter(background.getGraphics(), background.getWidth(), background.getHeight());
                }
                break;
            case 1:
                animator.loadImages();
                break;
            case 2:
                iconSprite = Utils.loadSprite(2560, -1, 2561, false);
                animationSprite = Utils.loadSprite(2562, -1, 2563, false);
                break;
            case 3:
                labelSprite = Utils.loadSprite(1537, -1, 1538, false);
                break;
            default:
                break;
        }
        return step;
    }

    public final void releaseMemory() {
        animationSprite = null;
        background = null;
        if (animator != null) {
            animator.releaseImages();
        }
        iconSprite = null;
        animationSprite = null;
        labelSprite = null;
        System.gc();
        System.gc();
    }

    private void updateMoneyDisplays() {
        if (screenId < 12) {
            return;
        }
        for (int i = 0; i < Career.getPlayerCount(); i++) {
            int step = frameDelta;
            int target = Career.getPlayer(i).money;
            int previous = displayedValues[i];
            // hold back the bonus for passing go until the marker has passed it
            if (i == Career.getCurrentIndex() && (screenId == 39 && subState == 3 && actorPositions[2] == 0 && actorPositions[1] >= 40
                    || screenId == 16 && Career.getCurrentPlayer().position < Career.getCurrentPlayer().previousPosition)) {
                if (Career.getCurrentPlayer().position == 0) {
                    target -= Career.getGoLandingBonus();
                } else {
                    target -= Career.getGoBonus();
                }
            }
            if (previous != target) {
                if (Math.abs(Career.getPlayer(i).money - displayedValues[i]) > 1000) {
                    step = Math.abs(Career.getPlayer(i).money - displayedValues[i]) * frameDelta / 1000;
                }
                if (displayedValues[i] < target) {
                    displayedValues[i] += step;
                    if (displayedValues[i] > target) {
                        displayedValues[i] = target;
                    }
                } else if (displayedValues[i] > target) {
                    displayedValues[i] -= step;
                    if (displayedValues[i] < target) {
                        displayedValues[i] = target;
                    }
                }
                if (previous != displayedValues[i]) {
                    valueLabels[i] = screenRenderer.formatMoney(displayedValues[i], false);
                }
            }
        }
    }

    private void updateAnimations() {
        if (screenId == 39 && subState == 13) {
            if (stateTimer < 4500) {
                animator.snapToSquare(10);
                if (stateTimer <= 3000 && stateTimer + frameDelta >= 3000) {}
            } else if (stateTimer <= 5500 && stateTimer + frameDelta > 5500) {
                animator.moveToSquare(10, stateTimer - 3000 - 1000 - 500);
            }
        }
        if (screenId == 39 && subState == 14) {
            if (stateTimer < animator.getPieceFrame(Career.getCurrentIndex(), 6)) {
                animator.snapToPieceSquare(Career.getCurrentPlayer().position, Career.getCurrentIndex() + Career.getPlayerCount() + 1);
                return;
            }
            if (stateTimer <= animator.getPieceFrame(Career.getCurrentIndex(), 6) + animator.getPieceFrame(Career.getCurrentIndex(), 5)) {
                animator.glideToPieceSquare(Career.getCurrentPlayer().position, Career.getCurrentIndex() + Career.getPlayerCount() + 1, stateTimer - animator.getPieceFrame(Career.getCurrentIndex(), 6));
            }
        }
    }

    private void handleTurnResult() {
        if (!dialogOpen) {
            int result = Career.getCurrentPlayer().getTurnResult();
            switch (result) {
                case 0:
                    setScreen(14);
                    return;
                case 1:
                case 2:
                    if (Career.getCurrentPlayer().rolled) {
                        setScreen(15);
                    } else {
                        setScreen(31);
                    }
                    dialog.clear();
                    addDialogLine(271);
                    tempText = GameCanvas.joinText(GameCanvas.loadText(257 + Career.getCurrentPlayer().token), GameCanvas.loadText(result == 1 ? 433 : 434));
                    addDialogString(tempText);
                    addDialogLine(436);
                    addDialogLine(8);
                    dialogOpen = true;
                    return;
                case 3:
                    computerOffer = true;
                    tradeFromProperties = false;
                    setScreen(23);
                    return;
                case 4:
                    setScreen(34);
                    return;
                case 5:
                    setScreen(32);
                    return;
                case 6:
                    setScreen(33);
                    return;
                case 11:
                    setScreen(19);
                    return;
                case 12:
                    setScreen(28);
                    return;
                default:
                    setScreen(37);
                    break;
            }
        }
    }

    public final void update(int time) {
        if (GameCanvas.paused) {
            return;
        }
        if (Utils.wasSuspended()) {
            Utils.setSuspended(false);
            game.hideNotify();
            game.showNotify();
        }
        frameDelta = time - this.lastFrameTime;
        this.lastFrameTime = time;
        if (screenId != 3 && lastMusic != -1) {
            playMusicTrack(lastMusic);
        }
        if (screenId != 40 && screenId != 41) {
            if (upHeld > 0) {
                upHoldTimer -= frameDelta;
                if (upHoldTimer <= 0) {
                    upHoldTimer = 50;
                    keyPressed(0, 19);
                }
            }
            if (downHeld > 0) {
                downHoldTimer -= frameDelta;
                if (downHoldTimer <= 0) {
                    downHoldTimer = 50;
                    keyPressed(0, 20);
                }
            }
            phaseClock += frameDelta;
            if (phaseClock > 750) {
                phaseClock %= 750;
            } else {
                phaseClock = Math.max(0, phaseClock);
            }
            overlayMenu.update(frameDelta);
            if (!overlayPending && !overlayActive) {
                dialog.update(frameDelta);
                effects.update(frameDelta);
                if (animator != null) {
                    animator.updateMove(frameDelta);
                }
                if (scrollText != null && scrollStep > 0) {
                    scrollTick += frameDelta;
                    scrollX -= scrollTick >> 6;
                    scrollTick &= 0x3f;
                    if (scrollX + scrollStep < 0) {
                        scrollX += scrollStep;
                    }
                }
                if (slideRemaining > 0) {
                    if (screenId == 23) {
                        slideRemaining = 0;
                    } else {
                        slideRemaining -= frameDelta;
                        slideRemaining = Math.max(slideRemaining, 0);
                        int size = easeValue(slideStart, slideEnd, slideLength - slideRemaining, slideLength, 0);
                        slotRects[0].height = size;
                        slotRects[0].width = size;
                    }
                }
                updateMoneyDisplays();
                effectSprite.setTime(time);
                updateAnimations();
                switch (screenId) {
                    case 1:
                    case 38:
                        if (introStage == 2 || screenId == 38) {
                            if (Utils.random(75) == 0) {
                                effects.spawnSimple(1, halfWidth, 0, (screenWidth >> 2) + Utils.random(screenWidth >> 1), Utils.random(halfHeight) + halfHeight, 0xFFFFFF, 0xFFFFFF, 1000, 8, 7);
                            }
                            if (Utils.random(150) == 0) {
                                screenRenderer.spawnParticles(5, 20, 10);
                            }
                        }
                        if (screenId == 1) {
                            stateTimer -= frameDelta;
                            if (stateTimer < 0) {
                                stateTimer = 0;
                                if (introStage < 2) {
                                    introStage++;
                                    setScreen(1);
                                    return;
                                }
                            }
                            break;
                        }
                        if (Utils.random(75) == 0) {
                            effects.spawnSimple(1, halfWidth, screenHeight, (screenWidth >> 2) + Utils.random(screenWidth >> 1), Utils.random(halfHeight) + 50, 0xFFFFFF, 0xFFFFFF, 300, 6, -1);
                            return;
                        }
                        break;
                    case 2:
                        if (Utils.random(75) == 0) {
                            effects.spawnSimple(1, halfWidth, screenHeight, (screenWidth >> 2) + Utils.random(screenWidth >> 1), Utils.random(halfHeight) + 50, 0xFFFFFF, 0xFFFFFF, 300, 6, -1);
                        }
                        if (stateTimer > 0) {
                            stateTimer -= frameDelta;
                            if (stateTimer <= 0) {
                                stateTimer = 0;
                            }
                        }
                        if (stateTimer == 0) {
                            subState = 6;
                            stateTimer = 500;
                        }
                        if (!progressSprite.isFinished()) {
                            progressSprite.setTime(progressSprite.time + frameDelta);
                            return;
                        }
                        break;
                    case 7:
                        if (setupPage == 2) {
                            stateTimer -= frameDelta;
                            if (stateTimer < 0) {
                                screenRenderer.showSetupPage(3);
                                return;
                            }
                        }
                        break;
                    case 9:
                    case 10:
                        setScreen(11);
                        return;
                    case 11:
                    case 12:
                        if (Career.isGameOver()) {
                            setScreen(38);
                            return;
                        }
                        if (Career.getCurrentPlayer().human) {
                            setScreen(13);
                            return;
                        }
                        setScreen(31);
                        return;
                    case 14:
                        setScreen(15);
                        return;
                    case 16:
                        if (!dialogOpen) {
                            if (Career.getCurrentPlayer().passedGo()) {
                                setScreen(17);
                                return;
                            }
                            showSquareDialog = false;
                            setScreen(18);
                            return;
                        }
                        break;
                    case 22:
                    case 43:
                        stateTimer += frameDelta;
                        return;
                    case 23:
                        if (turnPhase == 5 && !dialogOpen) {
                            if (playerSlots[activeSide] != phoneHolder) {
                                screenRenderer.showPlayerTurnMessage(phoneHolder);
                                dialogOpen = true;
                                return;
                            }
                            onDialogResult(0);
                            return;
                        }
                        if (turnPhase == 4 && !dialogOpen) {
                            turnPhase = 5;
                            return;
                        }
                        break;
                    case 24:
                        if (stateTimer > 0) {
                            stateTimer -= frameDelta;
                            if (stateTimer < 0) {
                                stateTimer = 0;
                                return;
                            }
                            break;
                        }
                        stateTimer = 0;
                        return;
                    case 28:
                        screenRenderer.updateAuction();
                        return;
                    case 31:
                        handleTurnResult();
                        return;
                    case 32:
                    case 33:
                    case 34:
                        if (!dialogOpen) {
                            setScreen(31);
                            return;
                        }
                        break;
                    case 35:
                        if (!dialogOpen) {
                            setScreen(12);
                            return;
                        }
                        break;
                    case 36:
                        if (!dialogOpen) {
                            if (Career.getPendingAuction(0) != -1) {
                                setScreen(30);
                                return;
                            }
                            setScreen(35);
                            return;
                        }
                        break;
                    case 37:
                        if (!dialogOpen) {
                            if (Career.isGameOver()) {
                                setScreen(38);
                                return;
                            }
                            if (Career.getCurrentPlayer().isInDebt()) {
                                setScreen(36);
                                return;
                            }
                            setScreen(35);
                            return;
                        }
                        break;
                    case 39:
                        if (fastForward) {
                            frameDelta *= 3;
                        }
                        if (subState == 1 && stateTimer < 2500 && stateTimer + frameDelta >= 2500) {
                            playSoundEffect(6);
                        }
                        if (Career.isDouble() && subState == 1 && stateTimer < 1650 && stateTimer + frameDelta >= 1650) {
                            playSoundEffect(12);
                        }
                        if (subState == 9 && stateTimer <= 750 && stateTimer + frameDelta > 750) {
                            playSoundEffect(11);
                        }
                        if (!dialogOpen) {
                            stateTimer -= frameDelta;
                        }
                        if (stateTimer <= 0) {
                            setScreen(this.nextScreen);
                        }
                        break;
                    case 42:
                        if (stateTimer > 0) {
                            stateTimer -= frameDelta;
                            if (stateTimer <= 0) {
                                stateTimer = 0;
                                screenRenderer.moreGamesState = 0;
                                return;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            return;
        }
        transitionTimer += frameDelta;
        if (transitionTimer >= transitionLimit) {
            int target = this.nextScreen;
            transitionTimer = 0;
            if (screenId == 40) {
                loadResources(loadingStep);
                if (GameCanvas.language < 0) {
                    target = 44;
                } else {
                    target = 0;
                }
            } else {
                loadBoardResources(loadingStep);
            }
            loadingStep++;
            if (loadingStep >= (screenId == 40 ? 13 : 4)) {
                setScreen(target);
            }
        }
    }

    private void drawRowBackground(Painter gfx, int y) {
        glyphSprite.setAnimation(0);
        int width = glyphSprite.getWidth();
        int dx = 0;

        for (int i = 0; i < screenWidth + width; i += width, dx += width)
            glyphSprite.draw(gfx, dx, y);
    }

    public final void paint(Painter gfx) {
        LanguageTable.bind(gfx.graphics);
        // touch regions 0..27 are registered again by whatever this frame draws
        GameCanvas.initRegions();
        if (screenId != 40 && screenId != 41) {
            if (screenId != 0 && screenId != 44 && screenId != 45 && screenId != 47) {
                if (screenId == 1) {
                    if (introStage == 2) {
                        gfx.fillRect(null, 4228177);
                    } else {
                        gfx.fillRect(null, 14348512);
                    }
                    if (mainBanner != null) {
                        gfx.drawImage(mainBanner, (screenWidth - mainBanner.getWidth()) >> 1,
                                mainBanner.getHeight() >= screenHeight ? screenHeight - mainBanner.getHeight() : screenHeight - footerHeight - mainBanner.getHeight() >> 1);
                    }
                    if (introStage == 2) {
                        int logoX = -screenWidth;
                        int logoY = -screenHeight;
                        int nameX = -screenWidth;
                        int nameY = -screenHeight;
                        if (stateTimer <= 750) {
                            if (introPhase == 0) {
                                logoX = easeValue(-screenWidth, 0, 750 - stateTimer, 750, 0);
                                logoY = easeValue(halfHeight, 0, 750 - stateTimer, 750, 4);
                                if (stateTimer == 0) {
                                    introPhase = 1;
                                    stateTimer = 700;
                                }
                            } else {
                                logoX = easeValue(-screenWidth, 0, 750, 750, 0);
                                logoY = easeValue(halfHeight, 0, 750, 750, 4);
                                nameY = easeValue(-screenWidth, 0, 750 - stateTimer, 750, 0);
                                nameX = easeValue(halfHeight - 100, 0, 750 - stateTimer, 750, 4);
                            }
                        }
                        if (mainBanner == null) {
                            logoY += screenHeight - logoImage.getHeight() - footerHeight >> 1;
                        }
                        int nameTop = nameY + (screenHeight - subtitleImage.getHeight() - footerHeight >> 1);
                        System.out.println(new StringBuffer().append("iHeaderYShift_name   ").append(nameTop).toString());
                        System.out.println(new StringBuffer().append("iHeaderYShift    ").append(logoY).toString());
                        if (nameTop + 20 > logoY) {
                            System.out.println("ccccccccccccccccccccccc");
                            gfx.drawImage(subtitleImage, nameX + 16 + ((screenWidth - subtitleImage.getWidth()) >> 1), nameTop - 37);
                        }
                        gfx.drawImage(logoImage, logoX + ((screenWidth - logoImage.getWidth()) >> 1), logoY - 5);
                        if (stateTimer <= 0) {
                            progressSprite.setAnimation(1);
                            progressSprite.setTime(0);
                            smallFont.drawText(gfx, GameCanvas.loadText(8), (screenWidth - smallFont.stringWidth(GameCanvas.loadText(8))) >> 1, getScreenHeight() - footerHeight - smallFont.height - progressSprite.getHeight());
                            setLabels(-1, 283);
                        }
                    }
                } else if (screenId == 23) {
                    drawTradePanel(gfx);
                } else if (screenId == 28) {
                    drawAuctionPanel(gfx);
                } else if (screenId == 25) {
                    drawBuildPanel(gfx);
                } else if (screenId == 1) {
                    System.out.println("inside houserules!!!!!!!!!!");
                    drawHouseRules(gfx);
                } else if (screenId == 7) {
                    drawTiledBackground(gfx);
                    drawHouseRules(gfx);
                } else if (screenId == 3) {
                    infoShown = 1;
                    drawTiledBackground(gfx);
                    smallFont.drawText(gfx, GameCanvas.loadText(40), (screenWidth - smallFont.stringWidth(GameCanvas.loadText(40))) >> 1, 0);
                    drawRuleList(gfx);
                    if (MenuScreen.optionsThemeVisited != 1 && overlayActive) {
                        gfx.drawImage(arrowImage, ((bodyFont.stringWidth(GameCanvas.loadText(447)) + screenWidth - arrowImage.getWidth()) >> 1) + 2, 82);
                    }
                    if (MenuScreen.optionsThemeVisited != 1 && !overlayActive) {
                        gfx.drawImage(arrowImage, ((bodyFont.stringWidth(GameCanvas.loadText(447)) + screenWidth - arrowImage.getWidth()) >> 1) + 2, 88);
                    }
                } else if (screenId == 42) {
                    screenRenderer.paintMoreGames(gfx);
                } else if (screenId != 70 && screenId != 4 && screenId != 5) {
                    if (screenId == 8) {
                        drawTiledBackground(gfx);
                        drawRuleList(gfx);
                    } else if (screenId == 2) {
                        if (mainBanner != null) {
                            gfx.drawImage(mainBanner, (screenWidth - mainBanner.getWidth()) >> 1, screenHeight - mainBanner.getHeight());
                            gfx.drawImage(logoImage, (screenWidth - logoImage.getWidth()) >> 1, -5);
                            gfx.drawImage(subtitleImage, 32 + (screenWidth - subtitleImage.getWidth()) >> 1, 25);
                        } else {
                            gfx.fillRect(null, 4228177);
                            gfx.drawImage(logoImage, (screenWidth - logoImage.getWidth()) >> 1, -19 + (screenHeight - logoImage.getHeight() - footerHeight) >> 1);
                            gfx.drawImage(subtitleImage, (screenWidth - subtitleImage.getWidth()) >> 1, screenHeight - subtitleImage.getHeight() + 20 - footerHeight >> 1);
                        }
                        Text selected = overlayMenu.getSelectedText();
                        if (!progressSprite.isFinished()) {
                            progressSprite.draw(gfx, (screenWidth - progressSprite.getWidth()) >> 1, screenHeight - footerHeight - progressSprite.getHeight());
                            progressSprite.draw(gfx, (screenWidth - progressSprite.getWidth()) >> 1, screenHeight - footerHeight - progressSprite.getHeight() * 2 - smallFont.height);
                        }
                        if (stateTimer > 0 && (subState == 7 || subState == 8)) {
                            int lift = easeValue(0, smallFont.height * 2, 250 - stateTimer, 250, 0);
                            if (subState == 7) {
                                smallFont.drawText(gfx, selected, easeValue(-smallFont.stringWidth(selected), (screenWidth - smallFont.stringWidth(selected)) >> 1, 250 - stateTimer, 250, 0),
                                        screenHeight - footerHeight - smallFont.height - progressSprite.getHeight() - smallFont.height * 2 + lift);
                                Text previous = this.tempText;
                                smallFont.drawText(gfx, previous, easeValue((screenWidth - smallFont.stringWidth(previous)) >> 1, screenWidth, 250 - stateTimer, 250, 0), screenHeight - footerHeight - smallFont.height - progressSprite.getHeight() - lift);
                            } else if (subState == 8) {
                                smallFont.drawText(gfx, selected, easeValue(screenWidth, (screenWidth - smallFont.stringWidth(selected)) >> 1, 250 - stateTimer, 250, 0),
                                        screenHeight - footerHeight - smallFont.height - progressSprite.getHeight() - smallFont.height * 2 + lift);
                                Text previous = this.tempText;
                                smallFont.drawText(gfx, previous, easeValue((screenWidth - smallFont.stringWidth(previous)) >> 1, -smallFont.stringWidth(previous), 250 - stateTimer, 250, 0),
                                        screenHeight - footerHeight - smallFont.height - progressSprite.getHeight() - lift);
                            }
                        } else if (selected != null) {
                            String label = selected.toString();
                            smallFont.drawText(gfx, selected, (screenWidth - smallFont.stringWidth(selected)) >> 1, screenHeight - footerHeight - smallFont.height - progressSprite.getHeight());
                            int bounce = easeValue(0, glyphSprite.getWidth(), stateTimer, 500, 0);
                            if (bounce > glyphSprite.getWidth() >> 1) {
                                bounce = glyphSprite.getWidth() - bounce;
                            }
                            glyphSprite.setAnimation(7);
                            GameCanvas.layoutWidget(glyphSprite, gfx, ((screenWidth - smallFont.stringWidth(selected)) >> 1) - glyphSprite.getWidth() - bounce - (glyphSprite.getWidth() >> 1),
                                    screenHeight - footerHeight - smallFont.height - progressSprite.getHeight() + ((smallFont.height - glyphSprite.getHeight()) >> 1));
                            glyphSprite.setAnimation(8);
                            GameCanvas.layoutWidget(glyphSprite, gfx, ((screenWidth + smallFont.stringWidth(selected)) >> 1) + bounce + (glyphSprite.getWidth() >> 1),
                                    screenHeight - footerHeight - smallFont.height - progressSprite.getHeight() + ((smallFont.height - glyphSprite.getHeight()) >> 1));
                            if (label.equals(GameCanvas.loadText(40).toString()) && infoShown != 1) {
                                gfx.drawImage(arrowImage, ((screenWidth + smallFont.stringWidth(selected)) >> 1) + (glyphSprite.getWidth() >> 1) - (arrowImage.getWidth() >> 1) - 2,
                                        screenHeight - footerHeight - smallFont.height - 8 - progressSprite.getHeight());
                            }
                        }
                    } else {
                        int tilesX = screenWidth / tileImage.getWidth();
                        int tilesY = screenHeight / tileImage.getHeight();
                        for (int tx = 0; tx <= tilesX; tx++) {
                            for (int ty = 0; ty <= tilesY; ty++) {
                                itemRect.set(tx * tileImage.getWidth(), ty * tileImage.getHeight(), tileImage.getWidth(), tileImage.getHeight());
                                if (!headerRect.contains(itemRect)) {
                                    switch (MenuScreen.confirmedChoice) {
                                        case 0:
                                            gfx.drawImage(tileImage, tx * tileImage.getWidth(), ty * tileImage.getHeight());
                                            break;
                                        case 1:
                                            gfx.drawImage(tileImage5, tx * tileImage.getWidth(), ty * tileImage.getHeight());
                                            break;
                                        case 2:
                                            gfx.drawImage(tileImage4, tx * tileImage.getWidth(), ty * tileImage.getHeight());
                                            break;
                                        case 3:
                                            gfx.drawImage(tileImage3, tx * tileImage.getWidth(), ty * tileImage.getHeight());
                                            break;
                                        case 4:
                                            gfx.drawImage(tileImage2, tx * tileImage.getWidth(), ty * tileImage.getHeight());
                                            break;
                                        case 5:
                                            gfx.drawImage(tileImage6, tx * tileImage.getWidth(), ty * tileImage.getHeight());
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        drawRingShrink(gfx, headerRect, buttonSize, 0, 0x808080);
                        itemRect.inset(headerRect, slotRects[0].width, slotRects[0].height);
                        gfx.save();
                        gfx.clipTo(itemRect);
                        if (!dialogOpen || this.dialog.getWidth() < itemRect.width || this.dialog.getHeight() < itemRect.height) {
                            int position = Career.getCurrentPlayer().position;
                            int progress = -1;
                            if (screenId == 39 && subState == 3) {
                                int stepTime = animator.getPieceFrame(Career.getCurrentIndex(), 2);
                                int end = animator.getPieceFrame(Career.getCurrentIndex(), 3) + stepTime * (actorPositions[1] - actorPositions[0]);
                                int start = animator.getPieceFrame(Career.getCurrentIndex(), 3);
                                if (stateTimer > start && stateTimer < end) {
                                    position = actorPositions[1] - (stateTimer - start) / stepTime;
                                    position--;
                                    progress = (stepTime - (stateTimer - start) % stepTime) * 100 / stepTime;
                                } else {
                                    if (stateTimer > start) {
                                        position = actorPositions[0];
                                    } else {
                                        position = actorPositions[1];
                                    }
                                    progress = 0;
                                }
                                if (position == actorPositions[1]) {
                                    progress = 0;
                                }
                                if (position >= 40) {
                                    position -= 40;
                                }
                            }
                            if (screenId == 24 || progress == -1) {
                                animator.drawBoard(gfx);
                            } else {
                                animator.drawAtSquare(gfx, position, progress);
                            }
                            if (screenId == 24 && selectedItem >= 0 && selectedItem < 40) {
                                drawRowBackground(gfx, headerRect.y + slotRects[0].height);
                                drawScrollingText(gfx);
                            }
                        }
                        gfx.restore();
                        if (slotRects[0].width >= 2 && (!dialogOpen || this.dialog.getWidth() < headerRect.width || this.dialog.getHeight() < headerRect.height)) {
                            drawBoardFrame(gfx);
                        }
                        if (screenId == 39 && subState == 0) {
                            drawPlayerSlots(gfx, stateTimer, Career.getNextIndex(), Career.getCurrentIndex());
                        } else {
                            drawPlayerSlots(gfx, -1, screenId == 24 ? focusedPlayer : Career.getCurrentIndex(), -1);
                        }
                    }
                } else {
                    drawTiledBackground(gfx);
                    menuList.paint(gfx);
                    if (screenId == 4) {
                        smallFont.drawText(gfx, GameCanvas.loadText(43), (screenWidth - smallFont.stringWidth(GameCanvas.loadText(43))) >> 1, 0);
                        smallFont.drawText(gfx, GameCanvas.loadText(menuItems[0][1] + menuItems[0][3]), (screenWidth - smallFont.stringWidth(GameCanvas.loadText(menuItems[0][1] + menuItems[0][3]))) >> 1,
                                screenHeight - footerHeight - (smallFont.height * 3 >> 1));
                        glyphSprite.setAnimation(7);
                        GameCanvas.layoutWidget(glyphSprite, gfx, screenWidth - smallFont.stringWidth(GameCanvas.loadText(menuItems[0][1] + menuItems[0][3])) - glyphSprite.getWidth() * 3 >> 1,
                                screenHeight - footerHeight - (smallFont.height * 3 >> 1) + ((smallFont.height - glyphSprite.getHeight()) >> 1));
                        glyphSprite.setAnimation(8);
                        GameCanvas.layoutWidget(glyphSprite, gfx, screenWidth + smallFont.stringWidth(GameCanvas.loadText(menuItems[0][1] + menuItems[0][3])) + glyphSprite.getWidth() >> 1,
                                screenHeight - footerHeight - (smallFont.height * 3 >> 1) + ((smallFont.height - glyphSprite.getHeight()) >> 1));
                    } else if (screenId == 5) {
                        smallFont.drawText(gfx, GameCanvas.loadText(44), (screenWidth - smallFont.stringWidth(GameCanvas.loadText(44))) >> 1, 0);
                    } else {
                        smallFont.drawText(gfx, GameCanvas.loadText(42), (screenWidth - smallFont.stringWidth(GameCanvas.loadText(42))) >> 1, 0);
                    }
                }
            } else {
                gfx.fillRect(null, 4228177);
            }
            drawFooter(gfx);
            // dice throw animation
            if (screenId == 39 && subState == 1) {
                if (stateTimer <= 500 && stateTimer + frameDelta > 500) {
                    animator.moveToSquare(Career.getCurrentPlayer().position, stateTimer);
                } else if (stateTimer >= 500) {
                    if (stateTimer < 1650) {
                        effectSprite.setAnimation(-1);
                        for (int die = 0; die <= 8; die += 8) {
                            effectSprite.setAnimation(6 + actorPositions[die] - 1);
                            effectSprite.draw(gfx, actorPositions[die + 6] - (effectSprite.getWidth() >> 1), actorPositions[die + 7] - (effectSprite.getHeight() >> 1));
                        }
                    } else if (stateTimer < 2000) {
                        for (int die = 0; die <= 8; die += 8) {
                            int elapsed = stateTimer - 1150 - 500;
                            int dieX = easeValue(actorPositions[die + 3], actorPositions[die + 6], 850 - elapsed, 850, 0);
                            int dieY = easeValue(actorPositions[die + 4], actorPositions[die + 7], 850 - elapsed, 850, 0);
                            effectSprite.setAnimation(6 + actorPositions[die] - 1);
                            effectSprite.draw(gfx, dieX - (effectSprite.getHeight() >> 1), dieY - (effectSprite.getHeight() >> 1));
                        }
                    } else if (stateTimer < 2500) {
                        for (int die = 0; die <= 8; die += 8) {
                            int elapsed = stateTimer - 1150 - 500;
                            effectSprite.setAnimation(13);
                            effectSprite.setTime(850 - elapsed);
                            int dieX = easeValue(actorPositions[die + 3], actorPositions[die + 6], 850 - elapsed, 850, 0);
                            int dieY = easeValue(actorPositions[die + 4], actorPositions[die + 7], 850 - elapsed, 850, 0);
                            int hopY;
                            if (elapsed - 350 > 250) {
                                hopY = dieY - easeValue(0, actorPositions[die + 5], 850 - elapsed, 250, 2);
                            } else {
                                hopY = dieY - easeValue(0, actorPositions[die + 5], elapsed - 350, 250, 1);
                            }
                            effectSprite.draw(gfx, dieX - (effectSprite.getWidth() >> 1), hopY - (effectSprite.getWidth() >> 1));
                            effectSprite.setAnimation(12);
                            effectSprite.setTime(850 - elapsed);
                            effectSprite.draw(gfx, dieX - (effectSprite.getHeight() >> 1), hopY - (effectSprite.getHeight() >> 1));
                        }
                    } else if (stateTimer < 3500) {
                        for (int die = 0; die <= 8; die += 8) {
                            int elapsed = stateTimer - 500 - 350 - 1150 - 500;
                            effectSprite.setAnimation(13);
                            effectSprite.setTime(500 - elapsed);
                            int dieX = easeValue(actorPositions[die + 1], actorPositions[die + 3], 1000 - elapsed, 1000, 2);
                            int dieY = easeValue(actorPositions[die + 2], actorPositions[die + 4], 1000 - elapsed, 1000, 1);
                            effectSprite.draw(gfx, dieX - (effectSprite.getHeight() >> 1), (screenHeight - effectSprite.getHeight()) >> 1);
                            effectSprite.setAnimation(12);
                            effectSprite.setTime(500 - elapsed);
                            effectSprite.draw(gfx, dieX - (effectSprite.getWidth() >> 1), dieY - (effectSprite.getWidth() >> 1));
                        }
                    }
                }
            }
            if (screenId == 39 && subState == 10 && stateTimer <= 750) {
                drawCardPanel(gfx, (screenWidth - 116) >> 1, easeValue(-64, screenHeight - 64 - footerHeight * 2, 750 - stateTimer, 750, 4), Career.getCardIndex() + Career.getCardDeck() * 16, 0);
            } else if (screenId == 39 && subState == 9 && stateTimer <= 750) {
                iconSprite.setAnimation(Career.getCardDeck() == 0 ? 0 : 2);
                iconSprite.setTime(750 - stateTimer);
                iconSprite.draw(gfx, (screenWidth - iconSprite.getWidth()) >> 1, easeValue((screenHeight - iconSprite.getHeight()) >> 1, -iconSprite.getHeight(), 750 - stateTimer, 750, 1));
            } else if (screenId == 39 && subState == 11) {
                drawCardPanel(gfx, easeValue(-116, (screenWidth - 116) >> 1, stateTimer, 500, 4), screenHeight - 64 - footerHeight * 2, Career.getCardIndex() + Career.getCardDeck() * 16, -1);
            } else if (screenId == 39 && subState == 12) {
                drawCardPanel(gfx, (screenWidth - 116) >> 1, screenHeight - 64 - footerHeight * 2, Career.getCardIndex() + Career.getCardDeck() * 16, -1);
            } else if (screenId == 22 || screenId == 43) {
                drawCardPanel(gfx, (screenWidth - 116) >> 1, screenHeight - 64 - footerHeight * 2, Career.getCardIndex() + Career.getCardDeck() * 16, stateTimer);
            }
            if (screenId == 39 && subState == 3) {
                int stepTime = animator.getPieceFrame(Career.getCurrentIndex(), 2);
                int start = animator.getPieceFrame(Career.getCurrentIndex(), 3);
                int end = start + stepTime * (actorPositions[1] - actorPositions[0]);
                int position;
                if (stateTimer > start && stateTimer < end) {
                    position = actorPositions[1] - (stateTimer - start) / stepTime;
                    position--;
                } else if (stateTimer > start) {
                    position = actorPositions[0];
                } else {
                    position = actorPositions[1];
                }
                if (position >= 40) {
                    position -= 40;
                }
                // the marker has just passed go
                if (actorPositions[2] == 0 && position < actorPositions[0]) {
                    actorPositions[2] = 1;
                    screenRenderer.animateMoneyTransfer(-1, Career.getCurrentIndex(), 750, 750, actorPositions[1] == 40 ? Career.getGoLandingBonus() : Career.getGoBonus());
                    if (Career.getCurrentPlayer().human) {
                        screenRenderer.spawnParticles(Utils.random(5) + 2, Utils.random(20) + 20, Utils.random(5) + 5);
                        playSoundEffect(5);
                    }
                }
            }
            if (hintText != null && (screenId == 16 || screenId == 39 && (subState == 2 || subState == 3 || subState == 4)) && slotRects[0].width < 2) {
                smallFont.drawText(gfx, hintText, (screenWidth - smallFont.stringWidth(hintText)) >> 1, headerRect.y);
            }
            if (screenId == 2) {
                effects.paint(gfx);
            }
            if (dialogOpen && !overlayActive) {
                this.dialog.paint(gfx);
            }
            if (screenId != 2 && !overlayActive) {
                effects.paint(gfx);
            }
            if (overlayPending && (overlayActive || screenId == 44 || screenId == 45)) {
                overlayMenu.paint(gfx);
            }
            if (screenId == 47) {
                smallFont.drawText(gfx, GameCanvas.loadText(447), (screenWidth - smallFont.stringWidth(GameCanvas.loadText(447))) >> 1, 0);
                screenRenderer.paintChoice(gfx);
            }
            if (GameCanvas.paused) {
                pauseOverlay.paint(gfx);
            }
            return;
        }
        GameCanvas.drawProgress(gfx, screenId == 40 ? loadingStep + 9 : loadingStep, screenId == 40 ? 22 : 4);
        if (GameCanvas.paused) {
            pauseOverlay.paint(gfx);
        }
    }

    public final int resolveLabelAction(int label, int action) {
        if (label == -1) {
            return -1;
        }
        if (label != 282 && label != 283 && label != 2) {
            if (label != 284 && label != 288 && label != 4) {
                if (label == 286) {
                    openPauseMenu();
                    return -1;
                }
                if (label == 287) {
                    closePauseMenu();
                    return -1;
                }
                if (label != 285 && label != 3) {
                    if (label == 289) {
                        selectedRow = 0;
                        return 14;
                    }
                    return action;
                }
                onDialogResult(18);
                return -1;
            }
            return 13;
        }
        return 14;
    }

    public final boolean keyPressed(int keyCode, int action) {
        if (GameCanvas.paused) {
            if (action == 14 || action == 1) {
                GameCanvas.paused = false;
                if (screenId != 3) {
                    playMusicTrack(lastMusic);
                }
            }
            return true;
        }
        if (action == 4) {
            upHeld++;
            if (upHeld == 1) {
                upHoldTimer = 1000;
            }
        } else if (action == 5) {
            downHeld++;
            if (downHeld == 1) {
                downHoldTimer = 1000;
            }
        }
        if (action == 13 && hasSecondaryLabel()) {
            if (leftLabel == 286) {
                action = 17;
            } else {
                action = 18;
            }
        }
        if (action == 13 && hasTertiaryLabel()) {
            if (leftLabel == 287) {
                action = 17;
            } else {
                action = 18;
            }
        }
        if (action == 17) {
            if ((action = resolveLabelAction(leftLabel, action)) == -1) {
                return true;
            }
        } else if (action == 18 && (action = resolveLabelAction(rightLabel, action)) == -1) {
            return true;
        }
        if (overlayPending && (overlayActive || screenId == 44 || screenId == 45)) {
            overlayMenu.keyPressed(keyCode, action);
            return true;
        }
        if (screenId == 1) {
            if ((action == 14 || action == 1) && stateTimer <= 0 && introStage == 2) {
                setScreen(2);
            }
            return true;
        }
        if (dialogOpen && !overlayActive) {
            dialog.keyPressed(keyCode, action);
            return true;
        }
        if (screenId == 2) {
            if (action != 4 && action != 5) {
                if (action == 2 || action == 3) {
                    return true;
                }
                if (action == 13) {
                    onDialogResult(18);
                    return true;
                }
            } else {
                subState = 3 + action;
                stateTimer = 250;
                tempText = overlayMenu.getSelectedText();
                progressSprite.setAnimation(1);
                progressSprite.setTime(0);
                action -= 2;
            }
            overlayMenu.keyPressed(keyCode, action);
            return true;
        }
        if (screenId == 42) {
            screenRenderer.handleMoreGamesKey(action);
            return true;
        }
        if (screenId != 70 && screenId != 4 && screenId != 5) {
            if (screenId == 23) {
                screenRenderer.handleTradeKey(action);
                return true;
            }
            if (screenId == 24) {
                screenRenderer.handleBoardKey(action);
                return true;
            }
            if (screenId == 25) {
                screenRenderer.handleManageKey(action);
                return true;
            }
            if (screenId == 28) {
                if (dialog.visible) {
                    dialog.keyPressed(keyCode, action);
                }
                return true;
            }
            if (screenId == 7) {
                screenRenderer.handleSetupKey(keyCode, action);
                return true;
            }
            if (screenId == 39) {
                if (action == 14 || action == 1) {
                    fastForward = true;
                }
            } else if (screenId == 3) {
                if (action != 13) {
                    screenRenderer.handleMenuKey(action);
                    return true;
                }
                GameCanvas.toggles[0] = menuItems[0][3] != 0;
                GameCanvas.toggles[3] = false;
                GameCanvas.toggles[5] = menuItems[3][3] != 0;
                GameCanvas.toggles[6] = menuItems[3][3] == 2;
                refreshMusic();
                if (overlayActive) {
                    leaveScreen(savedScreen);
                    openPauseMenu();
                    screenId = savedScreen;
                } else {
                    setScreen(2);
                }
            } else if (screenId == 47) {
                if (previousScreen == 3) {
                    if (action != 13) {
                        screenRenderer.handleChoiceKey(action);
                        return true;
                    }
                    setScreen(3);
                } else {
                    if (action != 13) {
                        screenRenderer.handleChoiceKey(action);
                        return true;
                    }
                    screenRenderer.handleSetupKey(keyCode, action);
                }
            } else if (screenId == 43) {
                if (action == 14 || action == 1) {
                    setScreen(22);
                }
            } else if (screenId == 22) {
                if (action == 2) {
                    menuPanel.scrollUp();
                } else if (action == 3) {
                    menuPanel.scrollDown();
                } else if (action == 14 || action == 1) {
                    onDialogResult(0);
                }
            } else if (screenId == 8 && (action == 14 || action == 13 || action == 1)) {
                if (overlayActive) {
                    leaveScreen(savedScreen);
                    openPauseMenu();
                    screenId = savedScreen;
                } else {
                    setScreen(2);
                }
            }
        } else if (action == 2) {
            menuList.scrollUp();
        } else if (action == 3) {
            menuList.scrollDown();
        } else if (action == 13) {
            if (overlayActive) {
                leaveScreen(savedScreen);
                openPauseMenu();
                screenId = savedScreen;
            } else {
                setScreen(2);
            }
        } else if (screenId == 4) {
            int previousValue = menuItems[0][3];
            screenRenderer.handleMenuKey(action);
            if (menuItems[0][3] != previousValue) {
                tempText = GameCanvas.loadText(53 + menuItems[0][3]);
                if (menuItems[0][3] == 2) {
                    this.labelTexts[0] = GameCanvas.loadText(63);
                    this.labelTexts[1] = GameCanvas.loadText(62);
                    this.labelTexts[2] = GameCanvas.loadText(66);
                    this.labelTexts[2] = new Text("");
                    tempText = tempText.format(this.labelTexts);
                } else if (menuItems[0][3] == 6) {
                    Text blank = new Text("");
                    this.labelTexts[2] = blank;
                    this.labelTexts[1] = blank;
                    this.labelTexts[0] = blank;
                    tempText = tempText.format(this.labelTexts);
                }
                menuList.setText(tempText);
            }
        }
        return true;
    }

    public final boolean keyReleased(int action) {
        if (action == 4) {
            upHeld--;
        } else if (action == 5) {
            downHeld--;
        }
        if (upHeld < 0) {
            upHeld = 0;
        }
        if (downHeld < 0) {
            downHeld = 0;
        }
        if (fastForward && action == 14 || action == 1) {
            fastForward = false;
        }
        return true;
    }

    public static void addYesNoOptions(Dialog target, int yesResult) {
        target.addOption(87, yesResult);
        target.addOption(88, 65);
    }

    public final void onDialogResult(int result) {
        if (overlayPending) {
            overlayPending = false;
            if (45 == screenId) {
                if (result == 64) {
                    setScreen(44);
                    return;
                }
                setScreen(3);
                return;
            }
            if (44 == screenId) {
                if (result < 0 || result >= GameCanvas.getLanguageCount()) {
                    if (previousScreen != 3 && previousScreen != 45) {
                        game.exitApp();
                        return;
                    }
                    setScreen(3);
                    return;
                }
                boolean changed = GameCanvas.setLanguage(result);
                GameCanvas.saveSettings();
                textEncoding = GameCanvas.loadText(5).getEncoding();
                computeSlotLayout();
                if (previousScreen != 3 && previousScreen != 45) {
                    setScreen(0);
                    return;
                }
                if (overlayActive && changed) {
                    closePauseMenu();
                    setScreen(2);
                } else {
                    setScreen(3);
                }
            } else {
                if (result != 22) {
                    if (result == 15) {
                        setScreen(3);
                        return;
                    }
                    if (result == 16) {
                        setScreen(4);
                        return;
                    }
                    if (result == 17) {
                        setScreen(5);
                        return;
                    }
                    if (result == 24) {
                        setScreen(8);
                        return;
                    }
                    if (result == 38) {
                        closePauseMenu();
                        setScreen(2);
                        return;
                    }
                    if (result == 23) {
                        this.overlayMenu.clear();
                        this.overlayMenu.addEntry(85, -1, 2);
                        this.overlayMenu.addLine(111);
                        this.overlayMenu.addLine(436);
                        addYesNoOptions(this.overlayMenu, 38);
                        this.overlayMenu.layout();
                        this.overlayMenu.setSelected(3);
                        overlayPending = true;
                        setLabels(284, 282);
                        return;
                    }
                    if (result == 65 || result == -2) {
                        openPauseMenu();
                        return;
                    }
                }
                closePauseMenu();
            }
            return;
        }
        dialogOpen = false;
        switch (screenId) {
            case 0:
                if (result == 64) {
                    GameCanvas.toggles[0] = true;
                } else if (result == 65) {
                    GameCanvas.toggles[0] = false;
                }
                refreshMusic();
                setScreen(1);
                return;
            case 2:
                subState = 6;
                stateTimer = 500;
                if (result == 14) {
                    addDialogLine(39);
                    addDialogLine(112);
                    addYesNoOptions(dialog, 39);
                    dialog.setSelected(2);
                    dialogOpen = true;
                    setLabels(284, 282);
                    return;
                }
                if (result == 39) {
                    setScreen(7);
                    return;
                }
                if (result == 13) {
                    setScreen(10);
                    return;
                }
                if (result == 70) {
                    setScreen(70);
                    return;
                }
                if (result == 15) {
                    setScreen(3);
                    return;
                }
                if (result == 128) {
                    setScreen(42);
                    return;
                }
                if (result == 16) {
                    setScreen(4);
                    return;
                }
                if (result == 17) {
                    setScreen(5);
                    return;
                }
                if (result == 18) {
                    dialog.clear();
                    addDialogLine(45);
                    addDialogLine(115);
                    addYesNoOptions(dialog, 26);
                    dialog.layout();
                    dialog.setSelected(2);
                    dialogOpen = true;
                    setLabels(284, 282);
                    return;
                }
                if (result == 26) {
                    GameCanvas.saveSettings();
                    game.exitApp();
                    return;
                }
                setScreen(2);
                return;
            case 3:
                if (result == 64) {
                    Career.resetStatistics();
                    GameCanvas.saveSettings();
                }
                screenRenderer.handleMenuKey(2);
                screenRenderer.handleMenuKey(3);
                return;
            case 7:
                if (setupPage == 2) {
                    setScreen(9);
                    return;
                }
                break;
            case 13:
                if (result == 20) {
                    Career.getCurrentPlayer().buyProperty(true);
                    setScreen(19);
                    return;
                }
                if (result == 28) {
                    if (Career.getCurrentPlayer().tryPay(Career.getCurrentPlayer().isInJail() ? 50 : 0, false) != -1) {
                        setScreen(33);
                        return;
                    }
                    addDialogLine(71);
                    addDialogLine(Career.getCurrentPlayer().isInJail() ? 241 : 240);
                    addDialogLine(8);
                    dialogOpen = true;
                    return;
                }
                if (result == 19) {
                    if (Career.getCurrentPlayer().canAfford(Career.getCurrentPlayer().position)) {
                        addDialogLine(271);
                        addDialogLine(243);
                        addDialogLine(293 + Career.getCurrentPlayer().position);
                        tempText2 = screenRenderer.formatMoney(Career.getPrice(Career.getCurrentPlayer().position), true);
                        tempText = GameCanvas.joinText(GameCanvas.loadText(234), tempText2);
                        tempText = tempText.append(GameCanvas.loadText(419));
                        addDialogString(tempText);
                        addYesNoOptions(dialog, 20);
                        dialog.setSelected(4);
                    } else {
                        addDialogLine(236);
                        addDialogLine(237);
                        tempText2 = screenRenderer.formatMoney(Career.getPrice(Career.getCurrentPlayer().position) - Career.getCurrentPlayer().money, true);
                        tempText = GameCanvas.joinText(GameCanvas.loadText(238), tempText2);
                        tempText = GameCanvas.joinText(tempText, GameCanvas.loadText(239));
                        addDialogString(tempText);
                        addDialogLine(8);
                    }
                    dialogOpen = true;
                    return;
                }
                if (result == 2) {
                    if (Career.getCurrentPlayer().money >= 50) {
                        addDialogLine(271);
                        tempText2 = screenRenderer.formatMoney(50, true);
                        tempText = GameCanvas.joinText(GameCanvas.loadText(117), tempText2);
                        tempText = tempText.append(GameCanvas.loadText(419));
                        addDialogString(tempText);
                        addYesNoOptions(dialog, 35);
                        dialog.setSelected(2);
                    } else {
                        addDialogLine(236);
                        addDialogLine(119);
                        addDialogLine(436);
                        addDialogLine(8);
                    }
                    dialogOpen = true;
                    return;
                }
                if (result == 3) {
                    addDialogLine(271);
                    addDialogLine(118);
                    addYesNoOptions(dialog, 36);
                    dialog.setSelected(2);
                    dialogOpen = true;
                    return;
                }
                if (result == 21) {
                    addDialogLine(271);
                    tempText = GameCanvas.joinText(GameCanvas.loadText(244), GameCanvas.loadText(293 + Career.getCurrentPlayer().position));
                    tempText = tempText.append(GameCanvas.loadText(419));
                    addDialogString(tempText);
                    addYesNoOptions(dialog, 71);
                    dialog.setSelected(2);
                    dialogOpen = true;
                    return;
                }
                if (result == 71) {
                    Career.getCurrentPlayer().buyProperty(false);
                    setScreen(28);
                    return;
                }
                if (result == 8) {
                    showSquareDialog = true;
                    setScreen(18);
                    return;
                }
                if (result != 0 && result != 37) {
                    if (result == 1) {
                        if (!Career.getCurrentPlayer().isInDebt() && (!Career.getCurrentPlayer().isInJail() || !Career.getCurrentPlayer().usedAllJailTries())) {
                            setScreen(37);
                            return;
                        }
                        addDialogLine(271);
                        tempText = GameCanvas.loadText(70).append(GameCanvas.loadText(419));
                        addDialogString(tempText);
                        addDialogLine(113);
                        addYesNoOptions(dialog, 25);
                        dialog.setSelected(3);
                        dialogOpen = true;
                        return;
                    }
                    if (result == 27) {
                        addDialogLine(271);
                        addDialogLine(114);
                        addYesNoOptions(dialog, 28);
                        dialog.setSelected(2);
                        dialogOpen = true;
                        return;
                    }
                    if (result == 25) {
                        if (Career.getCurrentPlayer().isInJail()) {
                            Career.getCurrentPlayer().leaveJail(true);
                        }
                        setScreen(37);
                        return;
                    }
                    if (result != 35 && result != 36) {
                        if (result == 4) {
                            tradeFromProperties = false;
                            computerOffer = false;
                            setScreen(23);
                            return;
                        }
                        if (result == 5) {
                            setScreen(24);
                            return;
                        }
                        setScreen(13);
                        return;
                    }
                    if (result == 35) {
                        Career.getCurrentPlayer().leaveJail(false);
                    } else {
                        Career.getCurrentPlayer().useJailCard();
                    }
                    if (Career.getCurrentPlayer().rolled) {
                        setScreen(15);
                        return;
                    }
                    setScreen(13);
                    return;
                }
                if (Career.getCurrentPlayer().isInJail() && result == 0 && !Career.getCurrentPlayer().usedAllJailTries()) {
                    addDialogLine(271);
                    addDialogLine(116);
                    addYesNoOptions(dialog, 37);
                    dialog.setSelected(2);
                    dialogOpen = true;
                    return;
                }
                setScreen(14);
                return;
            case 15:
                if (Career.getCurrentPlayer().isInJail()) {
                    if (Career.isDouble()) {
                        Career.getCurrentPlayer().leaveJailOnDouble();
                        setScreen(16);
                        return;
                    }
                    Career.getCurrentPlayer().stayInJail();
                    setScreen(13);
                    return;
                }
                setScreen(16);
                return;
            case 17:
                if (Career.getCurrentPlayer().position != 0) {
                    showSquareDialog = false;
                    setScreen(18);
                    return;
                }
            case 18:
                switch (Career.resolveLanding()) {
                    case 1:
                        if (Career.getCurrentPlayer().human) {
                            setScreen(13);
                            return;
                        }
                        setScreen(31);
                        return;
                    case 2:
                        setScreen(20);
                        return;
                    case 3:
                    case 4:
                        setScreen(43);
                        return;
                    case 6:
                        setScreen(37);
                        return;
                    case 7:
                    case 8:
                        setScreen(21);
                        return;
                    default:
                        setScreen(13);
                        return;
                }
            case 19:
            case 20:
            case 21:
                setScreen(13);
                return;
            case 22: {
                switch (Career.applyCard()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 11:
                        Career.endMove();
                        break;
                    case 6:
                    case 7:
                    case 8:
                        setScreen(16);
                        return;
                    case 9:
                        Career.endMove();
                        showSquareDialog = false;
                        setScreen(18);
                        return;
                    case 10:
                        Career.endMove();
                        setScreen(37);
                        return;
                    default:
                        break;
                }
                setScreen(13);
                return;
            }
            case 23:
                setLabels(284, 282);
                if (turnPhase == 3) {
                    Career.markTradeOffer();
                    secondOption = false;
                    offerChanged = false;
                    if (!Career.getPlayer(playerSlots[1]).human && !Career.hasTradeAccepted(1) && !computerOffer) {
                        offerChanged = true;
                        secondOption = true;
                    }
                    turnPhase = 2;
                    if (activeSide == 0) {
                        activeSide = 1;
                        focusIndex = 50;
                        return;
                    }
                    activeSide = 0;
                    if (secondOption) {
                        focusIndex = 0;
                        return;
                    }
                    focusIndex = 10;
                    return;
                }
                if (turnPhase == 6) {
                    if (result != 65 && result != -2) {
                        if (result == 30) {
                            if (!Career.getPlayer(playerSlots[1]).human) {
                                int decision = Career.getPlayer(playerSlots[1]).decideTrade();
                                if (decision == 8) {
                                    Career.setTradeAccepted(0, true);
                                    Career.setTradeAccepted(1, true);
                                    Career.executeTrade();
                                    addDialogLine(185);
                                    screenRenderer.drawTradeScreen();
                                    turnPhase = 4;
                                } else if (decision == 10) {
                                    Career.markTradeOffer();
                                    turnPhase = 3;
                                    activeSide = activeSide == 0 ? 1 : 0;
                                    addDialogLine(188);
                                } else {
                                    if (computerOffer) {
                                        Career.cancelTrade();
                                        turnPhase = 4;
                                    } else {
                                        turnPhase = 3;
                                        activeSide = activeSide == 0 ? 1 : 0;
                                    }
                                    addDialogLine(186);
                                }
                                addDialogLine(8);
                                dialogOpen = true;
                                setLabels(284, -1);
                                return;
                            }
                            turnPhase = 3;
                            if (activeSide == 0) {
                                screenRenderer.showPlayerTurnMessage(playerSlots[1]);
                            } else {
                                screenRenderer.showPlayerTurnMessage(playerSlots[0]);
                            }
                            dialogOpen = true;
                            return;
                        }
                        if (result == 31) {
                            Career.setTradeAccepted(0, true);
                            Career.setTradeAccepted(1, true);
                            Career.executeTrade();
                            addDialogLine(185);
                            addDialogLine(8);
                            setLabels(284, -1);
                            dialogOpen = true;
                            screenRenderer.drawTradeScreen();
                            turnPhase = 4;
                            return;
                        }
                        if (result != 32 && result != 33) {
                            break;
                        }
                        Career.cancelTrade();
                        addDialogLine(187);
                        addDialogLine(8);
                        setLabels(284, -1);
                        dialogOpen = true;
                        turnPhase = 4;
                        return;
                    }
                    turnPhase = 2;
                    return;
                }
                if (turnPhase == 4) {
                    turnPhase = 5;
                    return;
                }
                if (turnPhase == 5) {
                    setScreen(previousScreen);
                    return;
                }
                break;
            case 24: {
                if (result == 6) {
                    setScreen(25);
                    return;
                }
                if (result == 4) {
                    tradeFromProperties = true;
                    computerOffer = false;
                    setScreen(23);
                    return;
                }
                if (result == 8) {
                    addDialogLine(81);
                    screenRenderer.showSlotInfo(selectedItem, false);
                    addDialogLine(8);
                    dialog.layout();
                    dialog.center();
                    dialogOpen = true;
                    setLabels(284, -1);
                    playSoundEffect(10);
                    pendingAction = true;
                    return;
                }
                if (result == 7) {
                    if (Career.isMortgaged(selectedItem)) {
                        addDialogLine(221);
                        tempText2 = screenRenderer.formatMoney(Career.getUnmortgageCost(selectedItem), true);
                        tempText = GameCanvas.joinText(GameCanvas.loadText(227), GameCanvas.loadText(293 + selectedItem));
                        tempText = GameCanvas.joinText(tempText, GameCanvas.loadText(234));
                        tempText = GameCanvas.joinText(tempText, tempText2);
                        tempText = tempText.append(GameCanvas.loadText(419));
                        addDialogString(tempText);
                        addDialogLine(436);
                        addYesNoOptions(dialog, 29);
                        dialog.setSelected(3);
                    } else if (Career.getGroupHouseCount(Career.getGroup(selectedItem)) > 0) {
                        addDialogLine(224);
                        addDialogLine(293 + selectedItem);
                        addDialogLine(225);
                        addDialogLine(226);
                        addDialogLine(8);
                    } else {
                        addDialogLine(219);
                        tempText2 = screenRenderer.formatMoney(Career.getMortgageValue(selectedItem), true);
                        tempText = GameCanvas.joinText(GameCanvas.loadText(228), GameCanvas.loadText(293 + selectedItem));
                        tempText = GameCanvas.joinText(tempText, GameCanvas.loadText(234));
                        tempText = GameCanvas.joinText(tempText, tempText2);
                        tempText = tempText.append(GameCanvas.loadText(419));
                        addDialogString(tempText);
                        addDialogLine(436);
                        addYesNoOptions(dialog, 29);
                        dialog.setSelected(3);
                    }
                    pendingAction = true;
                    dialogOpen = true;
                    return;
                }
                if (result == 29) {
                    int titleId;
                    int messageId;
                    int amount;
                    if (Career.isMortgaged(selectedItem)) {
                        Career.getPlayer(focusedPlayer).unmortgage(selectedItem);
                        titleId = 221;
                        messageId = 222;
                        amount = Career.getUnmortgageCost(selectedItem);
                    } else {
                        Career.getPlayer(focusedPlayer).mortgage(selectedItem);
                        titleId = 219;
                        messageId = 220;
                        amount = Career.getMortgageValue(selectedItem);
                    }
                    addDialogLine(titleId);
                    addDialogLine(293 + selectedItem);
                    addDialogLine(messageId);
                    tempText = screenRenderer.formatMoneyTrimmed(amount, 256);
                    addDialogString(tempText);
                    addDialogLine(8);
                    pendingAction = true;
                    dialogOpen = true;
                    screenRenderer.drawBoard();
                    return;
                }
                if (result != 65 && result != -1 && (!pendingAction || result != -2)) {
                    break;
                }
                pendingAction = false;
                keyPressed(0, 14);
                setLabels(284, 282);
                return;
            }
            case 25:
                if (result == 64) {
                    Career.confirmBuild();
                    if (Career.getBuildCost() > 0) {
                        playSoundEffect(1);
                    }
                    screenRenderer.drawBoard();
                    setScreen(24);
                    keyPressed(0, 14);
                    return;
                }
                break;
            case 28:
                dialogAnswered = true;
                return;
            case 37:
                screenId = 39;
                subState = 13;
                setScreen(37);
                return;
            case 38:
                setScreen(2);
                break;
            default:
                break;
        }
    }

    public final void leaveScreen(int next) {
        switch (screenId) {
            case 2:
                dialog.setAlign(1);
                dialog.setPadding(0);
                effects.clear();
            case 1:
            case 4:
            case 5:
            case 7:
            case 8:
                logoImage = null;
                subtitleImage = null;
                mainBanner = null;
            case 42:
                menuList = null;
                break;
            case 70:
                menuList = null;
                break;
            default:
                break;
        }
        if (!overlayActive) {
            switch (screenId) {
                case 22:
                    return;
                case 23:
                    screenRenderer.layoutBoard(boardX, boardY, boardSize, boardSize, boardMargin);
                    setLabels(286, 282);
                    return;
                case 24:
                    if (next != 25 && next != 23) {
                        selectedItem = -1;
                    }
                    screenId = 39;
                    screenRenderer.drawBoard();
                    screenId = 24;
                    setLabels(286, 282);
                    return;
                case 25:
                    stateTimer = 1000;
                    return;
                case 39:
                    if (subState != 3 && subState != 1) {
                        break;
                    }
                    animator.snapToSquare(Career.getCurrentPlayer().position);
                    break;
                default:
                    break;
            }
        }
    }

    public final void clearHeldKeys() {
        downHoldTimer = 0;
        upHoldTimer = 0;
        downHeld = 0;
        upHeld = 0;
        fastForward = false;
    }

    private Text buildDiceText(Text buffer) {
        return new Text("").append(Career.getDie(0)).append(" + ").append(Career.getDie(1)).append(" = ").append(Career.getDiceTotal());
    }

    public final void setScreen(int next) {
        int oldScreen = this.screenId;
        int animationLevel = 0;
        if (GameCanvas.toggles[5]) {
            animationLevel++;
        }
        if (GameCanvas.toggles[6]) {
            animationLevel++;
        }
        leaveScreen(next);
        clearHeldKeys();
        if (!overlayActive) {
            int animated = 1;
            if (this.screenId == 35 && next == 12 && Career.getNextIndex() != Career.getCurrentIndex()) {
                this.nextScreen = next;
                stateTimer = 750;
                subState = 0;
                next = 39;
                if (Career.getNextPlayer().human) {
                    animator.moveToSquare(Career.getNextPlayer().position, 750);
                }
            } else if (this.screenId == 14) {
                this.nextScreen = next;
                stateTimer = 4000;
                subState = 1;
                effectSprite.setAnimation(12);
                int base = 0;
                int direction = 1;
                // random start and end positions of both dice
                for (int die = 0; die < 2; die++) {
                    actorPositions[base] = Career.getDie(die);
                    actorPositions[base + 1] = (effectSprite.getWidth() >> 2) * direction;
                    actorPositions[base + 2] = -(effectSprite.getHeight() >> die + 1);
                    actorPositions[base + 3] = halfWidth + Utils.random(effectSprite.getWidth() >> 1) - (effectSprite.getWidth() >> 3 - die);
                    actorPositions[base + 4] = (screenHeight - effectSprite.getHeight() * direction >> 1) + Utils.random(effectSprite.getHeight() / 3) - effectSprite.getHeight() / 6;
                    actorPositions[base + 5] = Utils.random(effectSprite.getHeight() >> 1);
                    actorPositions[base + 6] = actorPositions[base + 3] + Utils.random(effectSprite.getWidth()) - (effectSprite.getWidth() >> 1);
                    actorPositions[base + 7] = actorPositions[base + 4] + Utils.random(effectSprite.getHeight() / 3) - effectSprite.getHeight() / 6;
                    base += 8;
                    direction = -direction;
                }
                slideOut(500);
                animator.startMove(41, -104, 500);
                next = 39;
            } else if (this.screenId == 16 && !Career.getCurrentPlayer().isInJail()) {
                this.nextScreen = next;
                next = 39;
                subState = 3;
                actorPositions[0] = Career.getCurrentPlayer().previousPosition;
                actorPositions[1] = Career.getCurrentPlayer().position;
                actorPositions[2] = 1;
                if (Career.getCurrentPlayer().passedGo()) {
                    actorPositions[2] = 0;
                }
                if (actorPositions[0] > actorPositions[1]) {
                    actorPositions[1] += 40;
                }
                int steps = actorPositions[1] - actorPositions[0];
                stateTimer = animator.getPieceFrame(Career.getCurrentIndex(), 3) + animator.getPieceFrame(Career.getCurrentIndex(), 1) + animator.getPieceFrame(Career.getCurrentIndex(), 2) * steps;
            } else if (this.screenId == 39 && subState == 3) {
                this.nextScreen = next;
                slideIn(500);
                next = 39;
                subState = 4;
                stateTimer = 250;
            } else if (next == 16 && (this.screenId != 39 || subState != 2)) {
                this.nextScreen = next;
                next = 39;
                subState = 2;
                stateTimer = 250;
                slideOut(250);
                actorPositions[0] = Career.getCurrentPlayer().position;
            } else if (next == 43 && this.screenId != 39) {
                this.nextScreen = next;
                next = 39;
                subState = 9;
                stateTimer = 1250;
                animator.startMove(41, Career.getCardDeck() == 0 ? -172 : -36, 500);
                setupCardText(Career.getCardIndex() + Career.getCardDeck() * 16);
            } else if (this.screenId == 39 && subState == 9) {
                this.nextScreen = next;
                next = 39;
                subState = 10;
                stateTimer = 1500;
            } else if (this.screenId == 43) {
                this.nextScreen = next;
                next = 39;
                subState = 12;
                stateTimer = 500;
            } else if (this.screenId == 22) {
                this.nextScreen = next;
                next = 39;
                subState = 11;
                stateTimer = 500;
                if (Career.getCurrentPlayer().isInJail()) {
                    animator.moveToSquare(Career.getCurrentPlayer().previousPosition, 500);
                } else {
                    animator.moveToSquare(Career.getCurrentPlayer().position, 500);
                }
            } else if (next == 37 && Career.getCurrentPlayer().isInJail() && Career.getCurrentPlayer().jailTurns == 0 && (this.screenId != 39 || subState != 13)) {
                this.nextScreen = next;
                slideOut(250);
                next = 39;
                subState = 13;
                stateTimer = 6500;
                playSoundEffect(13);
            } else if (next == 36 && this.screenId != 39 && !pendingAuctionsStarted) {
                this.nextScreen = next;
                next = 39;
                subState = 14;
                slideOut(250);
                stateTimer = animator.getPieceFrame(Career.getCurrentIndex(), 1) + animator.getPieceFrame(Career.getCurrentIndex(), 5) + animator.getPieceFrame(Career.getCurrentIndex(), 6);
            } else {
                animated = 0;
            }
            if (animated != 0 && animationLevel == 1 && (subState == 5 || subState == 9 || subState == 3 || subState == 2 || subState == 4 || subState == 9) || animated != 0 && animationLevel == 0) {
                setLabels(286, -1);
                stateTimer = -1024;
                next = this.nextScreen;
                this.screenId = 39;
                if (subState == 13) {
                    dialog.clear();
                    addDialogLine(271);
                    addDialogLine(446);
                    addDialogLine(436);
                    addDialogLine(8);
                    dialog.layout();
                    dialogOpen = true;
                }
                if (subState == 3) {
                    animator.moveToSquare(Career.getCurrentPlayer().position, 250);
                }
            }
        }
        if (this.screenId != 41 && (next == 9 || next == 10)) {
            this.nextScreen = next;
            next = 41;
            playMusicTrack(-1);
        }
        if (next == 2) {
            releaseMemory();
        }
        previousScreen = this.screenId;
        this.screenId = next;
        switch (this.screenId) {
            case 0:
                addDialogLine(110);
                addYesNoOptions(dialog, 64);
                dialog.setSelected(1);
                dialogOpen = true;
                setLabels(-1, 282);
                return;
            case 1:
                stateTimer = 3000;
                if (introStage == 2) {
                    logoImage = Utils.loadImage(1024, false);
                    subtitleImage = Utils.loadImage(1027, false);
                    mainBanner = Utils.loadImage(771, false);
                    playMusicTrack(0);
                } else {
                    mainBanner = Utils.loadImage(768 + introStage, false);
                }
                setLabels(-1, -1);
                return;
            case 2:
                logoImage = Utils.loadImage(1024, false);
                subtitleImage = Utils.loadImage(1027, false);
                arrowImage = Utils.loadImage(1028, false);
                mainBanner = Utils.loadImage(771, false);
                overlayMenu.clear();
                overlayMenu.addEntry(85, -1, 2);
                if (Career.hasSavedGame()) {
                    overlayMenu.addOption(38, 13);
                    overlayMenu.addOption(39, 14);
                } else {
                    overlayMenu.addOption(39, 39);
                }
                overlayMenu.addOption(42, 70);
                overlayMenu.addOption(40, 15);
                if (screenRenderer.moreGamesMode != 0) {
                    overlayMenu.addOption(41, 128);
                }
                overlayMenu.addOption(43, 16);
                overlayMenu.addOption(44, 17);
                overlayMenu.addOption(45, 18);
                overlayMenu.setSelected(0);
                overlayMenu.layout();
                stateTimer = 500;
                subState = 6;
                progressSprite.setAnimation(1);
                dialogOpen = false;
                if (previousScreen == 42 && GameCanvas.toggles[0]) {
                    GameCanvas.setSoundEnabled(true);
                }
                playMusicTrack(0);
                System.out.println("SOUND_ID_MENU_MUSIC ");
                setLabels(285, 282);
                return;
            case 3: {
                screenRenderer.clearMenuItems();
                screenRenderer.setMenuItem(0, 150, 127, 2, GameCanvas.toggles[0] ? 1 : 0, false);
                int level = 0;
                if (GameCanvas.toggles[5]) {
                    level++;
                }
                if (GameCanvas.toggles[6]) {
                    level++;
                }
                screenRenderer.setMenuItem(3, 153, 154, 3, level, false);
                if (!overlayActive) {
                    screenRenderer.setMenuItem(4, -2, 158, 1, 0, false);
                }
                screenRenderer.setMenuItem(5, -2, 157, 1, 0, false);
                screenRenderer.setMenuItem(7, -2, 447, 1, 0, false);
                GameCanvas.setSoundEnabled(true);
                GameCanvas.stopSound();
                effects.clear();
                envImage1 = null;
                envImage3 = null;
                envImage4 = null;
                envImage5 = null;
                envImage6 = null;
                envImage2 = null;
                leftArrowImage = null;
                rightArrowImage = null;
                setLabels(284, -1);
                return;
            }
            case 4:
            case 5: {
                listRect.set(5, 5 + smallFont.height, screenWidth - 5 - 5, screenHeight - footerHeight - 5 - 5 - (this.screenId == 4 ? smallFont.height * 2 : smallFont.height));
                Text content;
                if (this.screenId == 4) {
                    content = GameCanvas.loadText(53);
                } else {
                    content = GameCanvas.loadText(67).append(GameCanvas.midlet.getAppProperty("MIDlet-Version"));
                }
                menuList = null;
                menuList = new ListMenu(this);
                menuList.setupWithShadow(bodyFont, content, listRect, buttonSprite3, buttonSprite4, 0, 0, titleFont);
                listRect.copy(menuList.bounds);
                if (this.screenId == 4) {
                    screenRenderer.clearMenuItems();
                    screenRenderer.addMenuItem(-2, 46, 7, 0, false);
                }
                effects.clear();
                setLabels(284, -1);
                return;
            }
            case 7:
                envImage1 = null;
                envImage3 = null;
                envImage4 = null;
                envImage5 = null;
                envImage6 = null;
                envImage2 = null;
                leftArrowImage = null;
                rightArrowImage = null;
                setupPage = -1;
                screenRenderer.showSetupPage(0);
                return;
            case 8:
                setupPage = -1;
                screenRenderer.showSetupPage(1);
                selectedRow = -1;
                menuItems[8][0] = -2;
                menuItems[8][1] = 8;
                menuItems[8][3] = 0;
                menuItems[9][0] = -1;
                menuItems[10][0] = -1;
                setLabels(284, -1);
                return;
            case 9:
            case 10: {
                if (this.screenId == 9) {
                    Career.newGame();
                } else {
                    Career.continueGame();
                }
                phoneHolder = -1;
                int index = Career.getCurrentIndex();
                if (index < 0) {
                    index = 0;
                }
                // first human player still in the game, starting with the current one
                for (int i = 0; i < Career.getPlayerCount(); i++) {
                    if (Career.getPlayer(index).human && !Career.getPlayer(index).bankrupt) {
                        phoneHolder = index;
                        break;
                    }
                    index = (index + 1) % Career.getPlayerCount();
                }
                overlayPending = false;
                overlayActive = false;
                computerOffer = false;
                tradeFromProperties = false;
                logoImage = null;
                subtitleImage = null;
                mainBanner = null;
                for (int i = 0; i < Career.getPlayerCount(); i++) {
                    displayedValues[i] = Career.getPlayer(i).money;
                    valueLabels[i] = screenRenderer.formatMoney(displayedValues[i], false);
                }
                if (Career.getCurrentIndex() < 0) {
                    animator.snapToSquare(0);
                } else {
                    animator.snapToSquare(Career.getCurrentPlayer().position);
                }
                animator.createPieceSprites();
                dialog.setColors(7153005, 5160309);
                dialog.highlightColor = 16711935;
                screenRenderer.layoutBoard(boardX, boardY, boardSize, boardSize, boardMargin);
                computeSlotLayout();
                pendingPlayer = -1;
                computeSlotSpacing();
                if (this.screenId == 9) {
                    Career.startTurn();
                    GameCanvas.saveGame();
                    pendingAuctionsStarted = false;
                }
                playMusicTrack(-1);
                setLabels(286, 282);
                return;
            }
            case 11:
                if (Career.getCurrentPlayer().human) {
                    phoneHolder = Career.getCurrentIndex();
                    return;
                }
                break;
            case 12: {
                Career.startTurn();
                if (Career.getCurrentPlayer().human) {
                    phoneHolder = Career.getCurrentIndex();
                }
                GameCanvas.saveGame();
                pendingAuctionsStarted = false;
                return;
            }
            case 13: {
                if (!Career.getCurrentPlayer().human) {
                    setScreen(31);
                    return;
                }
                GameCanvas.saveGame();
                screenRenderer.showTurnMenu();
                dialogOpen = true;
                slideIn(500);
                setLabels(286, 282);
                return;
            }
            case 14: {
                Career.rollDice(true);
                hintText = buildDiceText(hintText);
                return;
            }
            case 15:
                if (stateTimer <= -1024) {
                    tempText = buildDiceText(tempText);
                    addDialogLine(171);
                    addDialogLine(277);
                    addDialogString(tempText);
                    if (Career.isDouble()) {
                        addDialogLine(172);
                    }
                    addDialogLine(8);
                    dialogOpen = true;
                    if (Career.isDouble()) {
                        playSoundEffect(12);
                        return;
                    }
                    break;
                }
                onDialogResult(0);
                return;
            case 16: {
                boolean wasJailed = Career.getCurrentPlayer().isInJail();
                if (!Career.hasMove()) {
                    hintText = GameCanvas.loadText(436);
                    Career.endMove();
                } else {
                    Career.applyMove();
                    if (Career.getCurrentPlayer().isInJail() && !wasJailed) {
                        hintText = GameCanvas.loadText(436);
                        setScreen(37);
                        return;
                    }
                }
                animator.snapToSquare(Career.getCurrentPlayer().previousPosition);
                return;
            }
            case 17:
                if (Career.getCurrentPlayer().passedGo()) {
                    tempText = GameCanvas.loadText(293);
                    tempText = tempText.append(GameCanvas.loadText(420));
                    addDialogOptionText(tempText, -1, 16);
                    dialog.setBannerColors(11468544, 4889149);
                    tempText = GameCanvas.joinText(getPlayerName(), Career.getCurrentPlayer().position == 0 ? GameCanvas.loadText(291) : GameCanvas.loadText(292));
                    addDialogString(tempText);
                    tempText2 = screenRenderer.formatMoney(Career.getGoReward(), true);
                    tempText = GameCanvas.joinText(GameCanvas.loadText(175), tempText2);
                    addDialogString(tempText);
                    addDialogLine(436);
                    addDialogLine(8);
                    dialog.layout();
                    if (actorPositions[2] == 0 && Career.getCurrentPlayer().human && (Career.getCurrentPlayer().position == 0 ? Career.getGoLandingBonus() > 0 : Career.getGoBonus() > 0)) {
                        screenRenderer.animateMoneyTransfer(-1, Career.getCurrentIndex(), 750, 750, actorPositions[1] == 40 ? Career.getGoLandingBonus() : Career.getGoBonus());
                        if (Career.getCurrentPlayer().human) {
                            screenRenderer.spawnParticles(Utils.random(5) + 2, Utils.random(20) + 20, Utils.random(5) + 5);
                            playSoundEffect(5);
                        }
                        dialogOpen = true;
                        return;
                    }
                    onDialogResult(0);
                    return;
                }
                break;
            case 18: {
                int skipDialog = 0;
                switch (Career.getGroup(Career.getCurrentPlayer().position)) {
                    case -8:
                    case -7:
                    case -5:
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                        skipDialog = 1;
                        break;
                    case -6:
                        if (Career.getSquarePayout() != 0) {
                            addDialogOption(293 + Career.getCurrentPlayer().position, -1, 16);
                            dialog.setBannerColors(11468544, 4889149);
                            tempText = GameCanvas.joinText(getPlayerName(), GameCanvas.loadText(290));
                            addDialogString(tempText);
                            addDialogLine(293 + Career.getCurrentPlayer().position);
                            tempText2 = screenRenderer.formatMoney(Career.getSquarePayout(), true);
                            tempText = GameCanvas.loadText(175);
                            tempText = GameCanvas.joinText(tempText, tempText2);
                            addDialogString(tempText);
                            addDialogLine(436);
                            addDialogLine(8);
                            showSquareDialog = true;
                            break;
                        }
                        skipDialog = 1;
                        break;
                    default:
                        if (Career.getCurrentPlayer().human && Career.getGroup(Career.getCurrentPlayer().position) > 0 && Career.getOwner(Career.getCurrentPlayer().position) != Career.getCurrentIndex()) {
                            if (Career.getOwner(Career.getCurrentPlayer().position) >= 0) {
                                skipDialog = 1;
                            } else {
                                addDialogOption(176, -1, 16);
                                dialog.setBannerColors(11468544, 4889149);
                                screenRenderer.showSlotInfo(Career.getCurrentPlayer().position, false);
                                setLabels(284, -1);
                            }
                            addDialogLine(8);
                            break;
                        }
                        skipDialog = 1;
                        break;
                }
                dialog.layout();
                dialog.center();
                if (skipDialog == 0 && showSquareDialog) {
                    dialogOpen = true;
                    playSoundEffect(10);
                    return;
                }
                dialog.clear();
                onDialogResult(0);
                return;
            }
            case 19:
                addDialogLine(271);
                tempText = GameCanvas.joinText(GameCanvas.loadText(257 + Career.getCurrentPlayer().token), GameCanvas.loadText(235));
                addDialogString(tempText);
                addDialogLine(293 + Career.getCurrentPlayer().position);
                tempText2 = screenRenderer.formatMoney(Career.getPrice(Career.getCurrentPlayer().position), true);
                tempText = GameCanvas.joinText(GameCanvas.loadText(234), tempText2);
                addDialogString(tempText);
                addDialogLine(436);
                addDialogLine(8);
                dialog.layout();
                if (Career.getCurrentPlayer().human) {
                    onDialogResult(0);
                    return;
                }
                dialogOpen = true;
                return;
            case 20:
                if (Career.isMortgaged(Career.getCurrentPlayer().position)) {
                    tempText = GameCanvas.loadText(179);
                    tempText2 = GameCanvas.loadText(180);
                } else {
                    tempText2 = screenRenderer.formatMoneyTrimmed(Career.getRentDue(Career.getCurrentPlayer().position), 256);
                    labelTexts[0] = getPlayerName();
                    labelTexts[1] = tempText2;
                    tempText = GameCanvas.loadText(177).format(labelTexts);
                    tempText2 = GameCanvas.loadText(178);
                    tempText2 = tempText2.append(GameCanvas.loadText(257 + Career.getPlayer(Career.getOwner(Career.getCurrentPlayer().position)).token));
                }
                addDialogOption(400, -1, 16);
                addDialogLine(271);
                if (Career.getCurrentPlayer().position == 12 || Career.getCurrentPlayer().position == 28) {
                    addDialogLine(277);
                }
                addDialogString(tempText);
                addDialogString(tempText2);
                addDialogLine(273 + Career.getOwner(Career.getCurrentPlayer().position));
                addDialogLine(8);
                dialog.setBannerColors(15694848, 10110013);
                dialogOpen = true;
                return;
            case 21: {
                int titleId;
                int amount;
                int messageId;
                if (Career.getCurrentPlayer().position == 4) {
                    titleId = 429;
                    amount = Career.getCurrentPlayer().getIncomeTax();
                    messageId = 430;
                } else {
                    titleId = 431;
                    amount = Career.getLuxuryTax();
                    messageId = 432;
                }
                addDialogOption(titleId, -1, 16);
                tempText2 = screenRenderer.formatMoney(amount, true);
                labelTexts[0] = getPlayerName();
                labelTexts[1] = tempText2;
                tempText = GameCanvas.loadText(177).format(labelTexts);
                addDialogString(tempText);
                addDialogLine(messageId);
                addDialogLine(436);
                addDialogLine(8);
                dialog.setBannerColors(15694848, 10110013);
                dialogOpen = true;
                return;
            }
            case 22:
                dialog.clear();
                dialog.layout();
                setLabels(286, 283);
                stateTimer = 0;
                return;
            case 23: {
                int first = Career.getCurrentIndex();
                if (tradeFromProperties) {
                    first = focusedPlayer;
                }
                playerSlots[0] = first;
                playerSlots[1] = (first + 1) % Career.getPlayerCount();
                while (Career.getPlayer(playerSlots[1]).bankrupt && playerSlots[1] != first) {
                    playerSlots[1] = (playerSlots[1] + 1) % Career.getPlayerCount();
                }
                focusIndex = 30;
                turnPhase = 0;
                activeSide = 0;
                offerChanged = true;
                secondOption = true;
                if (computerOffer) {
                    activeSide = 1;
                    playerSlots[0] = Career.getTradePlayer(0);
                    playerSlots[1] = Career.getTradePlayer(1);
                    turnPhase = 3;
                    secondOption = false;
                    int other = activeSide == 0 ? 1 : 0;
                    screenRenderer.showPlayerTurnMessage(playerSlots[other]);
                    dialog.layout();
                    if (playerSlots[other] != phoneHolder) {
                        dialogOpen = true;
                    } else {
                        onDialogResult(0);
                    }
                } else {
                    Career.startTrade(playerSlots[0], playerSlots[1]);
                    if (Career.getActiveCount() == 2) {
                        turnPhase = 1;
                    }
                    addDialogOption(436, -1, 2);
                    addDialogLine(189);
                    addDialogLine(8);
                    dialog.layout();
                }
                screenRenderer.layoutTradeScreen();
                setLabels(284, 282);
                return;
            }
            case 24:
                if (pendingPlayer != -1) {
                    focusedPlayer = pendingPlayer;
                } else {
                    focusedPlayer = Career.getCurrentIndex();
                }
                if (selectedItem < 0 || selectedItem >= 40 || Career.getOwner(selectedItem) != Career.getCurrentIndex() && oldScreen != 23) {
                    selectedItem = 1;
                    screenRenderer.handleBoardKey(5);
                    animator.snapToSquare(selectedItem);
                }
                screenRenderer.drawBoard();
                slideIn(500);
                if (Career.getGroup(selectedItem) >= 0) {
                    setLabels(284, 282);
                    return;
                }
                setLabels(284, -1);
                return;
            case 25:
                Career.startBuilding(focusedPlayer);
                setLabels(284, 283);
                return;
            case 28: {
                if (Career.getAuctionMode() == 0) {
                    setScreen(13);
                    return;
                }
                pendingPlayer = Career.getCurrentIndex();
                lastBidder = -1;
                auctionStep = 0;
                addDialogLine(200);
                tempText = GameCanvas.joinText(GameCanvas.loadText(257 + Career.getCurrentPlayer().token), GameCanvas.loadText(199));
                addDialogString(tempText);
                addDialogLine(293 + Career.getCurrentPlayer().position);
                addDialogLine(436);
                addDialogLine(198);
                addDialogLine(8);
                dialog.layout();
                dialogOpen = true;
                auctionPhoneHolder = -1;
                // nearest human player going backwards from the current one
                for (int i = 0; i < Career.getPlayerCount(); i++) {
                    int index = Career.getCurrentIndex() - i;
                    if (index < 0) {
                        index += Career.getPlayerCount();
                    }
                    if (Career.getPlayer(index).human) {
                        auctionPhoneHolder = index;
                        break;
                    }
                }
                Career.startAuction(Career.getCurrentPlayer().position);
                startAuctionDisplay();
                return;
            }
            case 29:
                auctionStep = 4;
                this.screenId = 28;
                startAuctionDisplay();
                return;
            case 30: {
                pendingPlayer = Career.getCurrentIndex();
                lastBidder = -1;
                auctionStep = 0;
                pendingAuctionsStarted = true;
                screenRenderer.drawBoard();
                auctionPhoneHolder = -1;
                for (int i = 0; i < Career.getPlayerCount(); i++) {
                    int index = Career.getCurrentIndex() - i;
                    if (index < 0) {
                        index += Career.getPlayerCount();
                    }
                    if (Career.getPlayer(index).human) {
                        auctionPhoneHolder = index;
                        break;
                    }
                }
                Career.startAuction(Career.getPendingAuction(0));
                this.screenId = 28;
                startAuctionDisplay();
                return;
            }
            case 31:
                if (Career.getCurrentPlayer().human) {
                    setScreen(13);
                    return;
                }
                break;
            case 32:
            case 33: {
                slideIn(500);
                int messageId;
                if (this.screenId == 32) {
                    messageId = 247;
                } else {
                    messageId = 248;
                }
                int size = boardSize - boardMargin * 2;
                dialog.setBounds(0, 0, size, size);
                addDialogLine(271);
                addDialogLine(messageId);
                dialog.layout();
                dialog.center();
                screenRenderer.drawBoard();
                dialogOpen = true;
                return;
            }
            case 34:
                slideIn(500);
                tempText2 = screenRenderer.formatMoney(Career.getTradeBalance() > 0 ? Career.getTradeBalance() : -Career.getTradeBalance(), true);
                dialog.setBounds(0, 0, boardSize - boardMargin * 2, boardSize - boardMargin * 2);
                addDialogLine(273 + Career.getTradePlayer(0));
                tempText = new Text(Career.getTradeBalance() > 0 ? "-" : "+");
                tempText = tempText.append(tempText2);
                if (Career.getTradeBalance() != 0) {
                    addDialogString(tempText);
                }
                addDialogLine(249);
                addDialogLine(273 + Career.getTradePlayer(1));
                tempText = new Text(Career.getTradeBalance() > 0 ? "+" : "-");
                tempText = tempText.append(tempText2);
                if (Career.getTradeBalance() != 0) {
                    addDialogString(tempText);
                }
                dialog.layout();
                dialog.center();
                screenRenderer.drawBoard();
                dialogOpen = true;
                return;
            case 35:
                if (Career.getNextIndex() != Career.getCurrentIndex() && Career.getNextPlayer().human && Career.getNextIndex() != phoneHolder) {
                    screenRenderer.showPlayerTurnMessage(Career.getNextIndex());
                    dialogOpen = true;
                    setLabels(286, 283);
                    return;
                }
                break;
            case 36:
                if (!pendingAuctionsStarted) {
                    Career.getCurrentPlayer().goBankrupt();
                    addDialogLine(245);
                    addDialogLine(271);
                    addDialogLine(246);
                    addDialogLine(436);
                    addDialogLine(8);
                    dialog.layout();
                    dialogOpen = true;
                    playSoundEffect(2);
                }
                screenRenderer.drawBoard();
                return;
            case 37:
                if (dialogOpen) {
                    return;
                }
                if (Career.getPendingAuction(0) != -1) {
                    setScreen(30);
                    return;
                }
                if (Career.getCurrentPlayer().human) {
                    phoneHolder = Career.getCurrentIndex();
                }
                slideIn(500);
                return;
            case 38: {
                Career.finishGame();
                GameCanvas.saveGame();
                GameCanvas.saveSettings();
                addDialogLine(68);
                addDialogLine(271);
                addDialogLine(69);
                addDialogLine(436);
                addDialogLine(8);
                dialog.layout();
                dialogOpen = true;
                if (Career.getCurrentPlayer().human) {
                    playSoundEffect(3);
                    return;
                }
                playSoundEffect(4);
                break;
            }
            case 39:
                setLabels(286, -1);
                return;
            case 40:
                loadingStep = 1;
                setLabels(-1, -1);
                return;
            case 41:
                loadingStep = 0;
                setLabels(-1, -1);
                return;
            case 42:
                GameCanvas.setSoundEnabled(false);
                screenRenderer.productIndex = 0;
                screenRenderer.moreGamesState = 0;
                screenRenderer.selectedButton = screenRenderer.staticMode ? 1 : 0;
                screenRenderer.updateSelectedButton();
                listRect.set(5, 9 + bodyFont.height, screenWidth - 5 - 5, screenHeight - footerHeight);
                menuList = null;
                menuList = new ListMenu(this);
                menuList.setup(titleFont, GameCanvas.loadText(35), listRect, null, null, 0);
                return;
            case 43:
                setLabels(286, 283);
                stateTimer = 0;
                return;
            case 44: {
                overlayMenu.addTextLine(LanguageTable.loadEntry(LanguageTable.currentLanguage(), 1, null));
                int languages = GameCanvas.getLanguageCount();
                for (int i = 0; i < languages; i++) {
                    overlayMenu.addTextEntry(GameCanvas.getLanguageText(i), i, 1);
                }
                overlayMenu.setSelected(LanguageTable.currentLanguage() + 1);
                overlayPending = true;
                if (previousScreen != 3 && previousScreen != 45) {
                    setLabels(3, 2);
                    return;
                }
                setLabels(4, 2);
                return;
            }
            case 45:
                overlayMenu.clear();
                overlayMenu.addLine(10);
                overlayMenu.addLine(11);
                addYesNoOptions(overlayMenu, 64);
                overlayMenu.layout();
                overlayMenu.setSelected(2);
                overlayPending = true;
                setLabels(284, 282);
                return;
            case 47:
                try {
                    envImage1 = Image.createImage("/env1.png");
                    envImage3 = Image.createImage("/env3.png");
                    envImage4 = Image.createImage("/env4.png");
                    envImage5 = Image.createImage("/env5.png");
                    envImage6 = Image.createImage("/env6.png");
                    envImage2 = Image.createImage("/env2.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                leftArrowImage = Utils.loadImage(1551, false);
                rightArrowImage = Utils.loadImage(1552, false);
                setLabels(284, 282);
                return;
            case 70: {
                int textId = 162;
                int statistic = -3;
                tempText = GameCanvas.loadText(162);
                tempText = tempText.append("|-- ");
                tempText = tempText.append(Career.getStatistic(-3));
                textId++;
                statistic++;
                for (; statistic <= 5; statistic++) {
                    tempText = tempText.append("|");
                    tempText = tempText.append(GameCanvas.loadText(textId));
                    tempText = tempText.append("|-- ");
                    tempText = tempText.append(Career.getStatistic(statistic));
                    textId++;
                }
                listRect.set(5, 5 + smallFont.height, screenWidth - 5 - 5, screenHeight - footerHeight - 5 - 5 - smallFont.height);
                menuList = null;
                menuList = new ListMenu(this);
                menuList.setupWithShadow(bodyFont, tempText, listRect, buttonSprite3, buttonSprite4, 0, 0, titleFont);
                listRect.copy(menuList.bounds);
                effects.clear();
                setLabels(284, -1);
                return;
            }
            default:
                break;
        }
    }

    /*************************************************************************************************
     * Dialog helpers
     *************************************************************************************************/

    public final void addDialogLine(int textId) {
        dialog.addLine(textId);
    }

    private void addDialogString(Text text) {
        dialog.addTextLine(text);
    }

    private void addDialogOption(int textId, int resultId, int flags) {
        dialog.addEntry(textId, resultId, flags);
    }

    private void addDialogOptionText(Text text, int resultId, int flags) {
        dialog.addTextEntry(text, resultId, flags);
    }

    public final void handleTransaction(int from, int to, int amount, int type) {
        if (type == 5) {
            return;
        }
        if (amount == 0) {
            return;
        }
        screenRenderer.animateMoneyTransfer(from, to, 750, 750, amount);
        if (type != 6 && type != 4 && type != 8 && type != 7) {
            if (type == 10 || type == 1 || type == 2) {
                playSoundEffect(16);
                return;
            }
            if (type == 3) {
                playSoundEffect(15);
            }
        } else {
            if (from == Career.getCurrentIndex()) {
                playSoundEffect(18);
                return;
            }
            if (to == Career.getCurrentIndex()) {
                playSoundEffect(17);
                return;
            }
        }
    }

    public final Text getPlayerName() {
        int textId;
        if (Career.getCurrentPlayer().human) {
            textId = 270;
        } else {
            textId = 257 + Career.getCurrentPlayer().token;
        }
        return GameCanvas.loadText(textId);
    }

    public final int getScreenWidth() { return GameCanvas.getCanvasWidth(); }

    public final int getScreenHeight() { return GameCanvas.getCanvasHeight(); }

    public final void resetInputState() {
        clearHeldKeys();
        GameCanvas.clearKeyQueue();
        fastForward = false;
        // GameCanvas calls this when the phone hides the game; the overlay stays until fire.
        if (pauseOverlay != null) {
            pauseOverlay.clear();
            pauseOverlay.addLine(8);
            pauseOverlay.center();
            GameCanvas.paused = true;
            GameCanvas.stopSound();
        }
    }

    public final void clearInputState() {
        clearHeldKeys();
        GameCanvas.clearKeyQueue();
        fastForward = false;
    }

    private void computeSlotLayout() {
        int widest = 0;
        for (int id = 424; id <= 427; id++) {
            if (bodyFont != null && GameCanvas.loadText(id).length > 1 && bodyFont.stringWidth(GameCanvas.loadText(id)) > widest) {
                widest = bodyFont.stringWidth(GameCanvas.loadText(id));
            }
        }
        openSlotWidth = 58 + widest;
        closedSlotWidth = 21;
        int total = closedSlotWidth * (Career.getPlayerCount() - 1) + openSlotWidth;
        if (total >= screenWidth - 3) {
            closedSlotWidth -= 1 + (total - screenWidth + 3) / (Career.getPlayerCount() - 1);
        }
        if (glyphSprite != null) {
            glyphSprite.setAnimation(19);
            if (closedSlotWidth < glyphSprite.getWidth() >> 1) {
                closedSlotShowsToken = false;
                return;
            }
            closedSlotShowsToken = true;
            return;
        }
        closedSlotShowsToken = true;
    }

    private void slideIn(int duration) {
        if (slideLength > 0 && slideEnd > slideStart) {
            return;
        }
        slideStart = slotRects[0].width;
        slideEnd = boardMargin;
        this.slideRemaining = duration;
        slideLength = duration;
    }

    private void slideOut(int duration) {
        if (slideLength > 0 && slideEnd < slideStart) {
            return;
        }
        slideStart = slotRects[0].width;
        slideEnd = 0;
        this.slideRemaining = duration;
        slideLength = duration;
    }

    private void startAuctionDisplay() {
        tempText2 = screenRenderer.formatMoney(Career.getPrice(Career.getAuctionSquare()), true);
        scrollText.setLength(0);
        appendText(293 + Career.getAuctionSquare(), 440);
        appendLabel(tempText2, 437);
        initScroll(0);
    }

    private Text getLabel(int id) {
        return GameCanvas.loadTextInto(id, labelBuffer);
    }
}
