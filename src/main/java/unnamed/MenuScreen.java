package unnamed;

import javax.microedition.midlet.MIDlet;

public class MenuScreen {
   /**
    * Shared screen whose public fields (menu rows, cursors, step counters, fonts, sprites,
    * graphics) are the working state of every method here.
    */
   private GameScreen screen;
   private GameCanvas app;
   private Career career;
   /**
    * width and height are copied once in the constructor and never refreshed, so every layout and
    * cursor search uses the screen size at construction time.
    */
   private int width;
   private int height;
   /**
    * Scratch rectangle reused by drawBoard, drawTradeSlot, moveTradeCursor and paintMoreGames;
    * each overwrites it before use, so nothing in it survives from one call to the next.
    */
   private Rect tmpRect = new Rect();
   /**
    * The same array object as screen.slotRects, indexed by board square 0..39; layoutBoard and
    * layoutTradeScreen rewrite its rectangles in place, so the screen sees whichever layout ran
    * last.
    */
   private Rect[] slotRects;
   /**
    * Must be assigned before any dialog-building method runs, because the add helpers at the end
    * of the class dereference it without a check.
    */
   public Dialog dialog;
   /**
    * Suffix passed to formatMoney's pattern for amounts below 10000, which carry no scale text.
    */
   public Text emptyText = new Text("");
   /**
    * Set to 1 when the theme screen (47) is entered from setup page 1; optionsThemeVisited does
    * the same for options row 7. Nothing in this class reads either one back.
    */
   public static int setupThemeVisited = 0;
   public static int optionsThemeVisited = 0;
   /**
    * Product page state: 0 browsing, 1 and 2 sliding titles after a left or right key, 3 showing
    * screen.menuList, 4 the two-button confirmation that comes before opening a product link.
    */
   public int moreGamesState;
   public int productIndex;
   public int selectedButton;
   /**
    * Ids matched against the MG_PRODUCTS property. The matched position 0..3 is what products
    * stores, and it selects text ids 13+, 17+, 21+, 25+ and 31+ and the MG_BUYURI_/MG_CATURI_
    * property names. Position 3 gets an extra text line and sets logButtonShown.
    */
   private static final String[] PRODUCT_IDS = {"28182", "28902", "39", "LOG"};
   /**
    * Set by initMoreGames from MG_Impl: 0 no product page, 1 for "static", 2 for "wap", 3 for
    * "wapstatic".
    */
   public int moreGamesMode;
   private int productCount;
   /**
    * Up to four product positions in the order they appear in MG_PRODUCTS; productCount says how
    * many are valid, and an id listed twice is stored twice.
    */
   private int[] products;
   /**
    * True only in mode 1; it stops the up and down keys from moving between buttons and sends fire
    * on the product page straight to state 3.
    */
   public boolean staticMode;
   /**
    * Remembers which button led into state 4: true opens the MG_BUYURI_ link and false the
    * MG_CATURI_ one, and on cancel the cursor goes back to that button.
    */
   public boolean buySelected;
   /**
    * Set while painting button 1 for product position 3; the next left or right key lowers
    * selectedButton once and clears it.
    */
   public static boolean logButtonShown = false;
   public int imageWidth = 0;
   /**
    * Theme index 0..5, shown by paintChoice and cycled by handleChoiceKey; confirmedChoice takes
    * its value only when fire is pressed.
    */
   public static int choice = 0;
   public static int confirmedChoice = 0;

   static {
      new Text();
   }

   public MenuScreen(GameScreen screen, GameCanvas app, Career career) {
      this.screen = screen;
      this.app = app;
      this.career = career;
      width = screen.getScreenWidth();
      height = screen.getScreenHeight();
      slotRects = this.screen.slotRects;
   }

   // A negative player index stands for the bank at the bottom of the screen.
   public final void animateMoneyTransfer(int from, int to, int duration, int travelTime, int amount) {
      int index = 0;
      int noteCount = 0;
      int total = amount;
      int denomination;
      // count the notes needed, largest denomination first
      for(; amount > 0; amount -= Career.noteValue(denomination)) {
         // Picks the highest index from 6 down to 0 whose Career.noteValue is not above what is
         // left. If none fits, the index reaches -1 and counting stops, so a remainder smaller
         // than every value adds no note.
         for(denomination = 6; denomination >= 0 && amount < Career.noteValue(denomination); denomination--) {
         }
         if(denomination < 0) {
            break;
         }
         noteCount++;
      }
      // A zero amount, or one below every note value, still counts one note so the divisions below
      // can never divide by zero; the spawning loop then finds nothing to spawn.
      if(noteCount == 0) {
         noteCount = 1;
      }
      // Notes fan out 10 pixels apart around the source, since midX = startX - spread/2 +
      // 10*(index+1). With 3 notes spread is 40 and the offsets are -10, 0 and +10.
      int spread = 10 * (noteCount + 1);
      // travelTime is split evenly across the second legs, and half of duration across the
      // staggered starts. For example, travelTime 600, duration 1000 and 3 notes give travelStep
      // 200 and delayStep 166.
      int travelStep = travelTime / noteCount;
      int delayStep = (duration >> 1) / noteCount;
      int note;
      // Repeats the same greedy choice as the counting loop, so exactly noteCount notes are
      // spawned, one per denomination picked; the 30 + note argument varies with that denomination
      // index.
      for(int left = total; left > 0; left -= Career.noteValue(note)) {
         for(note = 6; note >= 0 && left < Career.noteValue(note); note--) {
         }
         if(note < 0) {
            return;
         }
         int startX;
         int startY;
         int midY;
         // From a player, the note starts at that player's slot centre half a row down and fans
         // out two rows lower, 4 pixels further per note. From the bank, it starts at the footer
         // centre and fans out upward.
         if(from >= 0) {
            startX = screen.slotCenters[from];
            midY = (startY = screen.rowHeight >> 1) + (screen.rowHeight << 1) + 4 * index;
         } else {
            startX = width >> 1;
            midY = (startY = height - (screen.footerHeight >> 1)) - (screen.footerHeight << 1) - 4 * index;
         }
         int midX = startX - (spread >> 1) + 10 * (index + 1);
         // First leg: from the source to the fanned point over duration/2, starting
         // index*delayStep late. The start delay, duration/2 and the last argument add up to
         // duration + (noteCount - index) * travelStep, which is exactly the start delay of the
         // same note's second leg below.
         screen.effects.spawn(1, startX, startY, midX, midY, 0, 0, duration >> 1, 1, 30 + note, index * delayStep,
               (duration >> 1) - index * delayStep + (noteCount - index) * travelStep);
         int endX;
         int endY;
         // The destination is the receiving player's slot centre in the top row, or the footer
         // centre for the bank.
         if(to >= 0) {
            endX = screen.slotCenters[to];
            endY = screen.rowHeight >> 1;
         } else {
            endX = width >> 1;
            endY = height - (screen.footerHeight >> 1);
         }
         // Second leg: from the fanned point to the destination in travelStep each, with later
         // notes leaving first. With duration 1000, travelStep 200 and 3 notes, notes 0, 1 and 2
         // leave at 1600, 1400 and 1200.
         screen.effects.spawn(1, midX, midY, endX, endY, 0, 0, travelStep, 1, 30 + note, duration + (noteCount - index) * travelStep, 1);
         index++;
      }
   }

   /**
    * Spawns three independent effect batches at positions from Utils.random: risingCount go
    * straight up, fallingCount drift down and sparkleCount stay in place. A count of zero or less
    * skips its batch.
    */
   public final void spawnParticles(int risingCount, int fallingCount, int sparkleCount) {
      for(int n = 0; n < risingCount; n++) {
         int x = Utils.random(width);
         // Starts up to half a screen below the bottom edge and rises straight to y 0 over 2000.
         screen.effects.spawnSimple(1, x, height + Utils.random(height >> 1), x, 0, 0, 0, 2000, 4, 8 + Utils.random(5));
      }
      for(int n = 0; n < fallingCount; n++) {
         int x = Utils.random(width);
         int y = Utils.random(height);
         // Starts y above the top and ends at 2*height - y, so every particle travels exactly
         // 2*height in 3000 and all fall at the same speed; x drifts by random(width/4) - width/8.
         screen.effects.spawnSimple(1, x, -y, x + Utils.random(width >> 2) - width / 8, height * 2 - y, 0, 0, 3000, 1, 24 + Utils.random(5));
      }
      for(int n = 0; n < sparkleCount; n++) {
         int x = Utils.random(width);
         int y = Utils.random(height);
         // Start and end are the same point; the random delay below 1000 staggers when each one
         // appears.
         screen.effects.spawnDelayed(1, x, y, x, y, 0, 0, 1000, 0, 29, Utils.random(1000));
      }
   }

   /**
    * Lays out the 40 cells as a ring inside (x, y, w, h) and then redraws the board. Corners 0,
    * 10, 20 and 30 are corner-sized squares at the bottom right, bottom left, top left and top
    * right, and nine cells fill each side between them.
    */
   public final void layoutBoard(int x, int y, int w, int h, int corner) {
      // the cells move, so the touch regions of the old ones go
      GameCanvas.resetTailRegions();
      screen.headerRect.set(x, y, w, h);
      slotRects[0].set(x + w - 1 - corner, y + h - 1 - corner, corner, corner);
      slotRects[10].set(x + 1, y + h - 1 - corner, corner, corner);
      slotRects[20].set(x + 1, y + 1, corner, corner);
      slotRects[30].set(x + w - 1 - corner, y + 1, corner, corner);
      // fixed point 16.16 steps so the nine cells fill the side exactly
      int step = (w - corner - corner << 16) / 9;
      // Shifts bind more loosely than + and -, so step above is ((w - 2*corner) << 16) / 9 and pos
      // starts at (x + corner) << 16. With a 181-pixel side the step is about 20.1 pixels, so
      // spans are 20 pixels except one of 21, and the ninth cell ends exactly at the far corner.
      int pos = x + corner << 16;
      for(int n = 1; n <= 9; n++) {
         // Slots 1..9 run right to left along the bottom (n = 1 places slot 9 at the left), and
         // 21..29 run left to right along the top. The +1 makes each cell one pixel wider than its
         // span, so neighbours share their border line.
         slotRects[10 - n].set(pos >> 16, y + h - 1 - corner, (pos + step >> 16) - (pos >> 16) + 1, corner);
         slotRects[20 + n].set(pos >> 16, y + 1, (pos + step >> 16) - (pos >> 16) + 1, corner);
         pos += step;
      }
      int verticalStep = (h - corner - corner << 16) / 9;
      int verticalPos = y + corner << 16;
      for(int n = 1; n <= 9; n++) {
         // Slots 11..19 run bottom to top on the left (n = 1 places slot 19 at the top), and
         // 31..39 run top to bottom on the right.
         slotRects[20 - n].set(x + 1, verticalPos >> 16, corner, (verticalPos + verticalStep >> 16) - (verticalPos >> 16) + 1);
         slotRects[30 + n].set(x + w - 1 - corner, verticalPos >> 16, corner, (verticalPos + verticalStep >> 16) - (verticalPos >> 16) + 1);
         verticalPos += verticalStep;
      }
      drawBoard();
   }

