/*
 * Lays out the forty squares of a diamond-shaped board from the corner and path sprite frame
 * sizes, then draws that board, its ownership and building markers and the player pieces around a
 * camera point. loadImages must run before any drawing or camera call, because it fills the frame
 * sizes, the squareX/squareY tables and the diamond corner points that every later method reads.
 * createPieceSprites must run before pieces are drawn, since drawPieces uses the pieces array
 * directly. The camera target is set with the snap, glide and move methods, and updateMove eases
 * currentX/currentY toward it each frame. drawBoard reads gameState's screenId, subState and
 * stateTimer to choose the cutscene positions, animation frames and fades it draws.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Handles all board drawing: tile surfaces, board/path/player sprite frames,
 * piece positions, piece animation, and the scrolling camera for the game board.
 */
public final class BoardRenderer
{

    /**
     * Four slots indexed by player. createPieceSprites fills only the slots below the player
     * count, and getPieceFrame treats an empty slot as an animation of length zero.
     */
    private Sprite[] pieces = new Sprite[4];  // player piece sprites

    /**
     * Frame selection, as drawBoard uses it: tileSprite animation n draws path square n, and 40
     * plus the side number draws a mortgaged square. cornerSprite frames are indexed by corner
     * square number. effectSprite frame n is a group effect, 48 + owner * 4 + side is an owner
     * marker, and animation 40 + side (plus 4 for a hotel) is a building.
     */
    private Sprite tileSprite, cornerSprite, effectSprite; // effectSprite holds effect frames for spaces (example house/hotel, set, etc)

    // frame sizes, stored so they don't have to be
    // re-calculated every time we draw the board.
    private int boardWidth, boardHeight; // size of a corner square frame.
    /**
     * The fractions are cached once in loadImages with integer division, so a 50 pixel wide corner
     * gives half 25, third 16, two thirds 33, sixth 8 and five sixths 41.
     */
    private int halfBoardWidth, halfBoardHeight;
    private int thirdBoardWidth, thirdBoardHeight;
    private int twoThirdsBoardWidth, twoThirdsBoardHeight;
    private int sixthBoardWidth, sixthBoardHeight;
    private int fiveSixthsBoardWidth, fiveSixthsBoardHeight;

    /**
     * The fractions of a path square are cached the same way. squareOffsetX/Y, pieceX/Y and the
     * building spacing read them.
     */
    private int pathWidth, pathHeight; // size of a path square frame.
    private int halfPathWidth, halfPathHeight;
    private int thirdPathWidth, thirdPathHeight;
    private int twoThirdsPathWidth, twoThirdsPathHeight;
    private int sixthPathWidth, sixthPathHeight;
    private int fiveSixthsPathWidth, fiveSixthsPathHeight;

    // x and y offsets of the squares on the board
    private int[] squareX = new int[40];
    /**
     * Top-left offsets of each frame relative to square 0, which sits at (0, 0). Along the bottom
     * side x falls and y falls by a third of a path frame per square, which gives the diamond
     * layout.
     */
    private int[] squareY = new int[40];

    // temporary storage for offsets, used in moving to a location
    private int fromX, fromY;

    /**
     * Drawn at fixed board coordinates inside the diamond, before the squares, so the squares and
     * pieces cover them.
     */
    private Image centerImage, upperImage, lowerImage;              // images drawn onto the middle of the board

    /**
     * Board coordinate of the camera. drawBoard translates so that this point lands at the screen
     * centre.
     */
    private int currentX;                // camera position on the board
    private int currentY;

    /**
     * End point of the current glide. fromX/fromY hold its start point, and setPosition sets all
     * three pairs at once.
     */
    private int targetX;
    private int targetY;

    /**
     * moveTotal is the length of the current glide, and moveTicks is the part still left, counted
     * down by updateMove in the same units as its deltaTime.
     */
    private int moveTotal;
    private int moveTicks;

    /**
     * sortKeys is scratch space for choosing drawOrder, which lists player indices in the order
     * drawPieces visits them.
     */
    private int sortKeys[] = new int[4];
    private int drawOrder[] = new int[4];
    /**
     * Outer points of the diamond in board coordinates, used by isLeftOfEdge and isRightOfEdge to
     * decide which background tiles lie fully on the board.
     */
    private int cornerPoints[][] = new int[4][2]; // bottom, left, top, right
    /**
     * Rebuilt by each drawBoard from the return values of the square draws. Pieces and buildings
     * on squares whose frame was not drawn are skipped.
     */
    private boolean squareVisible[] = new boolean[40];

    /**
     * Idle animation schedule. specialPlayer is -1 while waiting; otherwise it names the player
     * playing animation 4, and specialTimer counts down whichever period is active.
     */
    private int specialTimer;
    private int specialPlayer;

    // methods to set board coordinates for each square on the base of 40 squares, therefore we will have the 4 corner squares repeated.
    private int squareOffsetX(int square)
    {
        // Steps along a side are a third of a path frame, rounded up when the width does not
        // divide by 3. error is how far a path frame plus one step overshoots a corner frame, and
        // it corrects the corner positions. Example: pathWidth 40, boardWidth 50 gives third 14
        // and error 4. Square 5 is -70, square 10 is -150, square 15 is -70, square 20 is 0,
        // square 25 is 80, square 30 is 150 and square 35 is 80.
        int third = thirdPathWidth;
        if (pathWidth % 3 != 0)
        {
            third++;
        }
        int error = pathWidth + third - boardWidth; // get discrepancy between this board width and calculated board width w/ thirds
        if (square == 0)
        {
            return 0;
        }
        else if (square < 10)
        {
            // Bottom side: each square moves one step further left.
            return -third * square;
        }
        else
        {
            if (square == 10)
            {
                // Corner 10 takes an extra step because the wider corner frame follows square 9,
                // minus the overshoot error.
                return -third * (square + 1) + error;
            }
            else
            {
                if (square < 20)
                {
                    // Left side: x comes back toward 0 as the square nears 20, mirroring the
                    // bottom side.
                    return -third * (20 - square);
                }
                else
                {
                    if (square == 20)
                    {
                        // The top corner lines up with square 0, at the same x.
                        return 0;
                    }
                    else
                    {
                        if (square < 30)
                        {
                            // Top side: x grows to the right, starting two steps past the corner
                            // at 20, less the error.
                            return third * (square - 20 - 1) - error + (third << 1);
                        }
                        else
                        {
                            if (square == 30)
                            {
                                // Corner 30 uses the same formula as the top side, which places it
                                // at the far right point.
                                return third * (square - 20 - 1) - error + (third << 1);
                            }
                            else
                            {
                                // Right side: mirrors the top side, coming back toward 0 as the
                                // square nears 40.
                                return third * (40 - square - 1) - error + (third << 1);
                            }
                        }
                    }
                }
            }
        }
    }

