package unnamed;

import java.util.Vector;

/**
 * A read-only text panel (help, about, statistics, credits, the text of a drawn card). The text
 * is wrapped to the panel's width, '|' starts a new line, and scrollUp and scrollDown move it a
 * line at a time, stopping at its first and last lines. The panel set up last is the one the
 * canvas scrolls by dragging.
 */
public class ListMenu {
    /** The panel's area cut to whole lines. */
    public Rect bounds = new Rect();
    /** The block of lines shown: its height is what a caller needs to align the text. */
    public Rect lineRect = new Rect();
    private Font font;
    private Font shadowFont;
    private Sprite upMark;
    private Sprite downMark;
    private Text[] lines = new Text[0];
    private int wrapWidth;
    private int visibleLines;
    int firstLine;
    private static Text measure = new Text();

    public ListMenu(GameScreen screen) {
    }

    /**
     * As setupWithShadow, with no shadow under the text.
     */
    public void setup(Font font, Text text, Rect area, Sprite upMark, Sprite downMark, int width) {
        setupWithShadow(font, text, area, upMark, downMark, width, 0, null);
    }

    /**
     * Shows text in area. width is the wrap width (0: the area less the room for the arrows),
     * firstLine the line shown at the top, and shadowFont, when given, draws each line once more
     * one pixel down and right, under font.
     */
    public void setupWithShadow(Font font, Text text, Rect area, Sprite upMark, Sprite downMark, int width, int firstLine, Font shadowFont) {
        this.font = font;
        this.shadowFont = shadowFont;
        this.upMark = upMark;
        this.downMark = downMark;
        wrapWidth = area.width;
        if (width > 0) {
            wrapWidth = width;
        } else if (upMark != null) {
            upMark.setAnimation(0);
            wrapWidth -= upMark.getWidth();
        }
        visibleLines = Math.max(1, area.height / font.height);
        bounds.set(area.x, area.y, area.width, visibleLines * font.height);
        setText(text);
        this.firstLine = firstLine;
        GameCanvas.scroller = this;
    }

    /**
     * Replaces the text, keeping the panel, and shows it from its first line.
     */
    public void setText(Text text) {
        lines = wrap(font, text.toString(), wrapWidth);
        firstLine = 0;
        lineRect.set(bounds.x, bounds.y, wrapWidth, Math.min(lines.length, visibleLines) * font.height);
    }

    public void scrollUp() {
        if (firstLine > 0) {
            firstLine--;
        }
    }

    public void scrollDown() {
        if (firstLine + visibleLines < lines.length) {
            firstLine++;
        }
    }

    /**
     * Draws the lines shown relative to g's origin, with an arrow at the top right when lines
     * lie above and one at the bottom right when lines lie below.
     */
    public void paint(Painter g) {
        for (int i = 0; i < visibleLines && firstLine + i < lines.length; i++) {
            int y = bounds.y + i * font.height;
            if (shadowFont != null) {
                shadowFont.drawText(g, lines[firstLine + i], bounds.x + 1, y + 1);
            }
            font.drawText(g, lines[firstLine + i], bounds.x, y);
        }
        if (upMark != null && firstLine > 0) {
            upMark.setAnimation(0);
            upMark.draw(g, bounds.x + bounds.width - upMark.getWidth(), bounds.y);
        }
        if (downMark != null && firstLine + visibleLines < lines.length) {
            downMark.setAnimation(0);
            downMark.draw(g, bounds.x + bounds.width - downMark.getWidth(), bounds.y + bounds.height - downMark.getHeight());
        }
    }

    /**
     * Breaks text into lines no wider than width: at each '|', and otherwise after the last
     * space that fits (inside a word when a single word is too wide). An empty text gives no
     * lines; "||" gives an empty line.
     */
    static Text[] wrap(Font font, String text, int width) {
        Vector out = new Vector();
        int start = 0;
        while (text.length() > 0 && start <= text.length()) {
            int end = text.indexOf('|', start);
            if (end < 0) {
                end = text.length();
            }
            String paragraph = text.substring(start, end);
            int from = 0;
            while (from < paragraph.length() && width(font, paragraph.substring(from)) > width) {
                int cut = -1;
                for (int i = paragraph.indexOf(' ', from); i >= 0 && width(font, paragraph.substring(from, i)) <= width; i = paragraph.indexOf(' ', i + 1)) {
                    cut = i;
                }
                if (cut > from) {
                    out.addElement(new Text(paragraph.substring(from, cut)));
                    from = cut + 1;
                } else {
                    cut = from + 1;
                    while (cut < paragraph.length() && width(font, paragraph.substring(from, cut + 1)) <= width) {
                        cut++;
                    }
                    out.addElement(new Text(paragraph.substring(from, cut)));
                    from = cut;
                }
            }
            if (from < paragraph.length() || paragraph.length() == 0) {
                out.addElement(new Text(paragraph.substring(from)));
            }
            start = end + 1;
        }
        Text[] lines = new Text[out.size()];
        out.copyInto(lines);
        return lines;
    }

    private static int width(Font font, String s) {
        measure.setLength(0);
        measure.append(s);
        return font.stringWidth(measure);
    }
}
