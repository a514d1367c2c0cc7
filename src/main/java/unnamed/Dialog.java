package unnamed;

import java.util.Vector;

/**
 * A box of entries: message boxes, yes/no questions, menus, the title-deed card and the bid entry
 * of an auction. Each entry has a text, a result id and flags. Up and down move the highlight
 * over the options (entries with flag 1), fire reports the highlighted option's id (-1 when the
 * box has none) to GameScreen.onDialogResult, and back reports -2.
 *
 * Building ends with layout, with the first paint or with a reported result; the next entry
 * added after that starts a new list.
 */
public class Dialog {
    private static final int OPTION = 1;
    private static final int TITLE = 2;
    private static final int BANNER = 16;
    private static final int CARD = 32;
    private static final int CARD_TITLE = 64;
    private static final int CARD_END = 128;
    private static final int INDENT = 256;
    private static final int AMOUNT = 512;
    /** The transparency key: a highlightColor of this value draws no outline. */
    private static final int NO_COLOR = 0xFF00FF;
    private static final int WHITE = 0xFFFFFF;

    /** Index of the highlighted entry; a plain line here stands for the next option after it. */
    public int selected;
    /** True from layout until a result is reported. */
    public boolean visible;
    /** Outline of the highlighted option. */
    public int highlightColor;
    /** Band colour of the card title (flag 64). */
    public int titleColor;
    private GameScreen screen;
    private Font dark;
    private Font light;
    private Vector texts = new Vector();
    private Vector fullTexts = new Vector();
    private Vector lines = new Vector();
    private int[] ids = new int[8];
    private int[] flags = new int[8];
    private int[] tops = new int[8];
    private int[] heights = new int[8];
    private boolean closed;
    private boolean dirty = true;
    private int align;
    private int padding;
    private int fillColor;
    private int frameColor;
    private int bannerFill;
    private int bannerFrame;
    private boolean centred;
    /** A fixed size (and a place, when not centred) from setBounds; width 0 when none. */
    private Rect bounds = new Rect();
    private Rect box = new Rect();
    private Rect row = new Rect();
    private int contentHeight;
    private int scroll;
    private int result = -1;
    private int time;

    public Dialog(GameCanvas game, GameScreen screen, Career model) {
        this.screen = screen;
    }

    public void initialize() {
        dark = GameCanvas.getFont(0);
        light = GameCanvas.getFont(1);
        setColors(0x1E3264, 0xD8D8D8);
        highlightColor = NO_COLOR;
        clear();
    }

    /**
     * Empties the box and forgets its size, place, banner and card colours; the box colours stay.
     */
    public void clear() {
        empty();
        visible = false;
        dirty = true;
        resetLook();
    }

    private void empty() {
        texts.removeAllElements();
        fullTexts.removeAllElements();
        lines.removeAllElements();
        selected = 0;
        scroll = 0;
        closed = false;
    }

    private void resetLook() {
        centred = false;
        bounds.set(0, 0, 0, 0);
        titleColor = WHITE;
        bannerFill = frameColor;
        bannerFrame = fillColor;
        dirty = true;
    }

    /**
     * Adds a plain line. Text 271 stands for the current player's name.
     */
    public void addLine(int textId) {
        addTextEntry(textOf(textId), -1, 0);
    }

    public void addTextLine(Text text) {
        addTextEntry(text, -1, 0);
    }

    public void addOption(int textId, int resultId) {
        addEntry(textId, resultId, OPTION);
    }

    public void addEntry(int textId, int resultId, int flags) {
        addTextEntry(textOf(textId), resultId, flags);
    }

    /**
     * Adds an entry: flags 1 option, 2 title, 16 banner in the setBannerColors colours, 32 card
     * line, 64 card title in titleColor, 128 last card line, 256 card line set to the left, 512 a
     * number typed with the digit keys, kept as the result id (starting at resultId).
     */
    public void addTextEntry(Text text, int resultId, int flags) {
        if (closed) {
            empty();
        }
        int n = texts.size();
        if (n == ids.length) {
            ids = grow(ids);
            this.flags = grow(this.flags);
            tops = grow(tops);
            heights = grow(heights);
        }
        texts.addElement(text.toString());
        fullTexts.addElement(new Text(text.toString()));
        lines.addElement(null);
        ids[n] = resultId;
        this.flags[n] = flags;
        dirty = true;
    }

    private static int[] grow(int[] values) {
        int[] grown = new int[values.length * 2];
        System.arraycopy(values, 0, grown, 0, values.length);
        return grown;
    }

    private Text textOf(int textId) {
        if (textId == 271) {
            return screen.getPlayerName();
        }
        return GameCanvas.loadText(textId);
    }

    /**
     * Highlights entry index, or the first option after it when it is no option.
     */
    public void setSelected(int index) {
        selected = index;
    }