    private int squareOffsetY(int square)
    {
        // Same step as squareOffsetX but vertical. addOne becomes 2 when the height is rounded up
        // and is added on the upper sides. Example: pathHeight 30, boardHeight 40 gives third 10,
        // addOne 1 and error 0. Square 5 is -50, square 10 is -110, square 15 is -159, square 20
        // is -219, square 25 is -159, square 30 is -110 and square 35 is -50.
        int third = thirdPathHeight;
        int addOne = 1;
        if (pathHeight % 3 != 0)
        {
            third++;
            addOne = 2;
        }
        int error = pathHeight + third - boardHeight;
        if (square == 0)
        {
            return 0;
        }
        else if (square < 10)
        {
            // Bottom side: each square climbs one step above square 0.
            return -third * square;
        }
        else
        {
            if (square == 10)
            {
                return -third * (square + 1) + error;
            }
            else
            {
                if (square < 20)
                {
                    // Left side keeps climbing, one step per square, toward the top corner.
                    return -third * (square + 1) + addOne;
                }
                else
                {
                    if (square == 20)
                    {
                        // The top corner is the highest frame, two extra steps above the left-side
                        // pattern.
                        return -third * (square + 2) + error + addOne;
                    }
                    else
                    {
                        if (square < 30)
                        {
                            // Top side mirrors the left side by counting down from 40.
                            return -third * (40 - square + 1) + addOne;
                        }
                        else
                        {
                            if (square == 30)
                            {
                                // Corner 30 mirrors corner 10, so both side corners sit at the
                                // same height when the error is the same.
                                return -third * (40 - square + 1) + error;
                            }
                            else
                            {
                                // Right side mirrors the bottom side, descending back toward
                                // square 0.
                                return -third * (40 - square);
                            }
                        }
                    }
                }
            }
        }
    }

    // returns x offset
    private int pieceX(int player, int square)
    {
        // Players are spread across a span of the square from fromX to toX, and each slot is
        // shifted by half a slot width to its centre. Example: square 5 with pathWidth 40 has
        // fromX = pathX + 26 and toX = pathX + 6. With 2 players, player 0 lands at pathX + 21 and
        // player 1 at pathX + 11. A player index at or above the player count lands past toX,
        // which drawPieces uses as a second slot.
        int fromX, toX, pathX, pieceWidth;

        // Needs squareX filled by loadImages. Every branch below measures from this top-left
        // offset.
        pathX = squareX[square];    // x offset of square

        if (square == 0)
        { // parking lot
            // On corners 0 and 20, all players share one x and are spread only vertically by
            // pieceY. On corners 10 and 30 it is the other way round.
            fromX = toX = pathX + halfBoardWidth;
        }
        else if (square < 10)
        { // bottom
            fromX = pathX + twoThirdsPathWidth;
            toX = pathX + sixthPathWidth;
        }
        else if (square == 10)
        { // just visiting square / jail
            fromX = pathX + twoThirdsBoardWidth;
            toX = pathX + sixthBoardWidth;
        }
        else if (square < 20)
        { // left
            fromX = pathX + twoThirdsPathWidth;
            toX = pathX + sixthPathWidth;
        }
        else if (square == 20)
        { // freeparking
            fromX = toX = pathX + halfBoardWidth;
        }
        else if (square < 30)
        { // top
            fromX = pathX + thirdPathWidth;
            toX = pathX + fiveSixthsPathWidth;
        }
        else if (square == 30)
        { // gotojail
            fromX = pathX + thirdBoardWidth;
            toX = pathX + fiveSixthsBoardWidth;
        }
        else
        { // right
            fromX = pathX + thirdPathWidth;
            toX = pathX + fiveSixthsPathWidth;
        }

        // The span may be negative, when toX is left of fromX, so pieceWidth and its half can be
        // negative. The shift by one rounds a negative half down.
        pieceWidth = (toX - fromX) / Career.getPlayerCount();

        // Multiplying by player before dividing keeps each slot from being truncated step by step.
        return fromX + player * (toX - fromX) / Career.getPlayerCount() + (pieceWidth >> 1);
    }

    // returns y offset
    private int pieceY(int player, int square)
    {
        // Vertical counterpart of pieceX, using the same span and half-slot centring, with the
        // fractions chosen per side.
        int fromY, toY, pathY, pieceHeight;

        pathY = squareY[square];    // y offset of square

        if (square == 0)
        { // parking lot
            fromY = pathY + thirdBoardHeight;
            toY = pathY + fiveSixthsBoardHeight;
        }
        else if (square < 10)
        { // bottom
            fromY = pathY + thirdPathHeight;
            toY = pathY + fiveSixthsPathHeight;
        }
        else if (square == 10)
        { // just visiting square / jail
            // Corners 10 and 30 hold every piece at mid height. Their spread comes only from
            // pieceX.
            fromY = pathY + halfBoardHeight;
            toY = pathY + halfBoardHeight;
        }
        else if (square < 20)
        { // left
            fromY = pathY + twoThirdsPathHeight;
            toY = pathY + sixthPathHeight;
        }
        else if (square == 20)
        { // freeparking
            fromY = pathY + twoThirdsBoardHeight;
            toY = pathY + sixthBoardHeight;
        }
        else if (square < 30)
        { // top
            fromY = pathY + twoThirdsPathHeight;
            toY = pathY + sixthPathHeight;
        }
        else if (square == 30)
        { // gotojail
            fromY = pathY + halfBoardHeight;
            toY = pathY + halfBoardHeight;
        }
        else
        { // right
            fromY = pathY + thirdPathHeight;
            toY = pathY + fiveSixthsPathHeight;
        }

        pieceHeight = (toY - fromY) / Career.getPlayerCount();

        return fromY + player * (toY - fromY) / Career.getPlayerCount() + (pieceHeight >> 1);
    }