   /**
    * Paints every cell from Career state into screen.graphics, shifted by the header origin so the
    * board is drawn relative to headerRect's corner. The cell geometry comes from the last
    * layoutBoard call.
    */
   public final void drawBoard() {
      Painter g = screen.graphics;
      g.translate(-screen.headerRect.x, -screen.headerRect.y);
      // The colour bar is 28% of the top-left corner's width, at least 4 pixels: a 30-pixel corner
      // gives 8, and barOffset 22. barOffset also decides whether the extra lines further down are
      // drawn.
      int bar = slotRects[20].width * 28 / 100;
      if(bar < 4) {
         bar = 4;
      }
      int barOffset = slotRects[20].width - bar;
      g.drawRect(screen.headerRect, 0);
      for(int slot = 0; slot < 40; slot++) {
         Rect cell = slotRects[slot];
         // Groups -2 and -3 get their own fills; all other slots share one fill, or another one
         // when mortgaged.
         if(Career.getGroup(slot) == -2) {
            g.fillFramed(cell, 0, 12706552);
         } else if(Career.getGroup(slot) == -3) {
            g.fillFramed(cell, 0, 15788017);
         } else if(!Career.isMortgaged(slot)) {
            g.fillFramed(cell, 0, 14348512);
         } else {
            g.fillFramed(cell, 0, 10526880);
         }
         // Street groups 1..8 get a colour bar along the cell edge that faces the board's middle:
         // the top edge on the bottom row, the right edge on the left column, the bottom edge on
         // the top row and the left edge on the right column.
         if(Career.getGroup(slot) > 0 && Career.getGroup(slot) < 9) {
            if(slot > 0 && slot < 10) {
               tmpRect.set(cell.x, cell.y, cell.width, bar);
            } else if(slot > 10 && slot < 20) {
               tmpRect.set(cell.x + barOffset, cell.y, bar, cell.height);
            } else if(slot > 20 && slot < 30) {
               tmpRect.set(cell.x, cell.y + barOffset, cell.width, bar);
            } else if(slot > 30 && slot < 40) {
               tmpRect.set(cell.x, cell.y, bar, cell.height);
            }
            g.fillFramed(tmpRect, 0, Career.groupColors[Career.getGroup(slot)]);
            // At the top level (building count equal to the hotel level), a half-size marker sits
            // in the middle of the bar. Lower levels fill count / (hotel level - 1) of the bar,
            // with one divider per level.
            if(Career.getBuildingCount(slot) == Career.getHotelLevel()) {
               // The left and right columns carry vertical bars, so there the marker halves the
               // height, and elsewhere the width, leaving a quarter of the bar clear at each end.
               if(slot >= 10 && (slot <= 20 || slot >= 30)) {
                  tmpRect.y += tmpRect.height >> 2;
                  tmpRect.height = tmpRect.height >> 1;
               } else {
                  tmpRect.x += tmpRect.width >> 2;
                  tmpRect.width = tmpRect.width >> 1;
               }
               g.fillFramed(tmpRect, GameScreen.averageColor(16318464, 0), 16318464);
            } else if(Career.getBuildingCount(slot) > 0) {
               // Worked example: with hotel level 5 and 2 buildings, 2/4 of the inset bar is
               // filled and split into two equal parts by the dividers. showSetupPage only sets
               // hotel level 4 or 5, so the divisor is 3 or 4.
               tmpRect.inset(tmpRect, 1, 1);
               if(slot >= 10 && (slot <= 20 || slot >= 30)) {
                  tmpRect.height = tmpRect.height * Career.getBuildingCount(slot) / (Career.getHotelLevel() - 1);
                  tmpRect.width--;
                  // On the left column the fill shifts one pixel right and its shaded edge is
                  // drawn on the right; on the right column the edge is drawn on the left.
                  if(slot < 20) {
                     tmpRect.x++;
                  }
                  g.fillRect(tmpRect, 3800601);
                  if(slot < 20) {
                     g.drawLine(tmpRect.x + tmpRect.width - 1, tmpRect.y, tmpRect.x + tmpRect.width - 1, tmpRect.y + tmpRect.height - 1, GameScreen.averageColor(3800601, 8421504));
                  } else {
                     g.drawLine(tmpRect.x, tmpRect.y, tmpRect.x, tmpRect.y + tmpRect.height - 1, GameScreen.averageColor(3800601, 8421504));
                  }
                  for(int n = 0; n < Career.getBuildingCount(slot); n++) {
                     g.drawLine(tmpRect.x, tmpRect.y + tmpRect.height * (n + 1) / Career.getBuildingCount(slot), tmpRect.x + tmpRect.width - 1, tmpRect.y + tmpRect.height * (n + 1) / Career.getBuildingCount(slot),
                           GameScreen.averageColor(3800601, 0));
                  }
               } else {
                  // On the bottom and top rows the fill runs along the width. On the top row (slot
                  // above 10) it drops one pixel and takes its shaded edge at the bottom; on the
                  // bottom row the edge is at the top.
                  tmpRect.width = tmpRect.width * Career.getBuildingCount(slot) / (Career.getHotelLevel() - 1);
                  tmpRect.height--;
                  if(slot > 10) {
                     tmpRect.y++;
                  }
                  g.fillRect(tmpRect, 3800601);
                  if(slot > 10) {
                     g.drawLine(tmpRect.x, tmpRect.y + tmpRect.height - 1, tmpRect.x + tmpRect.width - 1, tmpRect.y + tmpRect.height - 1, GameScreen.averageColor(3800601, 8421504));
                  } else {
                     g.drawLine(tmpRect.x, tmpRect.y, tmpRect.x + tmpRect.width - 1, tmpRect.y, GameScreen.averageColor(3800601, 8421504));
                  }
                  for(int n = 0; n < Career.getBuildingCount(slot); n++) {
                     g.drawLine(tmpRect.x + tmpRect.width * (n + 1) / Career.getBuildingCount(slot), tmpRect.y, tmpRect.x + tmpRect.width * (n + 1) / Career.getBuildingCount(slot), tmpRect.y + tmpRect.height - 1,
                           GameScreen.averageColor(3800601, 0));
                  }
               }
            }
            // Only cells whose part beyond the bar is at least 15 pixels deep get three extra
            // lines in that area, drawn in a darker tone when mortgaged.
            if(barOffset >= 15) {
               int lineColor = Career.isMortgaged(slot) ? 8553090 : 11842740;
               if(slot > 0 && slot < 10) {
                  g.drawLine(cell.x + 3, cell.y + bar + 1, cell.x + cell.width - 4, cell.y + bar + 1, lineColor);
                  g.drawLine(cell.x + 4, cell.y + bar + 3, cell.x + cell.width - 5, cell.y + bar + 3, lineColor);
                  g.drawLine(cell.x + 3, cell.y + cell.height - 3, cell.x + cell.width - 4, cell.y + cell.height - 3, lineColor);
               } else if(slot > 10 && slot < 20) {
                  g.drawLine(cell.x + cell.width - bar - 2, cell.y + 3, cell.x + cell.width - bar - 2, cell.y + cell.height - 4, lineColor);
                  g.drawLine(cell.x + cell.width - bar - 4, cell.y + 4, cell.x + cell.width - bar - 4, cell.y + cell.height - 5, lineColor);
                  g.drawLine(cell.x + 2, cell.y + 3, cell.x + 2, cell.y + cell.height - 4, lineColor);
               } else if(slot > 20 && slot < 30) {
                  g.drawLine(cell.x + 3, cell.y + cell.height - bar - 2, cell.x + cell.width - 4, cell.y + cell.height - bar - 2, lineColor);
                  g.drawLine(cell.x + 4, cell.y + cell.height - bar - 4, cell.x + cell.width - 5, cell.y + cell.height - bar - 4, lineColor);
                  g.drawLine(cell.x + 3, cell.y + 2, cell.x + cell.width - 4, cell.y + 2, lineColor);
               } else if(slot > 30 && slot < 40) {
                  g.drawLine(cell.x + bar + 1, cell.y + 3, cell.x + bar + 1, cell.y + cell.height - 4, lineColor);
                  g.drawLine(cell.x + bar + 3, cell.y + 4, cell.x + bar + 3, cell.y + cell.height - 5, lineColor);
                  g.drawLine(cell.x + cell.width - 3, cell.y + 3, cell.x + cell.width - 3, cell.y + cell.height - 4, lineColor);
               }
            }
         }
         // Every slot outside groups 1..8 shows the label sprite frame numbered by the slot. Slot
         // 10 is pinned to the top right, others are centred, and a sprite larger than the cell is
         // clipped to it between save and restore.
         if(Career.getGroup(slot) < 1 || Career.getGroup(slot) > 8) {
            screen.labelSprite.setAnimation(slot);
            if(screen.labelSprite.getWidth() <= cell.width && screen.labelSprite.getHeight() <= cell.height) {
               if(slot == 10) {
                  screen.labelSprite.draw(g, cell.x + (cell.width - screen.labelSprite.getWidth()) - 1, cell.y + 1);
               } else {
                  screen.labelSprite.draw(g, cell.x + (cell.width - screen.labelSprite.getWidth() >> 1), cell.y + (cell.height - screen.labelSprite.getHeight() >> 1));
               }
            } else {
               g.save();
               g.clipTo(cell);
               screen.labelSprite.draw(g, cell.x + (cell.width - screen.labelSprite.getWidth() >> 1), cell.y + (cell.height - screen.labelSprite.getHeight() >> 1));
               g.restore();
            }
         }
         // On screen 24, cells with a negative group that the focused player does not own get a
         // dashed outline.
         if(screen.screenId == 24 && Career.getOwner(slot) != screen.focusedPlayer && Career.getGroup(slot) < 0) {
            GameScreen.drawDashedRect(g, cell);
         }
      }
      g.translate(0, 0);
   }

   /**
    * Builds pattern 435 from three parts: currency text 418, the digits and a scale suffix.
    * Amounts of 10000 or more show at most three digits of the largest scale (1e9, 1e6 or 1e3)
    * with a decimal mark; smaller amounts are written in full with a grouping mark. Zero returns
    * text 418 with 0 appended and skips the pattern.
    */
   public final Text formatMoney(int amount, boolean trim) {
      Text currency = GameCanvas.loadTextInto(418, GameScreen.textBuffers[0]);
      String digits = "";
      // Only the first character of texts 421 and 422 is used, as the decimal and grouping mark.
      char decimalMark = GameCanvas.loadTextInto(421, GameScreen.textBuffers[3]).toString().charAt(0);
      char groupMark = GameCanvas.loadTextInto(422, GameScreen.textBuffers[3]).toString().charAt(0);
      int unit = 1000000000;
      int unitIndex = 0;
      int negative = 0;
      if(amount == 0) {
         return GameCanvas.loadText(418).append(amount);
      }
      if(amount < 0) {
         negative = 1;
         amount *= -1;
      }
      // Picks the largest of 1e9, 1e6, 1e3 or 1 that does not exceed amount; unitIndex 0..3 then
      // selects suffix text 425 + unitIndex. For example, 2500000 stops at 1e6 with unitIndex 1.
      while(unit > 1 && amount / unit <= 0) {
         unit /= 1000;
         unitIndex++;
      }
      Text suffix;
      if(amount >= 10000) {
         suffix = GameCanvas.loadTextInto(425 + unitIndex, GameScreen.textBuffers[1]);
      } else {
         suffix = emptyText;
      }
      int divisor = unit * 1000;
      int length = 0;
      if(negative != 0) {
         digits = new StringBuffer().append(digits).append("-").toString();
         length++;
      }
      int beforeMark = 4;
      // Counts the digits before the mark: divisor starts three digits above unit and drops a
      // power of ten per leading zero. For 2500000, divisor falls from 1e9 to 1e6 and beforeMark
      // from 4 to 1, so the mark follows the first digit.
      while(amount / divisor == 0 && divisor > 0) {
         divisor /= 10;
         beforeMark--;
      }
      // Large amounts keep three digits and four-digit amounts all four; the length < 8 bound also
      // caps the number of characters.
      int digitsLeft = 3;
      if(amount < 10000) {
         digitsLeft = 4;
      }
      int rest = amount;
      do {
         int digit;
         // Once divisor has reached zero, padding zeros are written, and the trim step below
         // strips them again.
         if(divisor != 0) {
            digit = rest / divisor;
            rest %= divisor;
         } else {
            digit = 0;
         }
         digits = new StringBuffer().append(digits).append(digit).toString();
         divisor /= 10;
         length++;
         beforeMark--;
         digitsLeft--;
         if(beforeMark == 0) {
            if(amount >= 10000) {
               digits = new StringBuffer().append(digits).append(decimalMark).toString();
            } else {
               digits = new StringBuffer().append(digits).append(groupMark).toString();
            }
            length++;
         }
      } while(digitsLeft > 0 && length < 8);
      // Trimming always applies below 1000, and at 10000 or more only when trim is set; 1000..9999
      // keep every digit. Traces, writing the marks as . and ,: 2500000 builds "2.50" and trims to
      // "2.5"; 12000 builds "12.0" and trims to "12", or stays "12.0" untrimmed; 750 builds
      // "750,0" and trims to "750"; 1500 stays "1,500".
      if((trim || amount < 1000) && (amount < 1000 || amount >= 10000)) {
         for(; length > 0 && digits.charAt(length - 1) == '0'; length--) {
         }
         // When trimming stops on a mark, the mark is removed too, so the digits never end in a
         // separator.
         if(digits.charAt(length - 1) == decimalMark || digits.charAt(length - 1) == groupMark) {
            length--;
         }
         digits = digits.substring(0, length);
      }
      // The three parts are passed through screen.labelTexts, so this overwrites whatever that
      // array held.
      Text pattern = GameCanvas.loadTextInto(435, GameScreen.textBuffers[2]);
      screen.labelTexts[0] = currency;
      screen.labelTexts[1] = new Text(digits);
      screen.labelTexts[2] = suffix;
      return pattern.format(screen.labelTexts);
   }

   /**
    * Same as formatMoney with trimming on.
    */
   public final Text formatMoneyTrimmed(int amount, int flags) {
      return formatMoney(amount, true);
   }

   /**
    * Watchers get only options 8, 19 and 21. A player who has rolled, unless jailed with all tries
    * used, gets option 1, plus 27 when in debt. Otherwise the options depend on the roll, the jail
    * and the release cards. Options 4 and 5 always end the list.
    */
   public final void showTurnMenu() {
      addText(271);
      dialog.setSelected(0);
      if(Career.isPurchasePending()) {
         addOption(81, 8);
         addOption(91, 19);
         addOption(92, 21);
      } else if(Career.getCurrentPlayer().rolled && (!Career.getCurrentPlayer().isInJail() || !Career.getCurrentPlayer().usedAllJailTries())) {
         if(Career.getCurrentPlayer().isInDebt()) {
            addOption(70, 1);
            addOption(71, 27);
            dialog.setSelected(2);
         } else {
            addOption(73, 1);
         }
      } else {
         if(Career.getCurrentPlayer().isInJail() && Career.getCurrentPlayer().usedAllJailTries() && Career.getCurrentPlayer().rolled || Career.getCurrentPlayer().isInDebt()) {
            // Option 27 is added and preselected in debt, or in jail with all tries used, no release
            // card and less than 50.
            if(Career.getCurrentPlayer().isInDebt() || Career.getCurrentPlayer().isInJail() && Career.getCurrentPlayer().usedAllJailTries() && Career.getCurrentPlayer().rolled
                  && !Career.getCurrentPlayer().hasReleaseCard() && Career.getCurrentPlayer().money < 50) {
               addOption(70, 1);
               addOption(71, 27);
               dialog.setSelected(2);
            }
         } else {
            addOption(72, 0);
         }
         // Jailed players get option 3 when they hold a release card, and always option 2; both
         // come after the options above.
         if(Career.getCurrentPlayer().isInJail() && Career.getCurrentPlayer().hasReleaseCard()) {
            addOption(75, 3);
         }
         if(Career.getCurrentPlayer().isInJail()) {
            addOption(74, 2);
         }
      }
      addOption(76, 4);
      addOption(77, 5);
      dialog.setColors(7153005, 5160309);
      dialog.highlightColor = 16711935;
      dialog.setAlign(1);
      dialog.setPadding(0);
   }

   /**
    * Fills the dialog with a slot's deed: the name as a title, rent lines by group, then the
    * price, street-only lines and the mortgage value, sized to the deed. With brief set, only the
    * line for the slot's current level is kept and the owner's token replaces everything from the
    * price on.
    */
   public final void showSlotInfo(int slot, boolean brief) {
      addEntry(293 + slot, -1, 64);
      // Street groups colour the title with their group colour, and other positive groups with one
      // fixed colour; all other slots keep the dialog's title colour.
      if(Career.getGroup(slot) >= 1 && Career.getGroup(slot) <= 8) {
         dialog.titleColor = Career.groupColors[Career.getGroup(slot)];
      } else if(Career.getGroup(slot) > 0) {
         dialog.titleColor = 16777215;
      }
      // Group 10: base rent (level 0), then three lines for levels 1..3. Brief keeps only the line
      // matching Career.levelOf, so level 0 shows no level line.
      if(Career.getGroup(slot) == 10) {
         addEntry(436, -1, 32);
         screen.tempText = GameCanvas.loadText(400);
         screen.tempText = screen.tempText.append(GameCanvas.loadTextInto(278, GameScreen.textBuffers[0]));
         screen.tempText = screen.tempText.append(formatMoney(Career.getRentAtLevel(slot, 0), true));
         addTextEntry(screen.tempText, -1, 288);
         for(int level = 0; level < 3; level++) {
            if(!brief || level + 1 == Career.levelOf(slot)) {
               screen.tempText = GameCanvas.loadText(405 + level);
               screen.tempText = screen.tempText.append(GameCanvas.loadTextInto(278, GameScreen.textBuffers[0]));
               screen.tempText = screen.tempText.append(formatMoney(Career.getRentAtLevel(slot, level + 1), true));
               addTextEntry(screen.tempText, -1, 288);
            }
         }
      } else if(Career.getGroup(slot) == 11) {
         if(!brief || !Career.hasGroupOwner(11)) {
            addEntry(414, -1, 32);
         }
         if(!brief || Career.hasGroupOwner(11)) {
            addEntry(415, -1, 32);
         }
      } else {
         screen.tempText = GameCanvas.joinText(GameCanvas.loadText(400), formatMoney(Career.getRentAtLevel(slot, 0), true));
         addTextEntry(screen.tempText, -1, 32);
         for(int level = 0; level < 4; level++) {
            if(!brief || level == Career.getBuildingCount(slot) - 1) {
               screen.tempText = GameCanvas.loadText(401 + level);
               screen.tempText = screen.tempText.append(GameCanvas.loadText(278));
               screen.tempText = screen.tempText.append(formatMoney(Career.getRentAtLevel(slot, level + 1), true));
               addTextEntry(screen.tempText, -1, 288);
            }
         }
         if(!brief || Career.getHotelLevel() == Career.getBuildingCount(slot)) {
            screen.tempText = GameCanvas.joinText(GameCanvas.loadText(408), formatMoney(Career.getRentAtLevel(slot, 5), true));
            addTextEntry(screen.tempText, -1, 32);
         }
      }
      if(brief) {
         addEntry(416, -1, 32);
         // brief needs an owned slot, since getOwner is passed to Career.getPlayer.
         addEntry(257 + Career.getPlayer(Career.getOwner(slot)).token, -1, 128);
         return;
      }
      // Full deeds add the price, two lines from Career.getRent for streets and the mortgage
      // value, then shrink the dialog to the deed size, 6 pixels less in height.
      screen.tempText = GameCanvas.joinText(GameCanvas.loadText(409), formatMoney(Career.getPrice(slot), true));
      addTextEntry(screen.tempText, -1, 32);
      if(Career.getGroup(slot) >= 1 && Career.getGroup(slot) <= 8) {
         screen.tempText = GameCanvas.joinText(GameCanvas.loadText(410), formatMoney(Career.getRent(slot), true));
         addTextEntry(screen.tempText, -1, 32);
         screen.tempText = GameCanvas.joinText(GameCanvas.loadText(411), formatMoney(Career.getRent(slot), true));
         screen.tempText = GameCanvas.joinText(screen.tempText, GameCanvas.loadText(412));
         addTextEntry(screen.tempText, -1, 32);
      }
      screen.tempText = GameCanvas.joinText(GameCanvas.loadText(413), formatMoney(Career.getMortgageValue(slot), true));
      addTextEntry(screen.tempText, -1, 128);
      dialog.setAlign(1);
      dialog.setPadding(0);
      dialog.setBounds(screen.deedWidth, screen.deedHeight - 6, screen.deedWidth, screen.deedHeight - 6);
   }

