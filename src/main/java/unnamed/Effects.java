package unnamed;

/**
 * Short-lived pictures over the screens: banknotes flying between the players and the bank,
 * rising and falling confetti, sparkles and fireworks, drawn as plain shapes. Each one waits for
 * its delay, travels from its start to its end point in its duration, stays there for its hold
 * time and goes. Rockets (mode 6) and shells (mode 8) burst into confetti where they end.
 */
public class Effects {
    private static final int POOL = 96;
    /** Colours of confetti and rising pieces, frames 24..28 and 8..12. */
    private static final int[] COLORS = {0xFF4040, 0xFFD020, 0x40A0FF, 0x50D050, 0xE050E0};
    /** Colours of the seven banknotes, frames 30..36, smallest first. */
    private static final int[] NOTE_COLORS = {0xF4F4F4, 0xF4C8D0, 0xF0F0A0, 0xA8DCA8, 0xA8D0F4, 0xE8C890, 0xF4A860};
    /** Directions of a burst, as tenths of its radius. */
    private static final int[] BURST_X = {10, 7, 0, -7, -10, -7, 0, 7};
    private static final int[] BURST_Y = {0, 7, 10, 7, 0, -7, -10, -7};
    private boolean[] live;
    private int[] startX, startY, endX, endY, color0, color1, duration, mode, frame, delay, hold, age;
    private Rect shape = new Rect();

    public Effects(GameCanvas game) {
    }

    public void init() {
        live = new boolean[POOL];
        startX = new int[POOL];
        startY = new int[POOL];
        endX = new int[POOL];
        endY = new int[POOL];
        color0 = new int[POOL];
        color1 = new int[POOL];
        duration = new int[POOL];
        mode = new int[POOL];
        frame = new int[POOL];
        delay = new int[POOL];
        hold = new int[POOL];
        age = new int[POOL];
    }

    public void spawnSimple(int type, int x0, int y0, int x1, int y1, int color0, int color1, int duration, int mode, int frame) {
        spawn(type, x0, y0, x1, y1, color0, color1, duration, mode, frame, 0, 0);
    }

    public void spawnDelayed(int type, int x0, int y0, int x1, int y1, int color0, int color1, int duration, int mode, int frame, int delay) {
        spawn(type, x0, y0, x1, y1, color0, color1, duration, mode, frame, delay, 0);
    }

    /**
     * Starts one piece (type is always 1). mode: 0 stays and twinkles, 6 and 8 slow down and
     * burst at the end, any other moves evenly. frame: 30..36 banknote, 24..28 confetti, 8..12
     * rising piece, 29 sparkle, 7 shell, -1 rocket trail in color0 with a color1 head. When all
     * pieces are in use the new one is dropped.
     */
    public void spawn(int type, int x0, int y0, int x1, int y1, int color0, int color1, int duration, int mode, int frame, int delay, int hold) {
        for (int i = 0; i < POOL; i++) {
            if (!live[i]) {
                live[i] = true;
                startX[i] = x0;
                startY[i] = y0;
                endX[i] = x1;
                endY[i] = y1;
                this.color0[i] = color0;
                this.color1[i] = color1;
                this.duration[i] = Math.max(1, duration);
                this.mode[i] = mode;
                this.frame[i] = frame;
                this.delay[i] = delay;
                this.hold[i] = hold;
                age[i] = 0;
                return;
            }
        }
    }

    public void clear() {
        for (int i = 0; i < POOL; i++) {
            live[i] = false;
        }
    }

    public void update(int dt) {
        for (int i = 0; i < POOL; i++) {
            if (live[i]) {
                age[i] += dt;
                if (age[i] >= delay[i] + duration[i] + hold[i]) {
                    live[i] = false;
                    if (mode[i] == 6 || mode[i] == 8) {
                        for (int k = 0; k < 8; k++) {
                            spawn(1, endX[i], endY[i], endX[i] + BURST_X[k] * 3, endY[i] + BURST_Y[k] * 3, 0, 0, 600, 1, 24 + k % 5, 0, 0);
                        }
                    }
                }
            }
        }
    }

    public void paint(Painter g) {
        for (int i = 0; i < POOL; i++) {
            int t = age[i] - delay[i];
            if (!live[i] || t < 0) {
                continue;
            }
            // progress along the way, 0..1024
            int p = Math.min(t, duration[i]) * 1024 / duration[i];
            if (mode[i] == 6 || mode[i] == 8) {
                p = 1024 - (1024 - p) * (1024 - p) / 1024;
            }
            int x = startX[i] + (endX[i] - startX[i]) * p / 1024;
            int y = startY[i] + (endY[i] - startY[i]) * p / 1024;
            int f = frame[i];
            if (f >= 30 && f <= 36) {
                shape.set(x - 6, y - 4, 12, 8);
                g.fillFramed(shape, 0x305830, NOTE_COLORS[f - 30]);
                g.drawLine(x - 1, y - 1, x + 1, y - 1, 0x305830);
            } else if (f >= 24 && f <= 28) {
                // confetti flutters between 1 and 4 px wide
                int w = 1 + (t / 80 + i) % 4;
                shape.set(x - (w >> 1), y - 1, w, 3);
                g.fillRect(shape, COLORS[f - 24]);
            } else if (f >= 8 && f <= 12) {
                shape.set(x - 2, y - 3, 4, 6);
                g.fillRect(shape, COLORS[f - 8]);
            } else if (f == 29) {
                int arm = 1 + t * 6 / duration[i] % 3;
                g.drawLine(x - arm, y, x + arm, y, 0xFFFFC0);
                g.drawLine(x, y - arm, x, y + arm, 0xFFFFC0);
            } else if (f == -1) {
                g.drawLine(x, y, x - (endX[i] - startX[i]) / 8, y - (endY[i] - startY[i]) / 8, color0[i]);
                shape.set(x - 1, y - 1, 2, 2);
                g.fillRect(shape, color1[i]);
            } else {
                shape.set(x - 1, y - 1, 3, 3);
                g.fillRect(shape, color0[i]);
            }
        }
    }
}