    // draw the player pieces that belong to the given pass
    private void drawPieces(Painter g, int pass)
    {
        // Each pass draws only some squares. Pass 0 draws squares 11 to 29, pass 1 draws corners
        // 10 and 30, and pass 2 draws squares 0 to 9 and 31 to 39. drawBoard calls the passes
        // between its building draws so that nearer objects cover farther ones. drawOrder must be
        // filled by drawBoard first.
        int player, plSquare, percentGoalPartial;
        int fro, to;
        for (int n = 0; n < Career.getPlayerCount(); ++n)
        {
            if (pass == 0)
            {
                // Pass 0 draws in reverse draw order and passes 1 and 2 draw forward, so that
                // overlapping pieces stack consistently with the board's depth.
                player = drawOrder[Career.getPlayerCount() - 1 - n]; // reverse order
            }
            else
            {
                player = drawOrder[n];
            }
            // offsets for moving
            fro = 0;
            to = 0;
            percentGoalPartial = 0;
            // Set when a move is part way past square 30. plSquare is then raised to 31 so the
            // pass filter puts the piece in pass 2, and it is lowered back before positioning.
            boolean gotoJail = false;
            if (player == Career.getCurrentIndex() && gameState.subState == 3 && gameState.screenId == 39)
            { // active player's move cutscene
                // stepTime is the length of one square's step animation. Movement fills the window
                // from fro to to. Example: animation 3 lasting 300, stepTime 200 and a move from
                // square 5 to 8 give fro 300 and to 900.
                int stepTime = getPieceFrame(player, 2);
                to = getPieceFrame(player, 3) + stepTime * (gameState.actorPositions[1] - gameState.actorPositions[0]);
                fro = getPieceFrame(player, 3);
                if (gameState.stateTimer > fro && gameState.stateTimer < to)
                {
                    // Time here counts down from actorPositions[1]. plSquare is the square just
                    // behind the piece, and percentGoalPartial is how far it has gone toward the
                    // next square, from 0 to 100.
                    plSquare = gameState.actorPositions[1] - (gameState.stateTimer - fro) / stepTime;
                    // Continuing the example, at stateTimer 750, (750 - 300) / 200 = 2, so
                    // plSquare = 8 - 2 - 1 = 5. At 310 it gives 7, so the square advances as the
                    // timer falls toward fro.
                    plSquare--;
                    // The remainder within the current step becomes a percentage. At stateTimer
                    // 750 the remainder is 50, so the piece is (200 - 50) * 100 / 200 = 75 percent
                    // of the way from square 5 to 6. At 310 it is 95 percent from 7 to 8.
                    percentGoalPartial = (stepTime - (gameState.stateTimer - fro) % stepTime) * 100 / stepTime;
                    if (plSquare == 30 && percentGoalPartial != 0)
                    {
                        gotoJail = true;
                        plSquare = plSquare + 1;
                    }
                }
                else if (gameState.stateTimer > fro)
                {
                    // Once the move phase is over, the piece rests on actorPositions[0]. Before the
                    // phase begins, it stays on actorPositions[1].
                    plSquare = gameState.actorPositions[0];
                }
                else
                {
                    plSquare = gameState.actorPositions[1];
                }
                if (plSquare == gameState.actorPositions[1]) // can't have moved partial way to goal IF GOAL SQUARE == START SQUARE
                {
                    percentGoalPartial = 0;
                }
                // Move positions can run past 39 when a move wraps around the board, so 42 becomes
                // square 2.
                if (plSquare >= 40)
                {
                    plSquare = plSquare - 40;
                }
            }
            else if (gameState.screenId == 16 && player == Career.getCurrentIndex())
            {
                // On screen 16, the current player's piece is shown on actorPositions[0] rather
                // than on its stored position.
                plSquare = gameState.actorPositions[0];
            }
            else if (player == Career.getCurrentIndex() && gameState.screenId == 39 && gameState.subState == 13 && gameState.stateTimer > 4500)
            {
                // Late in the travel-to-jail cutscene, the piece is drawn from its previous
                // square. The lift-and-drop code below places it.
                plSquare = Career.getPlayer(player).previousPosition;
            }
            else if (player == Career.getCurrentIndex() && Career.getCurrentPlayer().isInJail() && (gameState.screenId == 22 || gameState.screenId == 16))
            { // keep same square during cutscene
                // A jailed current player stays on the previous square during screens 22 and 16.
                plSquare = Career.getPlayer(player).previousPosition;
            }
            else if (player == Career.getCurrentIndex() && Career.getCurrentPlayer().isInJail() && gameState.screenId == 39 && gameState.subState == 11)
            { // keep same square during cutscene
                plSquare = Career.getPlayer(player).previousPosition;
            }
            else
            {
                // Every other case shows the player's stored position.
                plSquare = Career.getPlayer(player).position;
            }
            // Combines the visibility check with the pass filter. For example, a piece on square
            // 30 passes only in pass 1, and one on square 35 only in pass 2.
            if (squareVisible[plSquare] && (pass != 0 || (plSquare > 10 && plSquare < 30)) && (pass != 1 || plSquare == 10 || plSquare == 30) && (pass != 2 || plSquare < 10 || plSquare > 30))
            {
                if (gotoJail)
                {
                    // Undoes the temporary shift from the gotoJail case, so the piece is drawn
                    // between 30 and 31.
                    plSquare = plSquare - 1;
                }
                int x = 0, y = 0, x2 = 0, y2 = 0;
                x = pieceX(player, plSquare);
                y = pieceY(player, plSquare);
                x2 = x;
                y2 = y;
                // check if piece instantly moves to jail before entering, or if playing arrival animation
                if (Career.getPlayer(player).bankrupt || (player == Career.getCurrentIndex() && gameState.subState == 14 && gameState.screenId == 39))
                {
                    // Bankrupt players and the jail cutscene blend the normal slot with the second
                    // slot, player + count + 1. percentGoalPartial is 100 for the second slot.
                    // Bankrupt players always use it. Example: frame 6 is 400 and frame 5 is 200.
                    // At timer 700 the piece stays in the normal slot (0). At 500 it is at 100 *
                    // (200 - 500 + 400) / 200 = 50. Below 400 it is at 100.
                    if (!Career.getPlayer(player).bankrupt && gameState.stateTimer >= getPieceFrame(player, 6))
                    {
                        if (gameState.stateTimer < getPieceFrame(player, 6) + getPieceFrame(player, 5))
                        {
                            // The piece slides from the jail slot back to its normal slot across
                            // the frame-5 animation. The value falls from 100 to 0 as stateTimer
                            // moves through frame 6 plus frame 5.
                            percentGoalPartial = 100 * (getPieceFrame(player, 5) - gameState.stateTimer + getPieceFrame(player, 6)) / getPieceFrame(player, 5);
                        }
                    }
                    else
                    {
                        percentGoalPartial = 100;
                    }
                    // Indices above the player count land past the normal spread; see pieceX.
                    x2 = pieceX(player + Career.getPlayerCount() + 1, plSquare);
                    y2 = pieceY(player + Career.getPlayerCount() + 1, plSquare);
                }
                else if (percentGoalPartial != 0)
                {
                    // A part-way step blends toward the next square, and the modulo takes square
                    // 39 on to square 0.
                    x2 = pieceX(player, (plSquare + 1) % 40);
                    y2 = pieceY(player, (plSquare + 1) % 40);
                }
                // Linear blend in whole percent. Example: x 100, x2 140 and 25 percent give (7500
                // + 3500) / 100 = 110.
                x = (x * (100 - percentGoalPartial) + x2 * percentGoalPartial) / 100;
                y = (y * (100 - percentGoalPartial) + y2 * percentGoalPartial) / 100;
                if (player == Career.getCurrentIndex() && gameState.screenId == 39 && gameState.subState == 13 && gameState.stateTimer > 4000 && gameState.stateTimer < 6000)
                {      // active player traveling to jail cutscene
                    // timeLeft = stateTimer - 4000, so it counts down from 2000 to 0 inside this
                    // branch. The first 500 ms lift the piece half a screen above its square,
                    // 500..1500 hold it there, and the last 500 ms bring it down at jail.
                    int timeLeft = gameState.stateTimer - 4000;

                    // The horizontal jump from the old square to jail uses easeValue over a span
                    // of 11000 with the same argument order as updateMove. Near the start,
                    // timeLeft + 9000 stays close to the old square. In the last 500 the piece
                    // moves on from close to jail into the jail slot itself.
                    x = pieceX(player, Career.getCurrentPlayer().previousPosition);
                    y = pieceY(player, Career.getCurrentPlayer().previousPosition);
                    int xJail = pieceX(player, 10);
                    int yJail = pieceY(player, 10);
                    if (timeLeft < 500)
                    {
                        x = gameState.easeValue(xJail, x, timeLeft, 11000, 0);
                        y = gameState.easeValue(yJail, y, timeLeft, 11000, 0);
                        // Lowering phase: at timeLeft 500 the piece is half a screen up, and at 0
                        // it is back on the board.
                        y -= gameState.easeValue(gameState.getScreenHeight() >> 1, 0, 500 - timeLeft, 500, 0);
                    }
                    else if (timeLeft > 1500)
                    {
                        x = gameState.easeValue(xJail, x, timeLeft + 9000, 11000, 0);
                        y = gameState.easeValue(yJail, y, timeLeft + 9000, 11000, 0);
                        // Raising phase: at timeLeft 2000 there is no lift, and by 1500 the lift
                        // is a full half screen, matching the hold branch.
                        y -= gameState.easeValue(0, gameState.getScreenHeight() >> 1, 2000 - timeLeft, 500, 0);
                    }
                    else
                    {
                        y -= (gameState.getScreenHeight() >> 1);
                    }
                }
                // BASE FRAME
                pieces[player].setAnimation(0);

                // While stateTimer falls, each animation's time is its duration minus the elapsed
                // part of its window, so the sprite clock runs forward. Example: duration 400, to
                // 900 and timer 1000 give time 300.
                if (player == Career.getCurrentIndex() && gameState.subState == 3 && gameState.screenId == 39 && gameState.stateTimer > to)
                { // move cutscene, part 3
                    pieces[player].setAnimation(1);
                    pieces[player].setTime(pieces[player].getDuration() - gameState.stateTimer + to);
                }
                else if (player == Career.getCurrentIndex() && gameState.subState == 3 && gameState.screenId == 39 && gameState.stateTimer > fro) // use fro when passing sprites
                { // move cutscene, part 2
                    pieces[player].setAnimation(2);
                    // The modulo restarts the step animation for each square, because its duration
                    // is the same stepTime used for the squares.
                    pieces[player].setTime(pieces[player].getDuration() - (gameState.stateTimer - fro) % pieces[player].getDuration());
                }
                else if (player == Career.getCurrentIndex() && gameState.subState == 3 && gameState.screenId == 39)
                { // move cutscene, part 1
                    pieces[player].startAnimation(3, 0);
                    pieces[player].setTime(pieces[player].getDuration() - gameState.stateTimer);
                }
                else if (player == specialPlayer)
                { // random idle animation
                    // The idle animation plays only for the player chosen in updateMove, and its
                    // clock is driven by specialTimer.
                    pieces[player].startAnimation(4, 0);
                    pieces[player].setTime(pieces[player].getDuration() - specialTimer);
                }

                // Jail cutscene animations by window: 6 before frame 6 ends, 5 during the slide,
                // then 1 once both have passed.
                if (player == Career.getCurrentIndex() && gameState.subState == 14 && gameState.screenId == 39)
                { // active player's jail cutscene
                    if (gameState.stateTimer > getPieceFrame(player, 6) + getPieceFrame(player, 5))
                    {
                        pieces[player].setAnimation(1);
                        pieces[player].setTime(pieces[player].getDuration() - gameState.stateTimer + getPieceFrame(player, 6) + getPieceFrame(player, 5));
                    }
                    else if (gameState.stateTimer > getPieceFrame(player, 6))
                    {
                        pieces[player].setAnimation(5);
                        pieces[player].setTime(pieces[player].getDuration() - gameState.stateTimer + getPieceFrame(player, 6));
                    }
                    else
                    {
                        pieces[player].setAnimation(6);
                        pieces[player].setTime(pieces[player].getDuration() - gameState.stateTimer);
                    }
                    // Shifting by 30 only changes which frame set and draw call are picked below.
                    // Jail square 10 becomes 0, so it uses the near-side frames and plain draw,
                    // while 30 becomes 20.
                    plSquare = (plSquare + 30) % 40;
                }
                else if (Career.getPlayer(player).bankrupt)
                { // jail is reached without a cutscene
                    pieces[player].setAnimation(6);
                    pieces[player].setTime(pieces[player].getDuration());
                    plSquare = (plSquare + 30) % 40;
                }
                // Squares 20 to 39 use animations 7 higher. The current time is carried into the
                // new animation so the pose does not jump.
                if (plSquare >= 20)
                { // frames for squares 20 and up
                    int savedTime = pieces[player].time;
                    pieces[player].setAnimation(pieces[player].animation + 7);
                    pieces[player].setTime(savedTime);
                }

                // The left and top sides, including corners 10 and 20, are drawn through
                // drawWithMode with Integer.MIN_VALUE. Both calls centre the frame on (x, y).
                if (plSquare >= 10 && plSquare < 30)
                {
                    pieces[player].drawWithMode(g, x - (pieces[player].getWidth() >> 1), y - (pieces[player].getHeight() >> 1), Integer.MIN_VALUE);
                }
                else
                {
                    pieces[player].draw(g, x - (pieces[player].getWidth() >> 1), y - (pieces[player].getHeight() >> 1));
                }
            }
        }
    }