   /**
    * Four-line message whose third line is text 273 + player.
    */
   public final void showPlayerTurnMessage(int player) {
      addEntry(173, -1, 2);
      addText(174);
      addText(273 + player);
      addText(8);
   }

   // Moves the trade cursor to the nearest cell in the given direction; indexes 40..79 are the right half.
   public final void moveTradeCursor(int direction) {
      // Both halves show the same layout, so a focus of 40..79 uses cell focus - 40 shifted right
      // by width/2.
      int current = screen.focusIndex % 40;
      int centerX = slotRects[current].x + (slotRects[current].width >> 1);
      int centerY = slotRects[current].y + (slotRects[current].height >> 1);
      // searchRect is the strip beyond the current cell: 0 everything above it, 1 everything
      // below, 2 to its left within its row band, 3 to its right.
      switch(direction) {
         case 0:
            screen.searchRect.set(0, 0, width, slotRects[current].y);
            break;
         case 1:
            screen.searchRect.set(0, slotRects[current].y + slotRects[current].height, width, height - slotRects[current].y - slotRects[current].height);
            break;
         case 2:
            screen.searchRect.set(0, slotRects[current].y, slotRects[current].x, slotRects[current].height);
            break;
         case 3:
            screen.searchRect.set(slotRects[current].x + slotRects[current].width, slotRects[current].y, width - slotRects[current].x - slotRects[current].width, slotRects[current].height);
            break;
         default:
            break;
      }
      // For a right-half focus the centre moves right by half the screen, a left search also
      // covers the shifted span, and a right search starts half a screen further right.
      if(screen.focusIndex >= 40) {
         centerX += width >> 1;
         if(direction != 0 && direction != 1) {
            if(direction == 2) {
               screen.searchRect.width += width >> 1;
            } else {
               screen.searchRect.x += width >> 1;
               screen.searchRect.width -= width >> 1;
            }
         }
      }
      // Zero-sized strips and cells are widened to 1, so a cell parked at (-1, -1, 0, 0) or a
      // strip at the screen edge still has an area to test.
      screen.searchRect.width = Math.max(screen.searchRect.width, 1);
      screen.searchRect.height = Math.max(screen.searchRect.height, 1);
      int bestDistance = width * height;
      int best = screen.focusIndex;
      for(int index = 0; index < 80; index++) {
         if(index != screen.focusIndex) {
            Rect cell = slotRects[index % 40];
            // Side 0 cannot reach the right half's buttons (entries 40 and 50), and side 1 cannot
            // reach the left half's (0 and 10).
            if((screen.activeSide != 0 || index != 40 && index != 50) && (screen.activeSide != 1 || index != 0 && index != 10)) {
               tmpRect.copy(cell);
               tmpRect.width = Math.max(tmpRect.width, 1);
               tmpRect.height = Math.max(tmpRect.height, 1);
               if(index >= 40) {
                  tmpRect.x += width >> 1;
               }
               if(screen.searchRect.intersects(tmpRect)) {
                  int x = cell.x + (cell.width >> 1);
                  if(index >= 40) {
                     x += width >> 1;
                  }
                  int y = cell.y + (cell.height >> 1);
                  // The nearest cell wins by squared distance between centres; on a tie the first
                  // candidate found is kept.
                  int distance = (x - centerX) * (x - centerX) + (y - centerY) * (y - centerY);
                  if(distance < bestDistance) {
                     bestDistance = distance;
                     best = index;
                  }
               }
            }
         }
      }
      // With screen.secondOption set, landing on button 10 is refused and focus stays where it
      // was.
      if(screen.secondOption && best == 10) {
         best = screen.focusIndex;
      }
      screen.focusIndex = best;
   }

   /**
    * Rebuilds slotRects as the trade grid in left-half coordinates, which drawTradeScreen repeats
    * in the right half. Streets go in four rows of paired groups, stations and utilities in a
    * fifth, slots 7 and 22 become two half-height card boxes below, slots 0 and 10 the two bottom
    * buttons, and every other slot is parked at (-1, -1, 0, 0).
    */
   public final void layoutTradeScreen() {
      GameCanvas.resetTailRegions();
      int top = (screen.rowHeight << 1) + screen.smallFont.height;
      int bottom = screen.footerHeight + (screen.smallFont.height << 1) + 2;
      int available = height - top - bottom - 1 - 1;
      int halfWidth = (width >> 1) - 1 - 1;
      int cellHeight;
      int cellWidth;
      // Cells are 17:12 tall to wide and take 5.5 cell heights plus 5 pixels of the free height,
      // unless six cells plus 6 pixels would overflow the half width, in which case the width
      // decides. Example: available 200 and halfWidth 118 give height 35 and width 24, which is
      // too wide, so the width becomes 18 and the height 25.
      if((cellWidth = (cellHeight = (available - 5) * 10 / 55) * 12 / 17) > (halfWidth - 4 - 2) / 6) {
         cellHeight = (cellWidth = (halfWidth - 4 - 2) / 6) * 17 / 12;
      }
      // The height left over is spread as up to five row gaps; for the example above, (200 - 5 -
      // 137) / 5 = 11.
      int gap = Math.max((available - 5 - cellHeight * 55 / 10) / 5, 0);
      int rowWidth = (cellWidth << 2) + (cellWidth << 1) + 4 + 2;
      int group = 1;
      int column = 0;
      int leftEdge = 1 + rowWidth - (rowWidth >> 1);
      int rightEdge = 1 + (rowWidth >> 1);
      for(int slot = 0; slot < 40; slot++) {
         Rect cell = slotRects[slot];
         if(Career.getGroup(slot) >= 1 && Career.getGroup(slot) <= 8) {
            if(Career.getGroup(slot) != group) {
               group = Career.getGroup(slot);
               column = 0;
            }
            // Group g sits in row (g - 1) / 2. Odd groups start from the left edge and even groups
            // end at the right edge, with columns counted from 3 down so that a three-cell group
            // fills the row to its edge.
            if(group % 2 != 0) {
               cell.set((width >> 2) - leftEdge + column * (cellWidth + 1), top + (group - 1 >> 1) * (cellHeight + 1 + gap) + 1, cellWidth, cellHeight);
            } else {
               cell.set((width >> 2) + rightEdge - (3 - column) * (cellWidth + 1), top + (group - 1 >> 1) * (cellHeight + 1 + gap) + 1, cellWidth, cellHeight);
            }
            column++;
         } else {
            cell.set(-1, -1, 0, 0);
         }
      }
      int stationColumn = 0;
      for(int slot = 0; slot < 40; slot++) {
         if(Career.getGroup(slot) == 10) {
            // Stations fill row 4 from the left, and utilities end at the right edge of the same
            // row.
            slotRects[slot].set((width >> 2) - leftEdge + stationColumn * (cellWidth + 1), top + 4 * (cellHeight + 1 + gap) + 1, cellWidth, cellHeight);
            stationColumn++;
         }
      }
      int utilityColumn = 0;
      for(int slot = 0; slot < 40; slot++) {
         if(Career.getGroup(slot) == 11) {
            slotRects[slot].set((width >> 2) + rightEdge - (2 - utilityColumn) * (cellWidth + 1), top + 4 * (cellHeight + 1 + gap) + 1, cellWidth, cellHeight);
            utilityColumn++;
         }
      }
      int cardWidth = cellWidth * 3 >> 1;
      int cardY = top + 5 * (cellHeight + 1 + gap) + 1;
      // Slots 7 and 22 become the card boxes that toggleCardOffer checks for cards 0 and 1.
      slotRects[7].set((width >> 2) - 2 - cardWidth, cardY, cardWidth, cellHeight >> 1);
      slotRects[22].set((width >> 2) + 2, cardY, cardWidth, cellHeight >> 1);
      int buttonWidth = (width >> 1) - 2;
      int buttonHeight = screen.smallFont.height;
      // Slots 0 and 10 become the two buttons that handleTradeKey reacts to, stacked above the
      // footer.
      slotRects[0].set(1, height - screen.footerHeight - (screen.smallFont.height << 1) - 2, buttonWidth, buttonHeight);
      slotRects[10].set(1, height - screen.footerHeight - screen.smallFont.height - 2, buttonWidth, buttonHeight);
      drawTradeScreen();
   }

   /**
    * Paints both halves. Each gets its player's averaged colour and darker edge lines, then every
    * slot with a positive group via drawTradeSlot, where owned means owned by that side's player
    * and selected means focusIndex points at it in that half.
    */
   public final void drawTradeScreen() {
      Painter g = screen.graphics;
      for(int side = 0; side < 2; side++) {
         screen.headerRect.set((width >> 1) * side, 0, (width >> 1) * (side + 1), height);
         g.fillRect(screen.headerRect, GameScreen.averageColor(Career.playerColors[screen.playerSlots[side]], 8421504));
         g.drawLine((width >> 1) * side, 0, (width >> 1) * side, height, GameScreen.averageColor(Career.playerColors[screen.playerSlots[side]], 0));
         g.drawLine((width >> 1) * (side + 1) - 1, 0, (width >> 1) * (side + 1) - 1, height, GameScreen.averageColor(Career.playerColors[screen.playerSlots[side]], 0));
         g.translate((width >> 1) * side, -slotRects[1].y);
         for(int slot = 0; slot < 40; slot++) {
            if(Career.getGroup(slot) > 0) {
               drawTradeSlot(g, slotRects[slot], slot, Career.getOwner(slot) == screen.playerSlots[side], slot == screen.focusIndex - side * 40);
            }
         }
         g.translate(0, 0);
      }
   }

   public final void drawTradeSlot(Painter g, Rect cell, int slot, boolean owned, boolean selected) {
      // The bar height is 28% of the cell, kept between 4 and the cell height.
      int bar = cell.height * 28 / 100;
      // fixed seed keeps the text lines the same every frame; the random state is restored at the end
      int savedSeed = Utils.random(65536);
      Utils.setSeed(0);
      if(bar < 4) {
         bar = 4;
      }
      if(bar > cell.height) {
         bar = cell.height;
      }
      // Cells owned by this side are bright, with another tone when mortgaged; cells owned by
      // anyone else are darkened, so each half highlights only its own holdings.
      if(owned) {
         if(Career.isMortgaged(slot)) {
            g.fillFramed(cell, 0, 10526880);
         } else {
            g.fillFramed(cell, 0, 16777215);
         }
      } else {
         g.fillFramed(cell, 0, GameScreen.averageColor(0, 8421504));
      }
      if(selected) {
         screen.drawRingGrow(g, cell, 2, 16771584, GameScreen.averageColor(0, 16771584));
      }
      if(Career.getGroup(slot) >= 1 && Career.getGroup(slot) <= 8) {
         tmpRect.set(cell.x, cell.y, cell.width, bar);
         // A mortgaged street of this side shows a thin dark strip two pixels down instead of its
         // colour bar.
         if(owned) {
            if(Career.isMortgaged(slot)) {
               tmpRect.y = cell.y + 2;
               tmpRect.height = 2;
               tmpRect.x += 2;
               tmpRect.width -= 4;
               g.fillRect(tmpRect, 0);
            } else {
               g.fillFramed(tmpRect, 0, Career.groupColors[Career.getGroup(slot)]);
            }
         } else {
            g.fillFramed(tmpRect, 0, GameScreen.averageColor(0, Career.groupColors[Career.getGroup(slot)]));
         }
         if(owned) {
            // Owned streets get centred lines every 2 pixels below the bar, each of random length
            // below width - 4.
            for(int y = cell.y + cell.height - 3; y > cell.y + bar + 1; y -= 2) {
               int lineLength = Utils.random(cell.width - 4);
               g.drawLine(cell.x + (cell.width - lineLength >> 1), y, cell.x + cell.width - (cell.width - lineLength >> 1) - 1, y, 8421504);
            }
         }
      } else if(Career.getGroup(slot) == 10) {
         // Stations and utilities use glyph frames: 13/14 for stations, 15/16 for slot 12 and
         // 17/18 for other utilities, with the owned frame first in each pair.
         if(owned) {
            screen.glyphSprite.setAnimation(13);
         } else {
            screen.glyphSprite.setAnimation(14);
         }
         screen.glyphSprite.draw(g, cell.x + (cell.width - screen.glyphSprite.getWidth() >> 1), cell.y + (cell.height - screen.glyphSprite.getHeight() >> 1));
      } else if(Career.getGroup(slot) == 11) {
         if(slot == 12) {
            if(owned) {
               screen.glyphSprite.setAnimation(15);
            } else {
               screen.glyphSprite.setAnimation(16);
            }
         } else if(owned) {
            screen.glyphSprite.setAnimation(17);
         } else {
            screen.glyphSprite.setAnimation(18);
         }
         screen.glyphSprite.draw(g, cell.x + (cell.width - screen.glyphSprite.getWidth() >> 1), cell.y + (cell.height - screen.glyphSprite.getHeight() >> 1));
      }
      Utils.setSeed(savedSeed);
   }