    /**
     * The index of the option highlighted (selected moved forward to an option), or -1.
     */
    private int current() {
        int n = texts.size();
        for (int k = 0; k < n; k++) {
            int i = (Math.max(selected, 0) + k) % n;
            if ((flags[i] & OPTION) != 0) {
                selected = i;
                return i;
            }
        }
        return -1;
    }

    /**
     * The id of the option last confirmed (the number, for a number entry), or -1 or -2.
     */
    public int getSelected() {
        return result;
    }

    /**
     * The text of the highlighted option, null when there is none.
     */
    public Text getSelectedText() {
        int i = current();
        return i < 0 ? null : (Text) fullTexts.elementAt(i);
    }

    /**
     * Ends building: measures the entries and shows the box.
     */
    public void layout() {
        visible = true;
        closed = true;
        dirty = true;
        updateLayout();
    }

    /**
     * Measures the entries again if any changed since the last time: wraps each text to the
     * box's inner width and works out the box's size.
     */
    public void updateLayout() {
        if (!dirty) {
            return;
        }
        dirty = false;
        int n = texts.size();
        int border = 3 + padding;
        int width = bounds.width;
        if (width <= 0) {
            int widest = 0;
            for (int i = 0; i < n; i++) {
                Text[] parts = ListMenu.wrap(light, (String) texts.elementAt(i), 10000);
                for (int j = 0; j < parts.length; j++) {
                    widest = Math.max(widest, light.stringWidth(parts[j]) + ((flags[i] & INDENT) != 0 ? light.height : 0));
                }
            }
            width = Math.min(Math.max(widest + 2 * border + 4, screen.screenWidth >> 1), screen.screenWidth - 8);
        }
        int inner = width - 2 * border;
        contentHeight = 0;
        for (int i = 0; i < n; i++) {
            String text = (String) texts.elementAt(i);
            Text[] wrapped;
            if ((flags[i] & AMOUNT) != 0) {
                wrapped = new Text[] {new Text(String.valueOf(ids[i]))};
            } else {
                wrapped = ListMenu.wrap(light, text, inner - 4 - ((flags[i] & INDENT) != 0 ? light.height : 0));
            }
            lines.setElementAt(wrapped, i);
            tops[i] = contentHeight;
            heights[i] = wrapped.length == 0 ? light.height >> 1 : wrapped.length * light.height + 2;
            contentHeight += heights[i];
        }
        int height = bounds.height;
        if (height <= 0) {
            height = Math.min(contentHeight + 2 * border, screen.screenHeight - screen.rowHeight - screen.footerHeight - 4);
        }
        box.set(box.x, box.y, n == 0 ? 0 : width, n == 0 ? 0 : height);
    }

    /**
     * Centres the box in the play area (between the player row and the footer) from now until the
     * box is cleared or answered. Otherwise it sits at the bottom of that area.
     */
    public void center() {
        centred = true;
    }

    /**
     * Gives the box a fixed size width x height, placed at (x, y) unless it is centred.
     */
    public void setBounds(int x, int y, int width, int height) {
        bounds.set(x, y, width, height);
        dirty = true;
    }

    /**
     * 1 centres the lines in the box; any other value sets them to the left.
     */
    public void setAlign(int align) {
        this.align = align;
    }

    /**
     * Extra space in pixels between the frame and the entries.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        dirty = true;
    }

    /**
     * The box's fill and its frame colour, which is also the colour of the highlight and of title
     * bands.
     */
    public void setColors(int fill, int frame) {
        fillColor = fill;
        frameColor = frame;
    }

    /**
     * Fill and frame of banner entries (flag 16).
     */
    public void setBannerColors(int fill, int frame) {
        bannerFill = fill;
        bannerFrame = frame;
    }

    public int getWidth() {
        updateLayout();
        return box.width;
    }

    public int getHeight() {
        updateLayout();
        return box.height;
    }

    public void update(int dt) {
        time += dt;
    }

    /**
     * 2 and 3 move to the option above or below (round the ends), or scroll a box without options;
     * 14 and 1 report the option's id, 13 reports -2. On a number entry the digit keys type.
     */
    public void keyPressed(int keyCode, int action) {
        updateLayout();
        int i = current();
        if (i >= 0 && (flags[i] & AMOUNT) != 0 && keyCode >= '0' && keyCode <= '9') {
            if (ids[i] < 100000) {
                ids[i] = ids[i] * 10 + keyCode - '0';
                lines.setElementAt(new Text[] {new Text(String.valueOf(ids[i]))}, i);
            }
            return;
        }
        switch (action) {
            case 2:
            case 3:
                int step = action == 2 ? -1 : 1;
                if (i < 0) {
                    scroll += step * light.height;
                    return;
                }
                int n = texts.size();
                for (int k = 1; k < n; k++) {
                    int next = (i + step * k + n * k) % n;
                    if ((flags[next] & OPTION) != 0) {
                        selected = next;
                        return;
                    }
                }
                return;
            case 1:
            case 14:
                report(i < 0 ? -1 : ids[i]);
                return;
            case 13:
                report(-2);
                return;
            default:
                return;
        }
    }