    // constructor, store instances of game objects
    public BoardRenderer(GameCanvas canvas, GameScreen gameState, Career players)
    {
        // gameState is read by almost every drawing and timing method, so it must be set before
        // any of them run.
        this.gameState = gameState;
        this.players = players;
    }
    private GameScreen gameState;
    private Career players;

    public final void loadImages()
    {
        // Loads the three board sprites and six images by numeric resource id through Utils. The
        // three board sprites are dereferenced directly afterward.
        System.gc();

        tileSprite = Utils.loadSprite(2048, -1, 2049, false);
        cornerSprite = Utils.loadSprite(2050, -1, 2051, false);
        effectSprite = Utils.loadSprite(2052, -1, 2053, false);
        centerImage = Utils.loadImage(1798, false);
        upperImage = Utils.loadImage(1799, false);
        lowerImage = Utils.loadImage(1800, false);
        tileImage0 = Utils.loadImage(1792, false);
        tileImage4 = Utils.loadImage(1793, false);
        tileImage3 = Utils.loadImage(1794, false);
        tileImage2 = Utils.loadImage(1795, false);
        tileImage1 = Utils.loadImage(1796, false);
        tileImage5 = Utils.loadImage(1797, false);

        // Animation 0 of the corner sprite and 1 of the tile sprite are the reference frames whose
        // sizes are read next. drawBoard changes the tile animation for each square, so other
        // methods set both again before use.
        cornerSprite.setAnimation(0);
        tileSprite.setAnimation(1);

        // get the sizes of the corner sprite frame and the path sprite frames
        this.boardWidth = cornerSprite.getWidth();
        this.boardHeight = cornerSprite.getHeight();
        this.halfBoardWidth = boardWidth >> 1;
        this.halfBoardHeight = boardHeight >> 1;
        this.thirdBoardWidth = boardWidth / 3;
        this.thirdBoardHeight = boardHeight / 3;
        this.twoThirdsBoardWidth = (boardWidth << 1) / 3;
        this.twoThirdsBoardHeight = (boardHeight << 1) / 3;
        this.sixthBoardWidth = boardWidth / 6;
        this.sixthBoardHeight = boardHeight / 6;
        this.fiveSixthsBoardWidth = boardWidth * 5 / 6;
        this.fiveSixthsBoardHeight = boardHeight * 5 / 6;

        this.pathWidth = tileSprite.getWidth();
        this.pathHeight = tileSprite.getHeight();
        this.halfPathWidth = pathWidth >> 1;
        this.halfPathHeight = pathHeight >> 1;
        this.thirdPathWidth = pathWidth / 3;
        this.thirdPathHeight = pathHeight / 3;
        this.twoThirdsPathWidth = (pathWidth << 1) / 3;
        this.twoThirdsPathHeight = (pathHeight << 1) / 3;
        this.sixthPathWidth = pathWidth / 6;
        this.sixthPathHeight = pathHeight / 6;
        this.fiveSixthsPathWidth = pathWidth * 5 / 6;
        this.fiveSixthsPathHeight = pathHeight * 5 / 6;


        // get the pixel location of each square
        for (int n = 0; n < 40; ++n)
        {
            // The tables depend on the frame sizes just stored, so they must be filled after them.
            squareX[n] = squareOffsetX(n);
            squareY[n] = squareOffsetY(n);
        }

        // Bottom point is the middle of square 0's lower edge. The left point is the middle of
        // corner 10's left edge, the top point the middle of corner 20's top edge, and the right
        // point the middle of corner 30's right edge.
        cornerPoints[0][0] = squareX[0] + (boardWidth >> 1); // bottom
        cornerPoints[0][1] = squareY[0] + boardHeight;
        cornerPoints[1][0] = squareX[10]; // left
        cornerPoints[1][1] = squareY[10] + (boardHeight >> 1);
        cornerPoints[2][0] = squareX[20] + (boardWidth >> 1); // top
        cornerPoints[2][1] = squareY[20];
        cornerPoints[3][0] = squareX[30] + boardWidth; // right
        cornerPoints[3][1] = squareY[30] + (boardHeight >> 1);
    }