   /**
    * Applies and checks the page being left, then builds the requested page: 0 the player seats, 1
    * the rules, 2 the starting roll, 3 the page after it. Below 0 it returns to screen 2, and 4 or
    * more opens screen 9. Setting screen.setupPage to -1 beforehand skips the apply step.
    */
   public final void showSetupPage(int page) {
      int useDefaults = 0;
      GameCanvas.image = null;
      if(screen.setupPage >= 0) {
         if(screen.setupPage == 0) {
            // Seat rows come in pairs: 1 + 2n holds the seat type (0 empty, 1 human, 2..4 computer
            // with difficulty type - 2) and 2 + 2n the token. Filled seats are packed into players
            // 0, 1, ... in order.
            Career.setPlayerCount(screen.menuItems[0][3] + 2);
            int players = 0;
            int humans = 0;
            for(int n = 0; n < 4; n++) {
               if(screen.menuItems[1 + n * 2][3] != 0) {
                  Career.getPlayer(players).token = screen.menuItems[2 + n * 2][3];
                  Career.getPlayer(players).setHuman(screen.menuItems[1 + n * 2][3] == 1);
                  Career.getPlayer(players).setDifficulty(screen.menuItems[1 + n * 2][3] == 1 ? 0 : screen.menuItems[1 + n * 2][3] - 2);
                  if(Career.getPlayer(players).human) {
                     humans++;
                  }
                  players++;
               }
            }
            // Fewer than 2 filled seats, or no human, shows an error and returns, leaving
            // setupPage and the shown page unchanged.
            int error = -1;
            if(players < 2) {
               error = 109;
            } else if(humans < 1) {
               error = 108;
            }
            if(error >= 0) {
               addText(106);
               addText(error);
               addText(8);
               screen.dialogOpen = true;
               return;
            }
            Career.setPlayerCount(players);
         } else if(screen.setupPage == 1) {
            // Row 9 reloads page 1 with its default values. Otherwise the rules are applied only
            // from row 8 or when going to a lower page; a forward move from any other row does
            // nothing.
            if(screen.selectedRow == 9) {
               useDefaults = 1;
               page = 1;
            } else {
               if(screen.selectedRow != 8 && page > screen.setupPage) {
                  return;
               }
               Career.setAuctionMode(screen.menuItems[0][3]);
               // menuItems[1][1] is 3 for this row, so values 0 and 1 give hotel level 4 and 5.
               Career.setHotelLevel(screen.menuItems[1][3] + screen.menuItems[1][1] + 1);
               // Parking value 0 gives 0, 1 gives -1, and 2..4 give 250, 500 and 750.
               switch(screen.menuItems[2][3]) {
                  case 0:
                     Career.setParkingRule(0);
                     break;
                  case 1:
                     Career.setParkingRule(-1);
                     break;
                  default:
                     Career.setParkingRule(250 * (screen.menuItems[2][3] - 1));
                     break;
               }
               // Start money is 500 * (value + 1), so value 2 gives 1500. The go bonus is 0, then
               // 100 << (value - 1) for 100, 200 and 400.
               Career.setStartMoney(500 * (screen.menuItems[3][3] + 1));
               int bonus = screen.menuItems[4][3];
               if(bonus == 0) {
                  Career.setGoBonus(0);
               } else {
                  Career.setGoBonus(100 << bonus - 1);
               }
               Career.setAuctionsEnabled(screen.menuItems[5][3] != 0);
               Career.setTimeLimit(screen.menuItems[6][3] * 2);
               Career.setFastMode(screen.menuItems[7][3] != 0);
            }
         }
      }
      // two players may not pick the same team
      if(screen.setupPage == 0 && page == 2) {
         for(int n = 1; n < 4; n++) {
            int other = 0;
            while(other < n) {
               // only seats that are not empty are compared
               if(screen.menuItems[1 + n * 2][3] == 0 || screen.menuItems[1 + other * 2][3] == 0 || screen.menuItems[2 + n * 2][3] != screen.menuItems[2 + other * 2][3]) {
                  other++;
                  continue;
               }
               // Career already holds the new seats at this point; only the page change is
               // cancelled. The break leaves only the inner loop, and dialog.clear() means a
               // second clash found as n continues replaces the message instead of adding to it.
               dialog.clear();
               addText(106);
               addText(107);
               addText(8);
               screen.dialogOpen = true;
               page = 0;
               break;
            }
         }
      }
      screen.setupPage = page;
      if(screen.setupPage < 0) {
         screen.setScreen(2);
         return;
      }
      if(screen.setupPage == 0) {
         // Page 0 rows: row 0 starts the game (label 102), rows 1..8 are the seat pairs with 5
         // types and 12 tokens, and row 9 opens the rules (label 103); handleSetupKey acts on rows
         // 0 and 9. The seat type is 0 for seats past the player count, otherwise 1 for a human or
         // difficulty + 2.
         clearMenuItems();
         addMenuItem(-2, 102, 1, 0, false);
         for(int n = 0; n < 4; n++) {
            if(n >= Career.getPlayerCount()) {
               addMenuItem(-2, 120, 5, 0, false);
            } else {
               addMenuItem(-2, 120, 5, 1 + (Career.getPlayer(n).human ? 0 : Career.getPlayer(n).difficulty + 1), false);
            }
            addMenuItem(-2, 257, 12, Career.getPlayer(n).token, false);
         }
         addMenuItem(-2, 103, 1, 0, false);
         screen.setLabels(284, 282);
         return;
      }
      if(screen.setupPage == 2) {
         // every player rolls until all totals differ; the highest roll starts
         for(int n = 0; n < Career.getPlayerCount(); n++) {
            int retry = 1;
            while(retry != 0) {
               retry = 0;
               Career.rollDice(false);
               screen.menuItems[10 + n][0] = Career.getDie(0);
               screen.menuItems[10 + n][1] = Career.getDie(1);
               for(int other = 0; other < Career.getPlayerCount(); other++) {
                  // A tie with any other player's row makes this player roll again.
                  if(other != n && screen.menuItems[10 + n][0] + screen.menuItems[10 + n][1] == screen.menuItems[10 + other][0] + screen.menuItems[10 + other][1]) {
                     retry = 1;
                  }
               }
            }
         }
         // menuItems[14] holds the best total in [0] and its player in [1]; the starting -1 lets
         // any total win the first comparison.
         screen.menuItems[14][0] = -1;
         for(int n = 0; n < Career.getPlayerCount(); n++) {
            if(screen.menuItems[10 + n][0] + screen.menuItems[10 + n][1] > screen.menuItems[14][0]) {
               screen.menuItems[14][0] = screen.menuItems[10 + n][0] + screen.menuItems[10 + n][1];
               screen.menuItems[14][1] = n;
            }
         }
         Career.setStartingPlayer(screen.menuItems[14][1]);
         // Gives the roll page 1000 per player on stateTimer; fire on page 2 sets it to zero.
         screen.stateTimer = 1000 * Career.getPlayerCount();
         screen.setLabels(-1, 283);
         return;
      }
      if(screen.setupPage == 3) {
         screen.setLabels(-1, 283);
         return;
      }
      if(screen.setupPage == 1) {
         clearMenuItems();
         // Page 1 rows 0..7 are rules with their option counts and default values (row 3's value 2
         // means 1500), and rows 8..10 are single-option actions: back to page 0, defaults and
         // themes. Row 1's label doubles as the hotel level offset.
         setMenuItem(0, 93, 129, 3, 2, false);
         setMenuItem(1, 94, 3, 2, 1, true);
         setMenuItem(2, 95, 132, 5, 0, false);
         setMenuItem(3, 96, 137, 4, 2, false);
         setMenuItem(4, 97, 141, 4, 2, false);
         setMenuItem(5, 99, 145, 2, 0, false);
         setMenuItem(6, 98, 147, 3, 0, false);
         setMenuItem(7, 100, 125, 2, 1, false);
         setMenuItem(8, -2, 89, 1, 0, false);
         setMenuItem(9, -2, 101, 1, 0, false);
         setMenuItem(10, -2, 447, 1, 0, false);
         screen.setLabels(288, -1);
         // Without defaults the rows are loaded from Career, inverting the apply step. For
         // example, parking 500 gives 3, a go bonus of 400 gives 3, and any bonus other than 0,
         // 100 and 400 gives 2.
         if(useDefaults == 0) {
            int mode;
            if(Career.getAuctionMode() == 0) {
               mode = 0;
            } else if(Career.getAuctionMode() == 1) {
               mode = 1;
            } else {
               mode = 2;
            }
            screen.menuItems[0][3] = mode;
            int levels;
            if(Career.getHotelLevel() == 4) {
               levels = 0;
            } else {
               levels = 1;
            }
            screen.menuItems[1][3] = levels;
            int parking;
            if(Career.parkingRule() == -1) {
               parking = 1;
            } else if(Career.parkingRule() == 250) {
               parking = 2;
            } else if(Career.parkingRule() == 500) {
               parking = 3;
            } else if(Career.parkingRule() == 750) {
               parking = 4;
            } else {
               parking = 0;
            }
            screen.menuItems[2][3] = parking;
            new StringBuffer().append("starting money is ").append(Career.startMoney()).append(" and val is ")
                  .append(Career.startMoney() / 500 - 1).toString();
            screen.menuItems[3][3] = Career.startMoney() / 500 - 1;
            int bonusIndex;
            if(Career.getGoBonus() == 0) {
               bonusIndex = 0;
            } else if(Career.getGoBonus() == 100) {
               bonusIndex = 1;
            } else if(Career.getGoBonus() == 400) {
               bonusIndex = 3;
            } else {
               bonusIndex = 2;
            }
            screen.menuItems[4][3] = bonusIndex;
            int auctions;
            if(Career.auctionsEnabled()) {
               auctions = 1;
            } else {
               auctions = 0;
            }
            screen.menuItems[5][3] = auctions;
            screen.menuItems[6][3] = Career.timeLimit() / 2;
            int fast;
            if(!Career.isFastMode()) {
               fast = 0;
            } else {
               fast = 1;
            }
            screen.menuItems[7][3] = fast;
            return;
         }
         // After loading defaults, the cursor stays on row 9.
         screen.selectedRow = 9;
         screen.setLabels(288, 282);
         return;
      }
      screen.setScreen(9);
   }

   /**
    * Key router for the setup screen. On the theme screen (47), back returns to screen 7 and other
    * keys go to handleChoiceKey first.
    */
   public final void handleSetupKey(int source, int key) {
      if(screen.screenId == 47) {
         if(key == 13) {
            screen.setScreen(7);
            return;
         }
         handleChoiceKey(key);
      }
      switch(key) {
         case 1:
         case 14:
            // Fire on page 0: row 0 starts the roll (page 2) and row 9 opens the rules. Page 2
            // moves on to page 3 and clears the roll timer, and page 3 goes to page 4, which opens
            // screen 9.
            if(screen.setupPage == 0) {
               if(screen.selectedRow == 0) {
                  showSetupPage(2);
                  return;
               }
               if(screen.selectedRow == 9) {
                  showSetupPage(1);
                  return;
               }
               break;
            }
            if(screen.setupPage == 2) {
               showSetupPage(3);
               screen.stateTimer = 0;
               return;
            }
            if(screen.setupPage == 3) {
               showSetupPage(4);
               return;
            }
            if(screen.setupPage == 1) {
               if(screen.selectedRow == 8) {
                  showSetupPage(0);
                  return;
               }
               if(screen.selectedRow == 9) {
                  showSetupPage(1);
                  return;
               }
               if(screen.selectedRow == 10) {
                  setupThemeVisited = 1;
                  // the theme screen returns to page 0, so the rules are saved as row 8 does
                  showSetupPage(0);
                  screen.setScreen(47);
                  return;
               }
            }
            break;
         case 13:
            // Back on pages 0 and 1 sets setupPage to -1 first so that showSetupPage skips the
            // apply step. Back from page 1 therefore drops unsaved rule edits, and back from page
            // 0 goes to -1 and screen 2. Pages 2 and up treat back like fire.
            if(screen.setupPage < 2) {
               int previous = screen.setupPage;
               screen.setupPage = -1;
               showSetupPage(previous - 1);
            }
            if(screen.setupPage < 0) {
               screen.setScreen(2);
               return;
            }
            if(screen.setupPage >= 2) {
               handleSetupKey(source, 14);
               return;
            }
            break;
         default:
            if(screen.setupPage < 2) {
               handleMenuKey(key);
               // On page 0, an up or down move that lands on the token row of an empty seat is
               // repeated, so those rows are skipped.
               if(screen.setupPage == 0 && screen.selectedRow > 0 && (screen.selectedRow & 1) == 0 && screen.menuItems[screen.selectedRow - 1][3] == 0) {
                  handleMenuKey(key);
               }
            }
            break;
      }
   }

   /**
    * A row counts as empty while its title id is -1, so callers use -2 for rows without a title;
    * the selection is reset so that the next add selects again.
    */
   public final void clearMenuItems() {
      for(int n = 0; n < 16; n++) {
         screen.menuItems[n][0] = -1;
      }
      screen.selectedRow = -1;
   }

   /**
    * Fills the first empty row; when all 16 rows are taken, the item is dropped without notice. A
    * menu with no selection selects row 0, not the new row.
    */
   public final void addMenuItem(int titleId, int label, int optionCount, int value, boolean numeric) {
      int index = 0;
      while(index < 16) {
         int[] item = screen.menuItems[index];
         if(item[0] != -1) {
            index++;
            continue;
         }
         item[0] = titleId;
         item[1] = label;
         item[2] = optionCount;
         item[3] = value;
         if(numeric) {
            item[4] = 1;
         } else {
            item[4] = 0;
         }
         break;
      }
      if(screen.selectedRow == -1) {
         screen.selectedRow = 0;
      }
   }

   /**
    * Writes a fixed row; indexes outside 0..15 are ignored. The first row written after
    * clearMenuItems becomes the selection.
    */
   public final void setMenuItem(int index, int titleId, int label, int optionCount, int value, boolean numeric) {
      if(index >= 0 && index < 16) {
         int[] item = screen.menuItems[index];
         item[0] = titleId;
         item[1] = label;
         item[2] = optionCount;
         item[3] = value;
         if(numeric) {
            item[4] = 1;
         } else {
            item[4] = 0;
         }
         if(screen.selectedRow == -1) {
            screen.selectedRow = index;
         }
         return;
      }
   }