    private void report(int value) {
        result = value;
        visible = false;
        closed = true;
        resetLook();
        GameCanvas.resetRegions();
        screen.onDialogResult(value);
    }

    /**
     * Draws the box centred, at its bounds or at the bottom of the play area. An empty box draws
     * nothing.
     */
    public void paint(Painter g) {
        updateLayout();
        if (texts.size() == 0) {
            return;
        }
        int top = screen.rowHeight;
        int area = screen.screenHeight - screen.rowHeight - screen.footerHeight;
        int x = (screen.screenWidth - box.width) >> 1;
        int y = top + area - box.height - 2;
        if (centred) {
            y = top + ((area - box.height) >> 1);
        } else if (bounds.width > 0) {
            x = bounds.x;
            y = bounds.y;
        }
        paintAt(g, x, y);
    }

    /**
     * Draws the box with its top-left corner at (x, y).
     */
    public void paintAt(Painter g, int x, int y) {
        updateLayout();
        closed = true;
        int n = texts.size();
        int sel = current();
        int border = 3 + padding;
        int inner = box.width - 2 * border;
        int view = box.height - 2 * border;
        if (sel >= 0) {
            scroll = Math.min(scroll, tops[sel]);
            scroll = Math.max(scroll, tops[sel] + heights[sel] - view);
        }
        scroll = Math.max(0, Math.min(scroll, contentHeight - view));
        box.x = x;
        box.y = y;
        g.fillFramed(box, frameColor, fillColor);
        int first = y + border - scroll + Math.max(0, (view - contentHeight) >> 1);
        g.save();
        row.set(x + border, y + border, inner, view);
        g.clipTo(row);
        GameCanvas.resetRegions();
        for (int i = 0; i < n; i++) {
            int f = flags[i];
            row.set(x + border, first + tops[i], inner, heights[i]);
            int fill = fillColor;
            if (i == sel || (f & TITLE) != 0) {
                fill = frameColor;
            } else if ((f & BANNER) != 0) {
                fill = bannerFill;
            } else if ((f & CARD_TITLE) != 0) {
                fill = titleColor;
            } else if ((f & (CARD | CARD_END)) != 0) {
                fill = WHITE;
            }
            if (fill != fillColor) {
                g.fillRect(row, fill);
            }
            if ((f & BANNER) != 0) {
                g.drawRect(row, bannerFrame);
            }
            if ((f & (CARD | CARD_TITLE | CARD_END)) != 0) {
                int bottom = row.y + row.height - 1;
                g.drawLine(row.x, row.y, row.x, bottom, 0);
                g.drawLine(row.x + inner - 1, row.y, row.x + inner - 1, bottom, 0);
                if ((f & CARD_TITLE) != 0) {
                    g.drawLine(row.x, row.y, row.x + inner - 1, row.y, 0);
                }
                if ((f & CARD_END) != 0) {
                    g.drawLine(row.x, bottom, row.x + inner - 1, bottom, 0);
                }
            }
            if (i == sel && highlightColor != NO_COLOR) {
                g.drawRect(row, highlightColor);
            }
            Font font = brightness(fill) > 128 ? dark : light;
            Text[] text = (Text[]) lines.elementAt(i);
            for (int j = 0; j < text.length; j++) {
                int tx = row.x + 2;
                if ((f & INDENT) != 0) {
                    tx += font.height;
                } else if (align == 1) {
                    tx = row.x + ((inner - font.stringWidth(text[j])) >> 1);
                }
                font.drawText(g, text[j], tx, row.y + 1 + j * font.height);
                if ((f & AMOUNT) != 0 && i == sel && (time / 300 & 1) == 0) {
                    int cx = tx + font.stringWidth(text[j]) + 1;
                    g.drawLine(cx, row.y + 2, cx, row.y + font.height - 1, brightness(fill) > 128 ? 0 : WHITE);
                }
            }
            if ((f & OPTION) != 0 && i < 19 && row.y >= y + border && row.y + row.height <= y + border + view) {
                GameCanvas.setRegionOffset(9 + i, row, g.translateX, g.translateY);
            }
        }
        g.restore();
        int ax = x + box.width - border - 4;
        if (scroll > 0) {
            drawArrow(g, ax, y + 1, 1);
        }
        if (scroll + view < contentHeight) {
            drawArrow(g, ax, y + box.height - 2, -1);
        }
    }

    /**
     * A small triangle in the frame colour with its tip at (x, y), pointing up (dir 1) or down.
     */
    private void drawArrow(Painter g, int x, int y, int dir) {
        for (int k = 0; k < 3; k++) {
            g.drawLine(x - k, y + dir * k, x + k, y + dir * k, frameColor);
        }
    }

    private static int brightness(int rgb) {
        return ((rgb >> 16 & 0xFF) * 3 + (rgb >> 8 & 0xFF) * 6 + (rgb & 0xFF)) / 10;
    }
}