    /**
     * Background tile variants. drawBoard picks one by MenuScreen.confirmedChoice, 0 to 5, and
     * tileImage0's size sets the tiling grid for every variant.
     */
    public Image tileImage0;// normal image
    public Image tileImage4;
    public Image tileImage3;
    public Image tileImage2;
    public Image tileImage1;
    public Image tileImage5;

    public final void releaseImages()
    {
        // release the images to free some space
        for (int i = 0; i < 4; ++i)
        {
            // Piece sprites are released as well as dropped. After this, loadImages and
            // createPieceSprites must run again before any drawing.
            if (pieces[i] != null)
            {
                pieces[i].release();
                pieces[i] = null;
            }
        }
        tileImage0 = null;
        tileImage4 = null;
        tileImage3 = null;
        tileImage2 = null;
        tileImage1 = null;
        tileImage5 = null;

        lowerImage = null;
        upperImage = null;
        centerImage = null;
        effectSprite = null;
        cornerSprite = null;
        tileSprite = null;

        System.gc();
        System.gc();
    }

    public final void updateMove(int deltaTime)
    {
        // update camera values
        if (moveTicks > 0)
        {
            // Clamped at zero so the last update lands exactly on the target.
            moveTicks -= deltaTime;
            if (moveTicks < 0)
            {
                moveTicks = 0;
            }
            // eased progress of the move
            int progress = moveTotal * (moveTotal - moveTicks) * 3 / ((moveTotal - moveTicks + (moveTotal >> 1)) << 1);
            currentX = gameState.easeValue(fromX, targetX, progress, moveTotal, 0);
            currentY = gameState.easeValue(fromY, targetY, progress, moveTotal, 0);
            // Each glide frame asks for a redraw, because the camera has moved.
            gameState.repaint = true;
        }
        else
        {
            // With no glide running, the camera sits on the target, so a snap or a zero-length
            // move takes effect on the next update.
            currentX = targetX;
            currentY = targetY;
        }
        // Idle animations alternate with waits. When a wait ends, a random player is chosen (moved
        // on by one if it is the current player) for the length of animation 4. When that ends,
        // the next wait is 2000 plus Utils.random(2000).
        specialTimer -= deltaTime;
        if (specialTimer < 0)
        {
            if (specialPlayer == -1)
            {
                specialPlayer = Utils.random(Career.getPlayerCount());
                if (specialPlayer == Career.getCurrentIndex())
                {
                    specialPlayer = (specialPlayer + 1) % Career.getPlayerCount();
                }
                specialTimer = getPieceFrame(specialPlayer, 4);
            }
            else
            {
                specialPlayer = -1;
                specialTimer = Utils.random(2000) + 2000;
            }
        }
    }