   /**
    * Shared menu key handling: fire runs the actions of the options screen (3), up and down move
    * between filled rows, and left and right cycle the selected row's value. Screen-specific side
    * effects and soft labels follow.
    */
   public final void handleMenuKey(int key) {
      int changed = 0;
      int start = screen.selectedRow;
      switch(key) {
         case 1:
         case 14:
            if(screen.screenId == 3) {
               // Row 4 asks for confirmation, row 5 opens screen 45 or 44 depending on
               // overlayActive, and row 7 opens the theme screen.
               if(screen.selectedRow == 4) {
                  addText(158);
                  addText(159);
                  GameScreen.addYesNoOptions(dialog, 64);
                  dialog.setSelected(2);
                  screen.dialogOpen = true;
                  screen.setLabels(284, 282);
                  break;
               }
               if(screen.selectedRow == 5) {
                  if(screen.overlayActive) {
                     screen.setScreen(45);
                     break;
                  }
                  screen.setScreen(44);
                  break;
               }
               if(screen.selectedRow == 7) {
                  optionsThemeVisited = 1;
                  screen.setScreen(47);
               }
            }
            break;
         case 2:
            // Wraps through all 16 rows, skipping empty ones; stopping at start keeps a menu with
            // one row or none from looping forever.
            do {
               screen.selectedRow--;
               if(screen.selectedRow < 0) {
                  screen.selectedRow = 15;
               }
            } while(screen.selectedRow != start && screen.menuItems[screen.selectedRow][0] == -1);
            if(screen.screenId == 3) {
               // Rows with a single option are actions, so they get the right label 282.
               if(screen.menuItems[screen.selectedRow][2] == 1) {
                  screen.setLabels(284, 282);
                  break;
               }
               screen.setLabels(284, -1);
            }
            break;
         case 3:
            do {
               screen.selectedRow++;
               if(screen.selectedRow >= 16) {
                  screen.selectedRow = 0;
               }
            } while(screen.selectedRow != start && screen.menuItems[screen.selectedRow][0] == -1);
            if(screen.screenId == 3) {
               if(screen.menuItems[screen.selectedRow][2] == 1) {
                  screen.setLabels(284, 282);
                  break;
               }
               screen.setLabels(284, -1);
            }
            break;
         case 4: {
            int[] item = screen.menuItems[screen.selectedRow];
            // Values wrap within 0..count-1: left from 0 goes to count - 1, and right from the
            // last value goes to 0.
            item[3]--;
            if(item[3] < 0) {
               item[3] = item[2] - 1;
            }
            changed = 1;
            break;
         }
         case 5: {
            int[] item = screen.menuItems[screen.selectedRow];
            item[3]++;
            if(item[3] >= item[2]) {
               item[3] = 0;
            }
            changed = 1;
            break;
         }
         default:
            break;
      }
      if(screen.screenId == 3) {
         if(changed == 0 || screen.selectedRow != 2 || screen.menuItems[screen.selectedRow][3] != 1) {
            // Changing row 0 to 1 plays effect 7; changing it to any other value stops the sound.
            if(changed != 0 && screen.selectedRow == 0 && screen.menuItems[screen.selectedRow][3] == 1) {
               screen.playSoundEffect(7);
            } else if(changed != 0 && screen.selectedRow == 0) {
               GameCanvas.stopSound();
            }
         }
         // Options rows map to global toggles: row 0 to toggles[0], row 3 nonzero to toggles[5]
         // and row 3 equal to 2 to toggles[6]; toggles[3] is always cleared. Settings are saved
         // only after a value change.
         GameCanvas.toggles[0] = screen.menuItems[0][3] != 0;
         GameCanvas.toggles[3] = false;
         GameCanvas.toggles[5] = screen.menuItems[3][3] != 0;
         GameCanvas.toggles[6] = screen.menuItems[3][3] == 2;
         if(changed != 0) {
            GameCanvas.saveSettings();
         }
      } else if(screen.screenId == 7 && screen.setupPage == 1) {
         int[] moneyItem = screen.menuItems[3];
         int[] limitItem = screen.menuItems[6];
         // In the setup rules, a time limit needs a start money value of 2 (1500) or more. Raising
         // the limit while money is at value 1 bumps money to 2, and lowering money below 2 clears
         // the limit.
         if(screen.selectedRow == 6 && changed != 0 && limitItem[3] != 0 && moneyItem[3] <= 1) {
            moneyItem[3] = 2;
         }
         if(screen.selectedRow == 3 && changed != 0 && moneyItem[3] < 2 && limitItem[3] != 0) {
            limitItem[3] = 0;
         }
      }
      // Multi-value rows have the right label cleared (-1); single rows get 2 on screen 44 and 282
      // elsewhere.
      if(screen.menuItems[screen.selectedRow][2] > 1) {
         screen.setLabels(-2, -1);
         return;
      }
      if(screen.screenId == 44) {
         screen.setLabels(-2, 2);
         return;
      }
      screen.setLabels(-2, 282);
   }

   /**
    * Toggles the offer of jail card 0 or 1 when the cursor is on that card's box (slot 7 or 22,
    * plus 40 for the right side) and that side's player holds the card. Returns true when it
    * toggled, so handleTradeKey stops checking further.
    */
   private boolean toggleCardOffer(int side, int card) {
      int cursor = 7;
      if(card != 0) {
         cursor = 22;
      }
      if(side != 0) {
         cursor += 40;
      }
      if(screen.focusIndex == cursor && Career.getPlayer(screen.playerSlots[side]).hasJailCard(card)) {
         Career.setCardOffered(card, !Career.isCardOffered(card));
         screen.offerChanged = true;
         return true;
      }
      return false;
   }

   /**
    * Trade steps in screen.turnPhase: 0 choose the partner, 1 set the money, 2 move over the grid.
    * Step 4 is set when backing out and step 6 when a confirmation dialog opens; only step 5 makes
    * the method return at once.
    */
   public final void handleTradeKey(int key) {
      int previousCursor = screen.focusIndex;
      int previousStep = screen.turnPhase;
      if(screen.turnPhase == 5) {
         return;
      }
      switch(key) {
         case 1:
         case 14:
            // Fire in steps 0 and 1 advances; entering step 2 puts the cursor on slot 1.
            if(screen.turnPhase < 2) {
               screen.turnPhase++;
               if(screen.turnPhase == 2) {
                  screen.focusIndex = 1;
               }
               break;
            }
            // The card boxes are tried first, then the focused property if it belongs to that
            // half's player, then the buttons at slot 0 and slot 10 of either half.
            if(screen.turnPhase == 2 && !toggleCardOffer(0, 0) && !toggleCardOffer(0, 1) && !toggleCardOffer(1, 0) && !toggleCardOffer(1, 1)) {
               if(screen.focusIndex < 40 && Career.getOwner(screen.focusIndex) == screen.playerSlots[0]) {
                  Career.setSelectedForTrade(screen.focusIndex, !Career.isSelectedForTrade(screen.focusIndex));
                  screen.offerChanged = true;
                  break;
               }
               if(screen.focusIndex >= 40 && Career.getOwner(screen.focusIndex % 40) == screen.playerSlots[1]) {
                  Career.setSelectedForTrade(screen.focusIndex % 40, !Career.isSelectedForTrade(screen.focusIndex % 40));
                  screen.offerChanged = true;
                  break;
               }
               if(screen.focusIndex % 40 == 0 && screen.offerChanged) {
                  int hasOffer = 0;
                  for(int slot = 0; slot < 40; slot++) {
                     if(Career.isSelectedForTrade(slot)) {
                        hasOffer = 1;
                     }
                  }
                  if(Career.getTradeBalance() != 0) {
                     hasOffer = 1;
                  }
                  if(Career.isCardOffered(0) || Career.isCardOffered(1)) {
                     hasOffer = 1;
                  }
                  if(hasOffer == 0) {
                     addText(106);
                     addText(196);
                     addText(436);
                     addText(8);
                  } else {
                     int lines = 4;
                     addEntry(183, -1, 2);
                     addText(190);
                     addText(436);
                     if(Career.cannotPay(screen.activeSide == 0 ? 1 : 0)) {
                        addText(194);
                        lines++;
                     }
                     if(Career.exceedsLimit(screen.activeSide)) {
                        addText(195);
                        lines++;
                     }
                     if(lines != 4) {
                        addText(436);
                        lines++;
                     }
                     GameScreen.addYesNoOptions(dialog, 30);
                     dialog.setSelected(lines - 1);
                     screen.turnPhase = 6;
                  }
                  screen.dialogOpen = true;
                  break;
               }
               // An unchanged offer opens yes/no dialog 31 with the same extra lines.
               if(screen.focusIndex % 40 == 0 && !screen.offerChanged) {
                  int lines = 4;
                  addEntry(181, -1, 2);
                  addText(191);
                  addText(436);
                  if(Career.cannotPay(screen.activeSide == 0 ? 1 : 0)) {
                     addText(194);
                     lines++;
                  }
                  if(Career.exceedsLimit(screen.activeSide)) {
                     addText(195);
                     lines++;
                  }
                  if(lines != 4) {
                     addText(436);
                     lines++;
                  }
                  GameScreen.addYesNoOptions(dialog, 31);
                  dialog.setSelected(lines - 1);
                  screen.dialogOpen = true;
                  screen.turnPhase = 6;
                  break;
               }
               // Slot 10 first undoes unsaved changes; with nothing changed, it asks with yes/no
               // dialog 32.
               if(screen.focusIndex % 40 == 10) {
                  if(screen.offerChanged) {
                     Career.resetTrade();
                     screen.offerChanged = false;
                     break;
                  }
                  addEntry(182, -1, 2);
                  addText(192);
                  addText(436);
                  GameScreen.addYesNoOptions(dialog, 32);
                  dialog.setSelected(3);
                  screen.dialogOpen = true;
                  screen.turnPhase = 6;
               }
            }
            break;
         case 2:
            // Up from the grid with nothing above returns to the money step and parks focus on
            // slot 30.
            if(screen.turnPhase == 2) {
               int before = screen.focusIndex;
               moveTradeCursor(0);
               if(screen.focusIndex == before) {
                  screen.turnPhase--;
                  screen.focusIndex = 30;
               }
            }
            break;
         case 3:
            if(screen.turnPhase == 2) {
               moveTradeCursor(1);
               break;
            }
            if(screen.turnPhase == 1) {
               screen.turnPhase++;
               screen.focusIndex = 1;
            }
            break;
         case 4:
         case 19:
            // Keys 19 and 20 only reach the money step, because the partner and grid branches
            // require 4 or 5. Partner cycling skips side 0's player and bankrupt players.
            if(screen.turnPhase == 0 && key == 4) {
               do {
                  screen.playerSlots[1]--;
                  if(screen.playerSlots[1] < 0) {
                     screen.playerSlots[1] = Career.getPlayerCount() - 1;
                  }
               } while(screen.playerSlots[1] == screen.playerSlots[0] || Career.getPlayer(screen.playerSlots[1]).bankrupt);
               Career.prepareTrade(screen.playerSlots[1], 1);
               drawTradeScreen();
               break;
            }
            if(screen.turnPhase == 1) {
               int money = Career.getTradeBalance();
               Career.setTradeMoney(money - 5);
               // The balance moves in steps of 5 and snaps back onto that grid unless it equals
               // minus side 1's money. From 12, when 7 is stored as set: 7 % 5 is 2, so 5 - 12 % 5
               // = 3 is added, giving 10.
               if(Career.getTradeBalance() % 5 != 0 && Career.getTradeBalance() != -Career.getPlayer(screen.playerSlots[1]).money) {
                  Career.setTradeMoney(Career.getTradeBalance() + (5 - money % 5));
               }
               if(Career.getTradeBalance() != money) {
                  screen.offerChanged = true;
               }
               break;
            }
            if(screen.turnPhase == 2 && key == 4) {
               moveTradeCursor(2);
            }
            break;
         case 5:
         case 20:
            if(screen.turnPhase == 0 && key == 5) {
               do {
                  screen.playerSlots[1] = (screen.playerSlots[1] + 1) % Career.getPlayerCount();
               } while(screen.playerSlots[1] == screen.playerSlots[0] || Career.getPlayer(screen.playerSlots[1]).bankrupt);
               Career.prepareTrade(screen.playerSlots[1], 1);
               drawTradeScreen();
               break;
            }
            if(screen.turnPhase == 1) {
               int money = Career.getTradeBalance();
               Career.setTradeMoney(money + 5);
               // The right key raises the balance by 5, corrects a balance off the 5 grid unless
               // it equals side 0's money, and marks the offer changed only if the balance moved.
               if(Career.getTradeBalance() % 5 != 0 && Career.getTradeBalance() != Career.getPlayer(screen.playerSlots[0]).money) {
                  Career.setTradeMoney(Career.getTradeBalance() - (5 + money % 5));
               }
               if(Career.getTradeBalance() != money) {
                  screen.offerChanged = true;
               }
               break;
            }
            if(screen.turnPhase == 2 && key == 5) {
               moveTradeCursor(3);
            }
            break;
         case 13:
            // Back goes down one step, and to step 0 only for side 0. Reaching 0 shows message
            // 189, and with just two active players or a computer offer there is no partner to
            // pick, so step 4 follows instead. Back from the lowest step sets 4.
            if(screen.activeSide == 0 && screen.turnPhase > 0 || screen.activeSide == 1 && screen.turnPhase > 1) {
               screen.turnPhase--;
               screen.focusIndex = 30;
               if(screen.turnPhase == 0) {
                  addEntry(436, -1, 2);
                  addText(189);
                  addText(8);
                  dialog.layout();
               }
               if(screen.turnPhase == 0 && (Career.getActiveCount() == 2 || screen.computerOffer)) {
                  screen.turnPhase = 4;
               }
               break;
            }
            screen.turnPhase = 4;
            break;
         default:
            break;
      }
      // Any cursor move refreshes the info line for the slot under the cursor, and any step change
      // repaints both halves.
      if(screen.focusIndex != previousCursor && screen.focusIndex >= 0 && screen.focusIndex < 80) {
         pick(screen.focusIndex % 40);
      }
      if(screen.turnPhase != previousStep) {
         drawTradeScreen();
      }
   }

   // 0 and 1 step along the board; any other value jumps to the opposite side.
   public final void moveBoardCursor(int direction) {
      if(direction == 0) {
         screen.selectedItem++;
      } else if(direction == 1) {
         screen.selectedItem--;
      } else if(screen.selectedItem < 10) {
         screen.selectedItem = 30 - screen.selectedItem;
      } else if(screen.selectedItem < 20) {
         screen.selectedItem = 50 - screen.selectedItem;
      } else if(screen.selectedItem < 30) {
         screen.selectedItem = 30 - screen.selectedItem;
      } else if(screen.selectedItem < 40) {
         screen.selectedItem = 50 - screen.selectedItem;
      }
      // Stepping back from 0 gives -1, which wraps to 39.
      if(screen.selectedItem < 0) {
         screen.selectedItem += 40;
      }
      screen.selectedItem = screen.selectedItem % 40;
   }