    public final void createPieceSprites()
    {
        // Old sprites are released first, so calling this again after a token change replaces
        // them.
        for (int i = 0; i < 4; ++i)
        {
            if (pieces[i] != null)
            {
                pieces[i].release();
                pieces[i] = null;
            }
        }
        System.gc();
        for (int i = 0; i < Career.getPlayerCount(); ++i)
        {
            // Each token's sprite ids lie 256 apart. Token 0 uses 3584 and 3585, and token 1 uses
            // 3840 and 3841.
            pieces[i] = Utils.loadSprite(3584 + Career.getPlayer(i).token * 256, -1, 3585 + Career.getPlayer(i).token * 256, false);
        }
    }

    public final int getPieceFrame(int player, int frame)
    {
        // Returns the length of animation number frame. A missing sprite gives 0, which collapses
        // every timing window that uses it.
        if (pieces[player] == null)
        {
            return 0;
        }
        else
        {
            return pieces[player].getAnimationDuration(frame);
        }
    }

    private int getSquareCenterX(int square)
    {
        // Corners use the larger corner frame's half size, and other squares use the path frame's.
        if (square == 0 || square == 10 || square == 20 || square == 30)
        {
            return squareX[square] + halfBoardWidth;
        }
        else
        {
            return squareX[square] + halfPathWidth;
        }
    }

    private int getSquareCenterY(int square)
    {
        if (square == 0 || square == 10 || square == 20 || square == 30)
        {
            return squareY[square] + halfBoardHeight;
        }
        else
        {
            return squareY[square] + halfPathHeight;
        }
    }

    // centers the camera between square and the next one, then draws the board
    public final void drawAtSquare(Painter g, int square, int percentGoalPartial)
    { // percentGoalPartial: progress toward the next square, 0..100
        // The animations are reset to the reference frames, matching snapToSquare and
        // moveToSquare.
        cornerSprite.setAnimation(0);
        tileSprite.setAnimation(1);
        int plX = 0, plY = 0, nextX = 0, nextY = 0;

        plX = getSquareCenterX(square);
        plY = getSquareCenterY(square);
        if (percentGoalPartial != 0)
        {
            nextX = getSquareCenterX((square + 1) % 40);
            nextY = getSquareCenterY((square + 1) % 40);
            // Same whole-percent blend as drawPieces. At 50 percent, centres 100 and 140 give 120.
            plX = (plX * (100 - percentGoalPartial) + nextX * percentGoalPartial) / 100;
            plY = (plY * (100 - percentGoalPartial) + nextY * percentGoalPartial) / 100;
        }
        // setPosition sets the target as well, so any glide in progress stops where this frame
        // places the camera.
        setPosition(plX, plY);
        drawBoard(g);
    }