   /**
    * Board view keys: fire opens the action dialog for a property slot, arrows move the cursor
    * along the ring by turning a screen direction into a step, and back leaves to screen 13 or 29
    * depending on pendingPlayer.
    */
   public final void handleBoardKey(int key) {
      int previous = screen.selectedItem;
      int step = -1;
      switch(key) {
         case 1:
         case 14:
            if(previous >= 0 && previous < 40 && Career.getGroup(previous) > 0) {
               addText(77);
               dialog.setSelected(0);
               // The owner gets option 6 for streets, and option 7 to mortgage, or to lift a
               // mortgage only when affordable and Career.isLocked is false. Other players see the
               // owner's token text, or text 417 when nobody owns the slot.
               if(Career.getOwner(previous) == screen.focusedPlayer) {
                  if(Career.getGroup(previous) >= 1 && Career.getGroup(previous) <= 8) {
                     addOption(78, 6);
                  }
                  if(!Career.isMortgaged(previous)) {
                     addOption(79, 7);
                  } else if(Career.getPlayer(screen.focusedPlayer).money >= Career.getUnmortgageCost(previous) && !Career.isLocked()) {
                     addOption(80, 7);
                  }
               } else {
                  if(Career.getOwner(previous) >= 0) {
                     addText(416);
                     addText(273 + Career.getOwner(previous));
                  } else {
                     addText(417);
                  }
                  dialog.setSelected(2);
               }
               addOption(81, 8);
               if(!Career.isLocked()) {
                  addOption(76, 4);
               }
               addOption(82, -2);
               screen.pendingAction = false;
               screen.dialogOpen = true;
            }
            break;
         case 2:
            // Up: the left column climbs with rising index, the right column and slot 0 climb with
            // falling index (0 wraps to 39), the bottom row jumps across, and the top row stays
            // put.
            if(previous >= 10 && previous < 20) {
               step = 0;
               break;
            }
            if(previous <= 30 && previous != 0) {
               if(previous > 0 && previous < 10) {
                  step = 2;
               }
               break;
            }
            step = 1;
            break;
         case 3:
            // Down mirrors up: 11..20 fall, 30..39 rise (39 wraps to 0), and the top row jumps
            // across.
            if(previous > 10 && previous <= 20) {
               step = 1;
               break;
            }
            if(previous >= 30) {
               step = 0;
               break;
            }
            if(previous > 20 && previous < 30) {
               step = 2;
            }
            break;
         case 4:
            // Left: the bottom row 0..9 rises toward corner 10, 21..30 fall toward 20, and the
            // right column jumps across.
            if(previous >= 0 && previous < 10) {
               step = 0;
               break;
            }
            if(previous > 20 && previous <= 30) {
               step = 1;
               break;
            }
            if(previous > 30 && previous < 40) {
               step = 2;
            }
            break;
         case 5:
            // Right: 1..10 fall toward 0, 20..29 rise toward 30, and the left column jumps across.
            if(previous > 0 && previous <= 10) {
               step = 1;
               break;
            }
            if(previous >= 20 && previous < 30) {
               step = 0;
               break;
            }
            if(previous > 10 && previous < 20) {
               step = 2;
            }
            break;
         case 13:
            screen.setScreen(screen.pendingPlayer == -1 ? 13 : 29);
            return;
         default:
            break;
      }
      if(step != -1) {
         moveBoardCursor(step);
      }
      int cursor = screen.selectedItem;
      if(previous != cursor) {
         // The camera follows the cursor over 250; a cursor off the board sends it back to the
         // focused player's square.
         if(cursor >= 0 && cursor < 40) {
            screen.animator.moveToSquare(cursor, 250);
         } else {
            screen.animator.moveToSquare(Career.getPlayer(screen.focusedPlayer).position, 250);
         }
         if(cursor >= 0 && cursor < 40) {
            pick(cursor);
         }
      }
   }

   /**
    * Fills the info line with the slot's name and owner: on the trade screen (23) followed by its
    * mortgage value, on the board view below the top row of cells. The cursor keys call it after
    * a move, and GameCanvas calls it for a tapped slot.
    */
   public final void pick(int slot) {
      screen.scrollText.setLength(0);
      screen.appendText(293 + slot, 437);
      // Property slots add the owner's token text, or text 417 when nobody owns them.
      if(Career.getGroup(slot) > 0 && Career.getOwner(slot) >= 0) {
         screen.appendText(416, 440);
         screen.appendText(257 + Career.getPlayer(Career.getOwner(slot)).token, 437);
      } else if(Career.getGroup(slot) > 0) {
         screen.appendText(417, 437);
      }
      if(screen.screenId == 23) {
         screen.tempText2 = formatMoney(Career.getMortgageValue(slot), true);
         screen.appendText(230, 440);
         screen.appendLabel(screen.tempText2, 437);
         screen.initScroll(0);
         return;
      }
      screen.glyphSprite.setAnimation(0);
      // Places the scroll line just below the top row of cells, centring the title font against
      // the height of glyph frame 0.
      screen.initScroll(screen.headerRect.y + slotRects[0].height + 1 + (screen.glyphSprite.getHeight() - screen.titleFont.height >> 1) - 1);
      // Slots with a non-negative group get the fire label; the others get only the left label.
      if(Career.getGroup(slot) >= 0) {
         screen.setLabels(284, 282);
         return;
      }
      screen.setLabels(284, -1);
   }

   /**
    * Building management keys: fire confirms a pending build cost, up and down add or remove a
    * building on the selected slot, left and right move through the group's slots owned by the
    * focused player, and back ends management.
    */
   public final void handleManageKey(int key) {
      switch(key) {
         case 1:
         case 14:
            if(Career.getBuildCost() != 0) {
               screen.tempText2 = formatMoneyTrimmed(Career.getBuildCost() < 0 ? -Career.getBuildCost() : Career.getBuildCost(), 256);
               screen.tempText = GameCanvas.joinText(GameCanvas.loadText(234), screen.tempText2);
               screen.tempText = screen.tempText.append(GameCanvas.loadText(419));
               addText(231);
               if(Career.getBuildCost() < 0) {
                  addText(233);
               } else {
                  addText(232);
               }
               addTextLine(screen.tempText);
               addText(436);
               GameScreen.addYesNoOptions(dialog, 64);
               dialog.setSelected(3);
               screen.dialogOpen = true;
               return;
            }
            // nothing to confirm: leave like the back key
         case 13: {
            // After management ends, the board screen (24) receives a simulated fire key.
            Career.endManagement();
            screen.setScreen(24);
            screen.keyPressed(0, 14);
            break;
         }
         case 2: {
            Career.getAddHouseState(screen.selectedItem, true);
            return;
         }
         case 3: {
            Career.getRemoveHouseState(screen.selectedItem, true);
            return;
         }
         case 4:
            // Steps through the group, skipping slots the focused player does not own.
            do {
               screen.selectedItem = Career.previousInGroup(Career.getGroup(screen.selectedItem), screen.selectedItem);
            } while(Career.getOwner(screen.selectedItem) != screen.focusedPlayer);
            return;
         case 5:
            do {
               screen.selectedItem = Career.getNextInGroup(Career.getGroup(screen.selectedItem), screen.selectedItem);
            } while(Career.getOwner(screen.selectedItem) != screen.focusedPlayer);
            return;
         default:
            break;
      }
   }

   /**
    * Auction step machine in screen.auctionStep, called repeatedly: steps 0, 2, 3 and 7 wait for
    * the open dialog to close, 1 picks the next bidder or ends the auction, 4 and 5 build and read
    * a human's choice, 6 reads the bid amount, and 8 leaves after the result.
    */
   public final void updateAuction() {
      switch(screen.auctionStep) {
         case 0:
            if(!screen.dialogOpen) {
               screen.auctionStep = 1;
               return;
            }
            break;
         case 1: {
            // Moves pendingPlayer round the table to the next player whose bid status is 0 or
            // more, skipping those set to -1 by option 12. If none qualifies, a full round brings
            // it back to where it started.
            for(int n = 0; n < Career.getPlayerCount(); n++) {
               screen.pendingPlayer++;
               if(screen.pendingPlayer >= Career.getPlayerCount()) {
                  screen.pendingPlayer = 0;
               }
               if(Career.getBidStatus(screen.pendingPlayer) >= 0) {
                  break;
               }
            }
            // In mode 2, bidders counts the players not at -1; other modes count everyone and
            // clear lastBidder. In mode 1, a highest bidder other than -1 and -3 ends the auction
            // at once.
            int bidders = 0;
            if(Career.getAuctionMode() == 2) {
               for(int n = 0; n < Career.getPlayerCount(); n++) {
                  if(Career.getBidStatus(n) != -1) {
                     bidders++;
                  }
               }
            } else {
               screen.lastBidder = -1;
               bidders = Career.getPlayerCount();
            }
            if(Career.getAuctionMode() == 1 && Career.getHighestBidder() != -1 && Career.getHighestBidder() != -3) {
               bidders = 0;
            }
            // Bidding continues while someone can bid and the turn has not come back round to the
            // last player who bid.
            if(bidders >= 1 && screen.lastBidder != screen.pendingPlayer) {
               // For a computer player, decideBid runs here and its outcome is shown; step 2 then
               // waits for that dialog.
               if(!Career.getPlayer(screen.pendingPlayer).human) {
                  addText(200);
                  addText(273 + screen.pendingPlayer);
                  int decision = Career.getPlayer(screen.pendingPlayer).decideBid();
                  // decideBid returns 15 when a computer player passes. Any other result is reported
                  // as a bid, with text 215 added for result 13.
                  if(decision != 15) {
                     if(Career.getAuctionMode() == 1) {
                        addText(213);
                     } else {
                        screen.tempText2 = formatMoney(Career.getBidStatus(screen.pendingPlayer), true);
                        screen.tempText = GameCanvas.joinText(GameCanvas.loadText(213), screen.tempText2);
                        addTextLine(screen.tempText);
                     }
                     if(decision == 13) {
                        addText(215);
                     }
                     screen.lastBidder = screen.pendingPlayer;
                  } else {
                     addText(214);
                  }
                  addText(8);
                  dialog.layout();
                  screen.dialogOpen = true;
                  screen.auctionStep = 2;
                  break;
               }
               // Before a human's menu, a turn message is shown whenever that human differs from
               // the last one shown (auctionPhoneHolder); the same human goes straight to step 4.
               if(screen.pendingPlayer != screen.auctionPhoneHolder) {
                  showPlayerTurnMessage(screen.pendingPlayer);
                  dialog.layout();
                  screen.dialogOpen = true;
                  screen.auctionPhoneHolder = screen.pendingPlayer;
                  screen.auctionStep = 3;
                  break;
               }
               screen.auctionStep = 4;
               return;
            }
            addText(200);
            // The result dialog names the winner, square and price, or shows the unsold message
            // with the square; closeAuction runs before step 8 waits for the dialog to close.
            if(Career.getAuctionWinner() >= 0) {
               addText(273 + Career.getHighestBidder());
               addText(209);
               addText(293 + Career.getAuctionSquare());
               screen.tempText2 = formatMoney(Career.getCurrentBid(), true);
               screen.tempText = GameCanvas.joinText(GameCanvas.loadText(210), screen.tempText2);
               addTextLine(screen.tempText);
            } else {
               addText(212);
               addText(436);
               screen.tempText = GameCanvas.joinText(GameCanvas.loadText(265), GameCanvas.loadText(211));
               addTextLine(screen.tempText);
               addText(293 + Career.getAuctionSquare());
            }
            addText(436);
            addText(8);
            dialog.layout();
            screen.dialogOpen = true;
            Career.closeAuction();
            screen.auctionStep = 8;
            break;
         }
         case 2:
            if(!screen.dialogOpen) {
               screen.auctionStep = 1;
               return;
            }
            break;
         case 3:
            if(!screen.dialogOpen) {
               screen.auctionStep = 4;
               return;
            }
            break;
         case 4:
            addEntry(200, -1, 2);
            // Option 10 appears only when the player has more money than the current bid; 12 drops
            // out, 8 shows the deed and 5 leaves to screen 24.
            if(Career.getPlayer(screen.pendingPlayer).money > Career.getCurrentBid()) {
               addOption(201, 10);
            }
            addOption(203, 12);
            addOption(204, 8);
            addOption(77, 5);
            dialog.layout();
            dialog.setSelected(0);
            screen.dialogAnswered = false;
            screen.setLabels(286, 282);
            screen.auctionStep = 5;
            return;
         case 5:
            if(screen.dialogAnswered) {
               screen.dialogAnswered = false;
               // Id 11 goes back to step 1, and 12 does the same after dropping the player with
               // bid -1. Id 8 shows the square's full deed and waits in step 7, and id 5 leaves;
               // any other id opens the amount dialog.
               if(dialog.getSelected() == 11) {
                  screen.auctionStep = 1;
                  return;
               }
               if(dialog.getSelected() == 12) {
                  Career.placeBid(screen.pendingPlayer, -1);
                  screen.auctionStep = 1;
                  return;
               }
               if(dialog.getSelected() == 8) {
                  addText(81);
                  showSlotInfo(Career.getAuctionSquare(), false);
                  screen.addDialogLine(8);
                  dialog.layout();
                  dialog.center();
                  screen.dialogOpen = true;
                  screen.playSoundEffect(10);
                  screen.setLabels(284, -1);
                  screen.auctionStep = 7;
                  return;
               }
               if(dialog.getSelected() == 5) {
                  screen.setScreen(24);
                  return;
               }
               addEntry(436, -1, 2);
               if(Career.getAuctionMode() == 1) {
                  addText(207);
               } else {
                  addText(206);
                  addOption(208, -1);
               }
               addEntry(436, 0, 513);
               addOption(82, -2);
               dialog.layout();
               dialog.setSelected(1);
               screen.setLabels(284, 283);
               screen.auctionStep = 6;
               return;
            }
            break;
         case 6:
            if(screen.dialogAnswered) {
               screen.dialogAnswered = false;
               // Option -1 bids current + 1 when affordable; if it is not, -1 falls through to the
               // amount check, fails it and shows the error. -2 returns to the menu. Any other
               // value is a bid that must exceed the current bid and not exceed the player's
               // money: with a bid of 10 and 50 money, 11..50 are accepted.
               if(dialog.getSelected() == -1) {
                  if(Career.getCurrentBid() + 1 <= Career.getPlayer(screen.pendingPlayer).money) {
                     Career.placeBid(screen.pendingPlayer, Career.getCurrentBid() + 1);
                     screen.lastBidder = screen.pendingPlayer;
                     screen.auctionStep = 1;
                     return;
                  }
               } else if(dialog.getSelected() == -2) {
                  screen.auctionStep = 4;
                  return;
               }
               if(dialog.getSelected() > Career.getCurrentBid() && dialog.getSelected() <= Career.getPlayer(screen.pendingPlayer).money) {
                  Career.placeBid(screen.pendingPlayer, dialog.getSelected());
                  screen.lastBidder = screen.pendingPlayer;
                  screen.auctionStep = 1;
                  return;
               }
               // A refused amount shows an error, and step 7 then returns to the menu.
               addText(216);
               addText(217);
               addText(436);
               addText(8);
               dialog.layout();
               screen.dialogOpen = true;
               screen.auctionStep = 7;
               return;
            }
            break;
         case 7:
            if(!screen.dialogOpen) {
               screen.auctionStep = 4;
               return;
            }
            break;
         case 8:
            if(!screen.dialogOpen) {
               // pendingPlayer is cleared before leaving: a bankrupt current player goes to screen
               // 37, otherwise the game goes to screen 13.
               screen.pendingPlayer = -1;
               if(Career.getCurrentPlayer().bankrupt) {
                  screen.setScreen(37);
                  return;
               }
               screen.setScreen(13);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Reads the application properties. MG_Impl picks the mode ("static", "wap" or "wapstatic",
    * compared in lower case; missing or "off" disables it) and MG_PRODUCTS gives the product list.
    * A missing or empty list, or one with no known id, sets mode 0.
    */
   public final void initMoreGames() {
      String impl;
      if((impl = ((MIDlet) GameCanvas.midlet).getAppProperty("MG_Impl")) != null && !impl.equals("off")) {
         if(!impl.toLowerCase().equals("static")) {
            if(impl.toLowerCase().equals("wapstatic")) {
            }
            if(impl.toLowerCase().equals("wap")) {
               moreGamesMode = 2;
            } else if(impl.toLowerCase().equals("wapstatic")) {
               moreGamesMode = 3;
            } else {
               moreGamesMode = 0;
            }
         } else {
            moreGamesMode = 1;
         }
      } else {
         moreGamesMode = 0;
      }
      if(moreGamesMode == 1) {
         staticMode = true;
      } else {
         staticMode = false;
      }
      productCount = 0;
      products = new int[4];
      String productList;
      if((productList = ((MIDlet) GameCanvas.midlet).getAppProperty("MG_PRODUCTS")) == null || productList.equals("")) {
         moreGamesMode = 0;
      }
      if(moreGamesMode == 0) {
         return;
      }
      // comma separated product ids
      do {
         String id;
         // 44 is the comma. Each piece before a comma is one id and the last piece ends the loop;
         // only the first four known ids are kept, and unknown ones are dropped.
         if(productList.indexOf(44) != -1) {
            id = productList.substring(0, productList.indexOf(44));
            productList = productList.substring(productList.indexOf(44) + 1);
         } else {
            id = productList;
            productList = null;
         }
         int found = -1;
         for(int n = 0; n < 4; n++) {
            if(id.equals(PRODUCT_IDS[n])) {
               found = n;
            }
         }
         // A listed id is stored as its position in PRODUCT_IDS.
         if(found != -1) {
            products[productCount] = found;
            productCount++;
         }
      } while(productList != null && productCount < 4);
      if(productCount == 0) {
         moreGamesMode = 0;
      }
   }

   /**
    * Outlines a triangle pointing right, or left with flip: tip at (x + size/8, y) and base at x -
    * size/8 from y - size/4 to y + size/4, with size first rounded down to even. Size 17 becomes
    * 16, giving a half width of 2 and a half height of 4.
    */
   private static void drawArrow(Painter g, int x, int y, int size, int color, boolean flip) {
      int evenSize = size & ~1;
      int halfWidth = (evenSize >> 3) * (flip ? -1 : 1);
      int halfHeight = evenSize >> 2;
      g.drawLine(x + halfWidth, y, x - halfWidth, y - halfHeight, color);
      g.drawLine(x + halfWidth, y, x - halfWidth, y + halfHeight, color);
      g.drawLine(x - halfWidth, y - halfHeight, x - halfWidth, y + halfHeight, color);
   }

   /**
    * Draws the left or right arrow image instead, with its top-left corner from the same geometry:
    * y - size/4, and x shifted by half of size/8, the other way when flipped.
    */
   private void drawArrowImage(Painter g, int x, int y, int size, boolean flip) {
      int evenSize = size & ~1;
      int halfWidth = (evenSize >> 3) * (flip ? -1 : 1);
      int halfHeight = evenSize >> 2;
      if(flip) {
         g.drawImage(screen.leftArrowImage, x - halfWidth / 2, y - halfHeight);
         return;
      }
      g.drawImage(screen.rightArrowImage, x - halfWidth / 2, y - halfHeight);
   }

   /**
    * Paints the product page: a header bar, then by state the menu list, sliding titles, the
    * current title with swinging arrows or the confirmation lines, then the description and up to
    * two buttons with touch regions 8 and 9.
    */
   public final void paintMoreGames(Painter g) {
      new StringBuffer().append("trying to paint more games state ").append(moreGamesState).toString();
      // When description 17 + product is wider than the screen, descriptions 21+ and 25+ are drawn
      // as two lines instead, and one line less of free space is left.
      int wrapped = screen.smallFont.stringWidth(GameCanvas.loadText(17 + products[productIndex])) > width ? 1 : 0;
      // Free height is the screen minus the footer, 16 pixels and six small-font lines, split into
      // five gaps between the blocks.
      int space = this.height - screen.footerHeight - 16 - screen.smallFont.height * 4 - screen.smallFont.height * 2;
      if(wrapped != 0) {
         space -= screen.smallFont.height;
      }
      int gap = space / 5;
      g.fillRect(null, 16777215);
      tmpRect.set(0, 0, width, screen.smallFont.height + 2 + 2);
      g.fillRect(tmpRect, 21896);
      screen.smallFont.drawText(g, GameCanvas.loadText(12), width - screen.smallFont.stringWidth(GameCanvas.loadText(12)) >> 1, 2);
      int y = tmpRect.height + gap;
      if(moreGamesState == 3) {
         screen.menuList.paint(g);
         return;
      }
      // this title is too long for one line and is split in two
      if(moreGamesState == 1) {
         // State 1 follows a left key: the title now at productIndex and its neighbour at
         // productIndex + 1, which was shown before, are both offset by easeValue over 350 of
         // stateTimer, coming from opposite sides.
         screen.tempText = GameCanvas.loadText(13 + products[productIndex]);
         if(screen.tempText.toString().equalsIgnoreCase("NEED FOR SPEED(TM) HOT PURSUIT")) {
            // The title matching this string is split after its 19th character, and the second
            // line is drawn 10 pixels lower.
            Text firstLine = new Text(screen.tempText.toString().substring(0, 19));
            Text secondLine = new Text(screen.tempText.toString().substring(19, 30));
            screen.titleFont.drawText(g, firstLine, (width - screen.titleFont.stringWidth(firstLine) >> 1) + screen.easeValue(0, -width, screen.stateTimer, 350, 0), y + (screen.titleFont.height >> 1));
            screen.titleFont.drawText(g, secondLine, (width - screen.titleFont.stringWidth(secondLine) >> 1) + screen.easeValue(0, -width, screen.stateTimer, 350, 0), y + 10 + (screen.titleFont.height >> 1));
         } else {
            screen.titleFont.drawText(g, screen.tempText, (width - screen.titleFont.stringWidth(screen.tempText) >> 1) + screen.easeValue(0, -width, screen.stateTimer, 350, 0), y + (screen.titleFont.height >> 1));
         }
         screen.tempText = GameCanvas.loadText(13 + products[(productIndex + 1) % productCount]);
         if(screen.tempText.toString().equalsIgnoreCase("NEED FOR SPEED(TM) HOT PURSUIT")) {
            Text firstLine = new Text(screen.tempText.toString().substring(0, 19));
            Text secondLine = new Text(screen.tempText.toString().substring(19, 30));
            screen.titleFont.drawText(g, firstLine, (width - screen.titleFont.stringWidth(firstLine) >> 1) + screen.easeValue(width, 0, screen.stateTimer, 350, 0), y + (screen.titleFont.height >> 1));
            screen.titleFont.drawText(g, secondLine, (width - screen.titleFont.stringWidth(secondLine) >> 1) + screen.easeValue(width, 0, screen.stateTimer, 350, 0), y + 10 + (screen.titleFont.height >> 1));
         } else {
            screen.titleFont.drawText(g, screen.tempText, (width - screen.titleFont.stringWidth(screen.tempText) >> 1) + screen.easeValue(width, 0, screen.stateTimer, 350, 0), y + (screen.titleFont.height >> 1));
         }
      } else if(moreGamesState == 2) {
         // State 2 mirrors state 1 for a right key, with the previous title at productIndex - 1,
         // wrapping to the end of the list.
         screen.tempText = GameCanvas.loadText(13 + products[productIndex]);
         if(screen.tempText.toString().equalsIgnoreCase("NEED FOR SPEED(TM) HOT PURSUIT")) {
            Text firstLine = new Text(screen.tempText.toString().substring(0, 19));
            Text secondLine = new Text(screen.tempText.toString().substring(19, 30));
            screen.titleFont.drawText(g, firstLine, (width - screen.titleFont.stringWidth(firstLine) >> 1) + screen.easeValue(0, width, screen.stateTimer, 350, 0), y + (screen.titleFont.height >> 1));
            screen.titleFont.drawText(g, secondLine, (width - screen.titleFont.stringWidth(secondLine) >> 1) + screen.easeValue(0, width, screen.stateTimer, 350, 0), y + 10 + (screen.titleFont.height >> 1));
         } else {
            screen.titleFont.drawText(g, screen.tempText, (width - screen.titleFont.stringWidth(screen.tempText) >> 1) + screen.easeValue(0, width, screen.stateTimer, 350, 0), y + (screen.titleFont.height >> 1));
         }
         screen.tempText = GameCanvas.loadText(13 + products[productIndex == 0 ? productCount - 1 : productIndex - 1]);
         if(screen.tempText.toString().equalsIgnoreCase("NEED FOR SPEED(TM) HOT PURSUIT")) {
            Text firstLine = new Text(screen.tempText.toString().substring(0, 19));
            Text secondLine = new Text(screen.tempText.toString().substring(19, 30));
            screen.titleFont.drawText(g, firstLine, (width - screen.titleFont.stringWidth(firstLine) >> 1) + screen.easeValue(-width, 0, screen.stateTimer, 350, 0), y + (screen.titleFont.height >> 1));
            screen.titleFont.drawText(g, secondLine, (width - screen.titleFont.stringWidth(secondLine) >> 1) + screen.easeValue(-width, 0, screen.stateTimer, 350, 0), y + 10 + (screen.titleFont.height >> 1));
         } else {
            screen.titleFont.drawText(g, screen.tempText, (width - screen.titleFont.stringWidth(screen.tempText) >> 1) + screen.easeValue(-width, 0, screen.stateTimer, 350, 0), y + (screen.titleFont.height >> 1));
         }
      } else if(moreGamesState == 0) {
         // State 0: the current title stands still, with arrows on either side when there is more
         // than one product.
         screen.tempText = GameCanvas.loadText(13 + products[productIndex]);
         if(screen.tempText.toString().equalsIgnoreCase("NEED FOR SPEED(TM) HOT PURSUIT")) {
            Text firstLine = new Text(screen.tempText.toString().substring(0, 19));
            Text secondLine = new Text(screen.tempText.toString().substring(19, 30));
            screen.titleFont.drawText(g, firstLine, width - screen.titleFont.stringWidth(firstLine) >> 1, y + (screen.titleFont.height >> 1));
            screen.titleFont.drawText(g, secondLine, width - screen.titleFont.stringWidth(secondLine) >> 1, y + 10 + (screen.titleFont.height >> 1));
            // For phaseClock in 0..750 this folds into a triangle wave 0..375..0, so the arrows
            // swing out and back.
            int phase = screen.phaseClock < 375 ? screen.phaseClock : 750 - screen.phaseClock;
            int offset = (width - screen.titleFont.stringWidth(firstLine) >> 2) * phase / 750 - (width - screen.titleFont.stringWidth(firstLine) >> 4);
            drawArrow(g, (width - screen.titleFont.stringWidth(firstLine) >> 2) - offset, y + screen.titleFont.height, screen.titleFont.height, 21896, true);
            drawArrow(g, width - (width - screen.titleFont.stringWidth(firstLine) >> 2) + offset, y + screen.titleFont.height, screen.titleFont.height, 21896, false);
         } else {
            screen.titleFont.drawText(g, screen.tempText, width - screen.titleFont.stringWidth(screen.tempText) >> 1, y + (screen.titleFont.height >> 1));
         }
         if(productCount > 1) {
            int phase = screen.phaseClock < 375 ? screen.phaseClock : 750 - screen.phaseClock;
            // Worked example: with 80 pixels of free width, the arrows sit about 20 pixels in from
            // each edge, and offset runs 20 * phase / 750 - 5, from -5 to +5 and back.
            int offset = (width - screen.titleFont.stringWidth(screen.tempText) >> 2) * phase / 750 - (width - screen.titleFont.stringWidth(screen.tempText) >> 4);
            drawArrow(g, (width - screen.titleFont.stringWidth(screen.tempText) >> 2) - offset, y + screen.titleFont.height, screen.titleFont.height, 21896, true);
            drawArrow(g, width - (width - screen.titleFont.stringWidth(screen.tempText) >> 2) + offset, y + screen.titleFont.height, screen.titleFont.height, 21896, false);
         }
      } else if(moreGamesState == 4) {
         GameCanvas.loadTextInto(36, GameScreen.textBuffers[0]);
         screen.titleFont.drawText(g, GameScreen.textBuffers[0], width - screen.smallFont.stringWidth(GameScreen.textBuffers[0]) >> 1, y);
         GameCanvas.loadTextInto(37, GameScreen.textBuffers[0]);
         screen.titleFont.drawText(g, GameScreen.textBuffers[0], width - screen.smallFont.stringWidth(GameScreen.textBuffers[0]) >> 1, y + screen.smallFont.height);
      }
      int textY = y + ((screen.titleFont.height << 1) + gap);
      int buttonY;
      if(moreGamesState != 4) {
         if(wrapped != 0) {
            // Product position 3 gets a third description line (text 29) 14 pixels below the
            // second, and 22 more pixels before the buttons.
            if(products[productIndex] == 3) {
               GameCanvas.loadTextInto(21 + products[productIndex], GameScreen.textBuffers[0]);
               screen.titleFont.drawText(g, GameScreen.textBuffers[0], width - screen.smallFont.stringWidth(GameScreen.textBuffers[0]) >> 1, textY + 2);
               int nextY = textY + (screen.smallFont.height + 2);
               GameCanvas.loadTextInto(25 + products[productIndex], GameScreen.textBuffers[0]);
               screen.titleFont.drawText(g, GameScreen.textBuffers[0], width - screen.smallFont.stringWidth(GameScreen.textBuffers[0]) >> 1, nextY + 2);
               GameCanvas.loadTextInto(29, GameScreen.textBuffers[0]);
               screen.titleFont.drawText(g, GameScreen.textBuffers[0], width - screen.smallFont.stringWidth(GameScreen.textBuffers[0]) >> 1, nextY + 14 + 2);
               buttonY = nextY + (screen.smallFont.height + 2 + gap + 22);
            } else {
               GameCanvas.loadTextInto(21 + products[productIndex], GameScreen.textBuffers[0]);
               screen.titleFont.drawText(g, GameScreen.textBuffers[0], width - screen.smallFont.stringWidth(GameScreen.textBuffers[0]) >> 1, textY + 2);
               int nextY = textY + (screen.smallFont.height + 2);
               GameCanvas.loadTextInto(25 + products[productIndex], GameScreen.textBuffers[0]);
               screen.titleFont.drawText(g, GameScreen.textBuffers[0], width - screen.smallFont.stringWidth(GameScreen.textBuffers[0]) >> 1, nextY + 2);
               buttonY = nextY + (screen.smallFont.height + 2 + gap);
            }
         } else {
            GameCanvas.loadTextInto(17 + products[productIndex], GameScreen.textBuffers[0]);
            screen.titleFont.drawText(g, GameScreen.textBuffers[0], width - screen.smallFont.stringWidth(GameScreen.textBuffers[0]) >> 1, textY + 2 + 10);
            buttonY = textY + (screen.smallFont.height + 2 + 2 + gap);
         }
      } else {
         buttonY = textY + (screen.smallFont.height + 2 + 2 + gap);
      }
      // Buttons are at least half the screen wide, widened to the widest of texts 30..34 plus four
      // glyph widths and 4 pixels, so both buttons share one width across products.
      int buttonWidth = width >> 1;
      screen.glyphSprite.setAnimation(8);
      for(int n = 0; n <= 4; n++) {
         int needed;
         if(n == 4) {
            needed = screen.smallFont.stringWidth(GameCanvas.loadTextInto(30, GameScreen.textBuffers[0])) + screen.glyphSprite.getWidth() * 4 + 4;
         } else {
            needed = screen.smallFont.stringWidth(GameCanvas.loadTextInto(31 + n, GameScreen.textBuffers[0])) + screen.glyphSprite.getWidth() * 4 + 4;
         }
         if(needed > buttonWidth) {
            buttonWidth = needed;
         }
      }
      for(int button = 0; button < 2; button++) {
         tmpRect.set(width - buttonWidth >> 1, buttonY, buttonWidth, screen.smallFont.height + 2 + 2);
         // Hidden buttons get no touch region and take no space, because buttonY only advances
         // past a drawn button.
         if(isButtonVisible(button)) {
            GameCanvas.setRegion(8 + button, tmpRect);
            if(moreGamesState == 4) {
               if(button == 0) {
                  screen.tempText = GameCanvas.loadText(87);
               } else {
                  screen.tempText = GameCanvas.loadText(88);
               }
            } else if(button == 0) {
               // Outside state 4, button 0 shows text 30 and button 1 shows text 31 + product.
               screen.tempText = GameCanvas.loadText(30);
            } else {
               if(products[productIndex] == 3) {
                  logButtonShown = true;
               }
               screen.tempText = GameCanvas.loadText(31 + products[productIndex]);
            }
            // The selected button is filled, with a light top-left edge, a dark bottom-right edge
            // and glyph 8 at its left; the others are outlined.
            if(button == selectedButton) {
               g.fillRect(tmpRect, 21896);
               g.drawLine(tmpRect.x + 1, tmpRect.y + 1, tmpRect.x + tmpRect.width - 1, tmpRect.y + 1, GameScreen.averageColor(21896, 16777215));
               g.drawLine(tmpRect.x + 1, tmpRect.y + 1, tmpRect.x + 1, tmpRect.y + tmpRect.height - 1, GameScreen.averageColor(21896, 16777215));
               g.drawLine(tmpRect.x, tmpRect.y + tmpRect.height - 1, tmpRect.x + tmpRect.width - 1, tmpRect.y + tmpRect.height - 1, 0);
               g.drawLine(tmpRect.x + tmpRect.width - 1, tmpRect.y, tmpRect.x + tmpRect.width - 1, tmpRect.y + tmpRect.height - 1, 0);
               screen.smallFont.drawText(g, screen.tempText, width - screen.smallFont.stringWidth(screen.tempText) >> 1, buttonY + 2);
               screen.glyphSprite.setAnimation(8);
               screen.glyphSprite.draw(g, tmpRect.x + (screen.glyphSprite.getWidth() >> 1) + 2, tmpRect.y + (tmpRect.height - screen.glyphSprite.getHeight() >> 1));
            } else {
               g.drawRect(tmpRect, 21896);
               screen.titleFont.drawText(g, screen.tempText, width - screen.titleFont.stringWidth(screen.tempText) >> 1, buttonY + 2);
            }
            buttonY += tmpRect.height + gap;
         }
      }
   }

   /**
    * Product page keys, always followed by updateSelectedButton so that the selection lands on a
    * visible button or -1.
    */
   public final void handleMoreGamesKey(int key) {
      switch(key) {
         case 1:
         case 14:
            if(selectedButton >= 0 && selectedButton <= 1) {
               if(moreGamesState == 0) {
                  // From state 0, fire asks for confirmation (state 4), except in static mode or,
                  // in mode 3, when the chosen button's link property is missing or shorter than 4
                  // characters; those cases show the menu list (state 3).
                  if(!staticMode && (moreGamesMode != 3 || (selectedButton != 0 || ((MIDlet) GameCanvas.midlet).getAppProperty("MG_BUYURI_".concat(PRODUCT_IDS[products[productIndex]]))
                        != null && ((MIDlet) GameCanvas.midlet).getAppProperty("MG_BUYURI_".concat(PRODUCT_IDS[products[productIndex]])).length() >= 4)
                        && (selectedButton != 1 || ((MIDlet) GameCanvas.midlet).getAppProperty("MG_CATURI_".concat(PRODUCT_IDS[products[productIndex]])) != null
                        && ((MIDlet) GameCanvas.midlet).getAppProperty("MG_CATURI_".concat(PRODUCT_IDS[products[productIndex]])).length() >= 4))) {
                     if(selectedButton == 0) {
                        buySelected = true;
                     } else {
                        buySelected = false;
                     }
                     moreGamesState = 4;
                     selectedButton = 0;
                     break;
                  }
                  moreGamesState = 3;
                  screen.setLabels(284, -1);
                  break;
               }
               if(moreGamesState == 4) {
                  if(selectedButton == 0) {
                     String property;
                     // Button 0 in state 4 opens the remembered link with platformRequest. With a
                     // link of 4 or more characters, the app then stops the sound and exits, also
                     // when the request throws.
                     if(buySelected) {
                        property = "MG_BUYURI_".concat(PRODUCT_IDS[products[productIndex]]);
                     } else {
                        property = "MG_CATURI_".concat(PRODUCT_IDS[products[productIndex]]);
                     }
                     if(((MIDlet) GameCanvas.midlet).getAppProperty(property) != null
                           && ((MIDlet) GameCanvas.midlet).getAppProperty(property).length() >= 4) {
                        try {
                           if(((MIDlet) GameCanvas.midlet).platformRequest(((MIDlet) GameCanvas.midlet).getAppProperty(property))) {
                              GameCanvas.stopSound();
                              app.exitApp();
                           }
                        } catch (Exception ignored) {
                        }
                        moreGamesState = 0;
                        GameCanvas.stopSound();
                        app.exitApp();
                     }
                     break;
                  }
                  // Button 1 cancels back to state 0 with the cursor on the button that led here.
                  if(selectedButton == 1) {
                     moreGamesState = 0;
                     screen.setLabels(284, 282);
                     if(buySelected) {
                        selectedButton = 0;
                        break;
                     }
                     selectedButton = 1;
                  }
               }
            }
            break;
         case 2:
         case 3:
            if(!staticMode) {
               // Up can take the selection to -1, and updateSelectedButton lifts it back to 0;
               // down stops at 1.
               if(key == 2) {
                  selectedButton--;
                  break;
               }
               if(selectedButton < 1) {
                  selectedButton++;
               }
            }
            break;
         case 4:
            // Left and right need at least two products and only start a slide in state 0; the
            // stateTimer of 350 matches the 350 that paintMoreGames eases over.
            if(productCount < 2) {
               break;
            }
            if(moreGamesState == 0) {
               productIndex--;
               if(productIndex < 0) {
                  productIndex = productCount - 1;
               }
               screen.stateTimer = 350;
               moreGamesState = 1;
            }
            if(logButtonShown) {
               selectedButton--;
               logButtonShown = false;
            }
            break;
         case 5:
            if(productCount < 2) {
               break;
            }
            if(moreGamesState == 0) {
               productIndex++;
               if(productIndex >= productCount) {
                  productIndex = 0;
               }
               screen.stateTimer = 350;
               moreGamesState = 2;
            }
            if(logButtonShown) {
               selectedButton--;
               logButtonShown = false;
            }
            break;
         case 13:
            // Back leaves to screen 2, except from states 3 and 4, which return to browsing.
            if(moreGamesState != 3 && moreGamesState != 4) {
               screen.setScreen(2);
               return;
            }
            moreGamesState = 0;
            screen.setLabels(284, 282);
            break;
         default:
            break;
      }
      updateSelectedButton();
   }

   /**
    * Theme picker: two arrow images swing beside the picture of the current choice, drawn at
    * (imageWidth - 18, 20). envImage1 must be loaded, since its size is read before any null
    * check; a missing image for the current choice draws nothing.
    */
   public final void paintChoice(Painter g) {
      imageWidth = screen.envImage1.getWidth();
      int phase = screen.phaseClock < 375 ? screen.phaseClock : 750 - screen.phaseClock;
      // Same triangle wave as on the product page: with 80 spare pixels, offset runs 10 * phase /
      // 750 - 5, from -5 to 0 and back.
      int offset = (width - imageWidth >> 3) * phase / 750 - (width - imageWidth >> 4);
      drawArrowImage(g, -1 - offset, 65 + (screen.envImage1.getHeight() >> 1), width - imageWidth >> 2, true);
      drawArrowImage(g, 123 + offset, 65 + (screen.envImage1.getHeight() >> 1), width - imageWidth >> 2, false);
      switch(choice) {
         case 0:
            if(screen.envImage1 != null) {
               g.drawImage(screen.envImage1, width - 18 - (width - imageWidth), 20);
               return;
            }
            break;
         case 1:
            if(screen.envImage2 != null) {
               g.drawImage(screen.envImage2, width - 18 - (width - imageWidth), 20);
               return;
            }
            break;
         case 2:
            if(screen.envImage3 != null) {
               g.drawImage(screen.envImage3, width - 18 - (width - imageWidth), 20);
               return;
            }
            break;
         case 3:
            if(screen.envImage4 != null) {
               g.drawImage(screen.envImage4, width - 18 - (width - imageWidth), 20);
               return;
            }
            break;
         case 4:
            if(screen.envImage5 != null) {
               g.drawImage(screen.envImage5, width - 18 - (width - imageWidth), 20);
               return;
            }
            break;
         case 5:
            if(screen.envImage6 != null) {
               g.drawImage(screen.envImage6, width - 18 - (width - imageWidth), 20);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Fire confirms the shown theme and returns to the options screen (3) if that was the previous
    * screen, otherwise to setup (7). Left and right cycle choice through 0..5 with wrap-around,
    * and up and down do nothing.
    */
   public final void handleChoiceKey(int key) {
      System.out.println(new StringBuffer().append("m_pWindow.m_eLastState        ").append(screen.previousScreen).toString());
      switch(key) {
         case 1:
         case 14:
            System.out.println(new StringBuffer().append("fire     ").append(choice).toString());
            confirmedChoice = choice;
            if(screen.previousScreen == 3) {
               screen.setScreen(3);
               return;
            }
            screen.setScreen(7);
            break;
         case 2:
            return;
         case 3:
            return;
         case 4:
            choice--;
            if(choice < 0) {
               choice = 5;
               return;
            }
            break;
         case 5:
            choice++;
            if(choice == 6) {
               choice = 0;
               return;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Visibility by mode: no buttons in mode 0 and both in state 4. Mode 1 shows only button 1.
    * Mode 3 always shows button 1 and shows button 0 only with a buy link longer than 4
    * characters. Mode 2 shows each button only when its own link property is longer than 4
    * characters. -1 counts as visible whenever the mode is not 0.
    */
   public final boolean isButtonVisible(int button) {
      if(moreGamesMode == 0) {
         return false;
      }
      if(button == -1) {
         return true;
      }
      if(button >= 0 && button <= 1) {
         if(moreGamesState == 4) {
            return true;
         }
         if(moreGamesMode == 1 && button == 0) {
            return false;
         }
         if(moreGamesMode != 1 && moreGamesMode != 3 || button != 1) {
            if(moreGamesMode == 2) {
               if(button == 0 && ((MIDlet) GameCanvas.midlet).getAppProperty("MG_BUYURI_".concat(PRODUCT_IDS[products[productIndex]])) != null
                     && ((MIDlet) GameCanvas.midlet).getAppProperty("MG_BUYURI_".concat(PRODUCT_IDS[products[productIndex]])).length() > 4) {
                  return true;
               }
               if(button == 1 && ((MIDlet) GameCanvas.midlet).getAppProperty("MG_CATURI_".concat(PRODUCT_IDS[products[productIndex]])) != null
                     && ((MIDlet) GameCanvas.midlet).getAppProperty("MG_CATURI_".concat(PRODUCT_IDS[products[productIndex]])).length() > 4) {
                  return true;
               }
               return false;
            }
            if(moreGamesMode == 3 && button == 0 && ((MIDlet) GameCanvas.midlet).getAppProperty("MG_BUYURI_".concat(PRODUCT_IDS[products[productIndex]])) != null
                  && ((MIDlet) GameCanvas.midlet).getAppProperty("MG_BUYURI_".concat(PRODUCT_IDS[products[productIndex]])).length() > 4) {
               return true;
            }
            return false;
         }
         return true;
      }
      return false;
   }

   /**
    * -(selectedButton - 1) swaps 0 and 1, so a hidden button hands over to the other one; if that
    * is hidden too, the selection becomes -1 and the fire label is cleared. State 3 keeps its
    * labels.
    */
   public final void updateSelectedButton() {
      selectedButton = Math.max(0, selectedButton);
      // try the other button before giving up
      if(!isButtonVisible(selectedButton)) {
         selectedButton = -(selectedButton - 1);
      }
      if(!isButtonVisible(selectedButton)) {
         selectedButton = -1;
      }
      if(moreGamesState != 3) {
         screen.setLabels(284, selectedButton == -1 ? -1 : 282);
      }
   }

   /**
    * optionId is the value dialog.getSelected reports when this entry is chosen, which
    * updateAuction compares against ids such as 8 and 12.
    */
   public final void addOption(int textId, int optionId) {
      dialog.addEntry(textId, optionId, 1);
   }

   private void addText(int textId) {
      dialog.addLine(textId);
   }

   private void addTextLine(Text text) {
      dialog.addTextLine(text);
   }

   private void addEntry(int textId, int optionId, int flags) {
      dialog.addEntry(textId, optionId, flags);
   }

   private void addTextEntry(Text text, int optionId, int flags) {
      dialog.addTextEntry(text, optionId, flags);
   }
}