    public final void drawBoard(Painter g)
    {
        // Each player gets a sort key: its own index in the normal slot, or index + count + 1 in
        // the second slot used by bankrupt players and the jail cutscene. Example: 3 players with
        // player 1 bankrupt give keys 0, 5 and 2, so drawOrder becomes 0, 2, 1.
        int n;
        for (n = 0; n < Career.getPlayerCount(); ++n)
        {
            if ((n == Career.getCurrentIndex() && gameState.subState == 14 && gameState.screenId == 39 && gameState.stateTimer > getPieceFrame(n, 6) + getPieceFrame(n, 5))
                    || (n != Career.getCurrentIndex() || gameState.subState != 14 || gameState.screenId != 39) && !Career.getPlayer(n).bankrupt) // not moving to jail
            {
                sortKeys[n] = n;
            }
            else if (n == Career.getCurrentIndex() && gameState.subState == 14 && gameState.screenId == 39 && gameState.stateTimer > getPieceFrame(n, 6))
            { // jail cutscene, moving between the two slots
                // During the jail slide the key eases between the two values, so the drawing order
                // changes part way through.
                sortKeys[n] = gameState.easeValue(n, n + Career.getPlayerCount() + 1, getPieceFrame(n, 5) - gameState.stateTimer + getPieceFrame(n, 6), getPieceFrame(n, 5), 0);
            }
            else
            {
                sortKeys[n] = (n + Career.getPlayerCount() + 1);
            }
        }
        int smallestIndex;
        for (n = 0; n < Career.getPlayerCount(); ++n)
        {
            // Selection sort over at most four keys. The strict comparison sends ties to the lower
            // index.
            smallestIndex = 0;
            for (int p = 0; p < Career.getPlayerCount(); ++p)
            {
                if (sortKeys[p] < sortKeys[smallestIndex])
                {
                    smallestIndex = p;
                }
            }
            drawOrder[n] = smallestIndex;
            // 16 is larger than any real key (at most 2 × 4 + 1 = 9), so a player already placed
            // is never picked again. The loop picks the smallest key each round.
            sortKeys[smallestIndex] = 16; // so it isn't picked again
        }
        // draw visible grid on which background is drawn.
        int y = 0, x = 0;
        int offsetX, offsetY, dX, dY, cW, cH;
        int camX = currentX;
        int camY = currentY;
        cornerSprite.setAnimation(0);
        tileSprite.setAnimation(1);
        // Java's remainder keeps the sign of camX. camX 130 with 32 pixel tiles gives -2, and -130
        // gives 2, so the tile grid scrolls with the camera both ways.
        offsetX = -(camX % tileImage0.getWidth());
        offsetY = -(camY % tileImage0.getHeight());
        dX = tileImage0.getWidth();
        dY = tileImage0.getHeight();
        // Two extra columns and rows, and the loops starting at -1, cover partial tiles at every
        // edge.
        cW = (gameState.getScreenWidth() / tileImage0.getWidth()) + 2;
        cH = (gameState.getScreenHeight() / tileImage0.getHeight()) + 2;
        int randX = 0;
        int randY = 0;
        // Screen shake runs only in the jail cutscene while the timer is between 2500 and 3000,
        // and switching toggle 6 off cancels it.
        if (gameState.screenId == 39 && gameState.subState == 13 && gameState.stateTimer < 3000 && gameState.stateTimer > 2500)
        { // shake
            randX = Utils.random(8) - 4;
            randY = Utils.random(8) - 4;
            if (!GameCanvas.toggles[6])
            {
                randX = randY = 0;
            }
        }
        //translate to the center of the screen
        g.translate(((gameState.getScreenWidth() >> 1) - camX) + randX, ((gameState.getScreenHeight() >> 1) - camY) + randY);

        // draw base background.
        x = -dX + offsetX - g.translateX;
        for (int xCurrent = -1; xCurrent <= cW; ++xCurrent)
        {
            y = -dY + offsetY - g.translateY;

            for (int yCurrent = -1; yCurrent <= cH; ++yCurrent)
            {
                // A tile with all four corners inside the diamond gets the flat fill. Tiles that
                // touch or cross the edge get the background image, which the board sprites then
                // cover.
                if (!(isLeftOfEdge(x, y)
                        && isLeftOfEdge(x, y + dY - 1)
                        && isRightOfEdge(x + dX - 1, y)
                        && isRightOfEdge(x + dX - 1, y + dY - 1))) // if not fully inside the board
                {
                    // Choice values outside 0 to 5 draw no background image.
                    switch (MenuScreen.confirmedChoice)
                    {
                        case 0:
                            g.drawImage(tileImage0, x, y);
                            break;
                        case 1:
                            g.drawImage(tileImage1, x, y);
                            break;
                        case 2:
                            g.drawImage(tileImage2, x, y);
                            break;
                        case 3:
                            g.drawImage(tileImage3, x, y);
                            break;
                        case 4:
                            g.drawImage(tileImage4, x, y);
                            break;
                        case 5:
                            g.drawImage(tileImage5, x, y);
                            break;
                    };
                }
                else
                {

                    g.fillRect(x, y, dX, dY, 0xCAE6CE);
                }
                y += dY;
            }
            x += dX;
        }
        // draw corners base on the pixel location of the board
        cornerSprite.setAnimation(0);
        // middle space
        y = squareY[20] + boardHeight >> 1;
        g.drawImage(centerImage, 63 - (centerImage.getWidth() >> 1), y - (centerImage.getHeight() >> 1));
        g.drawImage(upperImage, 63 - (upperImage.getWidth() >> 1), -243 - (upperImage.getHeight() >> 1));
        g.drawImage(lowerImage, 63 - (lowerImage.getWidth() >> 1), -50 - (lowerImage.getHeight() >> 1));

        // Each square's visibility comes from its own draw call's return value, which drawPieces
        // and the building loop check.
        for (n = 0; n < 40; ++n)
        {
            x = squareX[n];
            y = squareY[n];
            if (n == 0 || n == 10 || n == 20 || n == 30)
            {
                if (cornerSprite.drawFrame(n, g, x, y))
                {
                    squareVisible[n] = true;
                }
                else
                {
                    squareVisible[n] = false;
                }
            }
            else
            {   // draw dark green if player properties
                if (Career.isMortgaged(n))
                {
                    // Mortgaged squares use one shared animation per side: 40 for the bottom, up
                    // to 43 for the right.
                    tileSprite.setAnimation(40 + (n / 10));
                }
                else
                {
                    tileSprite.setAnimation(n);
                }
                if (tileSprite.draw(g, x, y))
                {
                    squareVisible[n] = true;
                    //show effect for house/hotel amount
                    if ((Career.getGroup(n) >= 1 && Career.getGroup(n) <= 8) || Career.getGroup(n) == -3)
                    {
                        effectSprite.drawFrame(n, g, x, y);
                    }
                    if (Career.getOwner(n) >= 0)
                    {
                        // Owner markers are laid out four per owner, one for each side. Owner 2 on
                        // square 25 uses frame 48 + 8 + 2 = 58.
                        effectSprite.drawFrame(48 + Career.getOwner(n) * 4 + (n / 10), g, x, y);
                    }
                }
                else
                {
                    squareVisible[n] = false;
                }
            }
        }
        // Far-side pieces are drawn before any building so that buildings cover them.
        drawPieces(g, 0);
        // draw buildings from the middle outward: 20, 19, 21, 18, 22, ...
        for (n = 0; n < 40; ++n)
        {
            int square;
            // Odd n steps down and even n steps up from 20, giving 20, 19, 21, ... 10, 30, ... 39,
            // 0. Each square is visited once.
            if (n % 2 == 1)
            {
                square = 20 - ((n + 1) >> 1);
            }
            else
            {
                square = 20 + ((n + 1) >> 1);
            }
            if (square == 10)
            {
                // Square 10 is reached after squares 11 to 29, so corner pieces cover the far-side
                // buildings but stay under corners 10 and 30 and everything nearer.
                drawPieces(g, 1); // pieces on the corner squares 10 and 30
            }
            if (squareVisible[square] && (Career.getBuildingCount(square) >= 1 || Career.getTargetBuildingCount(square) >= 1))
            {
                // One house animation per side: 40 plus the side number.
                effectSprite.setAnimation((square / 10) + 40);
                int dir = 1;
                // On the left and right sides, houses step left instead of right as m grows.
                if ((square > 10 && square < 20) || square > 30)
                {
                    dir = -1;
                }
                x = squareX[square];
                y = squareY[square];
                // Separate houses are drawn unless there is a hotel, or screen 24 is fading in a
                // hotel on a lot that had no houses.
                if (!Career.hasHotel(square) && !(gameState.screenId == 24 && Career.getTargetBuildingCount(square) == Career.getHotelLevel() && Career.getBuildingCount(square) <= 0 && gameState.stateTimer > 0))
                {
                    for (int m = 0; m < Career.getHotelLevel() - 1; ++m)
                    {
                        // On screen 24, houses being sold fade using 1000 minus the timer. When a
                        // hotel is being built, all existing houses fade the same way.
                        if ((gameState.screenId == 24) && ((m < Career.getBuildingCount(square) && m >= Career.getTargetBuildingCount(square)) || (Career.getTargetBuildingCount(square) == Career.getHotelLevel() && m < Career.getBuildingCount(square))))
                        { // opacity: unbuying properties
                            effectSprite.setTime(1000 - gameState.stateTimer);
                        }
                        else if ((gameState.screenId == 24) && (m >= Career.getBuildingCount(square) && m < Career.getTargetBuildingCount(square)) && gameState.stateTimer > 0)
                        { // opacity: buying properties
                            // Houses being bought on screen 24 fade in with the timer.
                            effectSprite.setTime(gameState.stateTimer);
                        }
                        else if (m < Career.getBuildingCount(square))
                        {
                            effectSprite.setTime(effectSprite.getDuration());
                        }
                        else
                        {
                            // Empty house slots draw nothing.
                            continue;
                        }
                        // Up to max - 1 houses are spread across a third of the path frame.
                        // getHotelLevel must be at least 2, or this divides by zero.
                        effectSprite.draw(g, x + m * pathWidth * dir / 3 / (Career.getHotelLevel() - 1), y + m * pathHeight / 3 / (Career.getHotelLevel() - 1));
                    }
                }
                else
                {
                    // The hotel animation sits four after the house animation for the same side.
                    effectSprite.setAnimation(effectSprite.animation + 4);
                    if (gameState.screenId == 24 && Career.getTargetBuildingCount(square) < Career.getHotelLevel())
                    { // opacity: unbuying last property
                        effectSprite.setTime(1000 - gameState.stateTimer);
                    }
                    else if (gameState.screenId == 24 && Career.getTargetBuildingCount(square) == Career.getHotelLevel() && Career.getBuildingCount(square) == 0 && gameState.stateTimer > 0)
                    { // opacity: buying first property
                        effectSprite.setTime(gameState.stateTimer);
                    }
                    else
                    {
                        effectSprite.setTime(effectSprite.getDuration());
                    }
                    // The hotel frame is placed by the sprite's own offsets rather than by the
                    // house spacing.
                    effectSprite.draw(g, x + effectSprite.getOffsetX(), y + effectSprite.getOffsetY());
                }
            }
        }
        // Near-side pieces come last so that they cover every building.
        drawPieces(g, 2);			// pieces on the bottom and right sides

        // Resets the translation so later drawing starts from the screen origin.
        g.translate(0, 0);
    }

    private boolean isLeftOfEdge(int x, int y)
    { // visible region covers left at this point
        // Only points between the top and bottom corner heights can be inside. Below the left
        // corner the edge runs from the bottom point to the left point, and above it from the left
        // point to the top point. The x of that edge at height y comes from easeValue, and the
        // point counts as inside when it lies to its right.
        if (y <= cornerPoints[0][1] && y >= cornerPoints[2][1])
        {
            if (y > cornerPoints[1][1])
            {
                if (x > gameState.easeValue(cornerPoints[0][0], cornerPoints[1][0], y - cornerPoints[0][1], cornerPoints[1][1] - cornerPoints[0][1], 0))
                {
                    return true;
                }
            }
            else
            {
                if (x > gameState.easeValue(cornerPoints[1][0], cornerPoints[2][0], y - cornerPoints[1][1], cornerPoints[2][1] - cornerPoints[1][1], 0))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isRightOfEdge(int x, int y)
    { // visible region covers right at this point
        // Mirror of isLeftOfEdge: it tests against the bottom-to-right and right-to-top edges, and
        // a point counts as inside when it lies to the left of them.
        if (y <= cornerPoints[0][1] && y >= cornerPoints[2][1])
        {
            if (y > cornerPoints[3][1])
            {
                if (x < gameState.easeValue(cornerPoints[0][0], cornerPoints[3][0], y - cornerPoints[0][1], cornerPoints[3][1] - cornerPoints[0][1], 0))
                {
                    return true;
                }
            }
            else
            {
                if (x < gameState.easeValue(cornerPoints[3][0], cornerPoints[2][0], y - cornerPoints[3][1], cornerPoints[2][1] - cornerPoints[3][1], 0))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void setPosition(int x, int y)
    {
        // All three camera pairs are set together. A glide still counting down then eases between
        // equal points, so the camera does not move.
        this.currentX = this.fromX = this.targetX = x;
        this.currentY = this.fromY = this.targetY = y;
    }

    public final void snapToSquare(int square)
    {
        // The animation resets keep the cached sizes matched to the reference frames. The centre
        // uses the same corner and path rule as getSquareCenterX/Y.
        cornerSprite.setAnimation(0);
        tileSprite.setAnimation(1);
        int plX = 0, plY = 0;

        plX = squareX[square];
        plY = squareY[square];
        if (square == 0 || square == 10 || square == 20 || square == 30)
        {
            plX += halfBoardWidth;
            plY += halfBoardHeight;
        }
        else
        {
            plX += halfPathWidth;
            plY += halfPathHeight;
        }

        setPosition(plX, plY);
    }

    public final void snapToPieceSquare(int square, int player)
    {
        // Centres the camera on the given player's slot in the square rather than on the square
        // itself.
        int x = pieceX(player, square);
        int y = pieceY(player, square);
        setPosition(x, y);
    }

    public final void glideToPieceSquare(int square, int player, int dur)
    {
        int x = pieceX(player, square);
        int y = pieceY(player, square);

        // Glides the camera to a player's slot over dur, eased by updateMove.
        startMove(x, y, dur);
    }

    public final void startMove(int camX, int camY, int time)
    {
        // Starting from the current point, not the old target, keeps a new glide smooth when it
        // interrupts another. A time of 0 makes the next updateMove jump straight to the target.
        this.fromX = this.currentX;
        this.fromY = this.currentY;
        this.targetX = camX;
        this.targetY = camY;
        this.moveTicks = time;
        this.moveTotal = time;
    }

    public final void moveToSquare(int square, int time)
    {
        // Same centre as snapToSquare, reached by a glide instead of a jump.
        cornerSprite.setAnimation(0);
        tileSprite.setAnimation(1);
        int plX = 0, plY = 0;

        plX = squareX[square];
        plY = squareY[square];
        if (square == 0 || square == 10 || square == 20 || square == 30)
        {
            plX += halfBoardWidth;
            plY += halfBoardHeight;
        }
        else
        {
            plX += halfPathWidth;
            plY += halfPathHeight;
        }

        startMove(plX, plY, time);
    }
}
