package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The rules engine: board, seats, dice, money, cards, auctions, building, trades, house rules,
 * statistics and the saved game. All state is static; the instance only exists to be handed
 * around by the screens.
 */
public class Career
{
    /** Square kinds: 1..8 colour groups, 10 stations, 11 utilities, below 0 the special squares. */
    private static final int[] GROUPS = {
        -1, 1, -2, 1, -4, 10, 2, -3, 2, 2,
        -5, 3, 11, 3, 3, 10, 4, -2, 4, 4,
        -6, 5, -3, 5, 5, 10, 6, 6, 11, 6,
        -7, 7, 7, -2, 7, 10, -3, 8, -8, 8 };
    private static final int[] PRICES = {
        0, 50, 0, 70, 0, 180, 90, 0, 90, 110,
        0, 130, 140, 130, 150, 180, 170, 0, 170, 190,
        0, 210, 0, 210, 230, 180, 250, 250, 140, 270,
        0, 290, 290, 0, 310, 180, 0, 340, 0, 390 };
    /** Rent of a colour square in per cent of its price: site, 1..4 houses, hotel. */
    private static final int[] RENT_PERCENT = { 10, 45, 125, 300, 400, 480 };
    private static final int[] STATION_RENTS = { 30, 55, 110, 220 };
    private static final int[] HOUSE_COSTS = { 0, 45, 60, 80, 100, 120, 140, 165, 185 };
    private static final int[] NOTES = { 1, 5, 10, 20, 50, 100, 500 };
    private static final int HOUSES = 32, HOTELS = 12;
    /**
     * Card effects {kind, amount, amount per hotel}. The kind is also applyCard's result: 1 collect,
     * 2 pay, 3 collect from each player, 4 pay each player, 5 repairs, 6 advance to a square,
     * 7 nearest station (double rent), 8 nearest utility (ten times the dice), 9 back three
     * squares, 10 go to jail, 11 release card.
     */
    private static final int[][][] CARDS = {
        { {6, 0}, {1, 150}, {2, 60}, {1, 40}, {11, 0}, {10, 0}, {3, 20}, {1, 80},
          {1, 15}, {1, 120}, {2, 90}, {2, 40}, {1, 30}, {5, 35, 110}, {1, 10}, {1, 100} },
        { {6, 0}, {6, 24}, {6, 11}, {8, 0}, {7, 0}, {7, 0}, {1, 60}, {11, 0},
          {9, 3}, {10, 0}, {5, 30, 120}, {2, 20}, {6, 5}, {6, 39}, {4, 40}, {1, 140} } };
    private static final int[] JAIL_CARDS = { 4, 7 };

    public static int[] groupColors = { 0, 0x7A4A2A, 0x7FC8E8, 0xC8409A, 0xF08A24, 0xD8323C, 0xF0D020, 0x2E9E4E, 0x2850A8 };
    public static int[] playerColors = { 0xD83030, 0x3060D8, 0x30A040, 0xE0A020 };

    private static GameScreen screen;
    /** 0 no game, 1 a game in progress, 2 the last game is over. */
    private static int status;
    /**
     * Set once the setup pages start writing seats and rules. A game in progress is kept in
     * resumeData meanwhile, so that it is what gets saved and continued.
     */
    private static boolean configuring;
    private static byte[] resumeData;

    private static final PlayerSlot[] players = new PlayerSlot[4];
    private static int playerCount, currentIndex, startingPlayer, round;
    private static int auctionMode, hotelLevel, parkingRule, startMoney, goBonus, timeLimit;
    private static boolean auctionsEnabled, fastMode;

    private static final int[] owners = new int[40];
    private static final int[] levels = new int[40];
    private static final int[] planned = new int[40];
    private static final boolean[] mortgaged = new boolean[40];
    private static int parkingPot;

    private static final int[] dice = { 1, 1 };
    private static int doubles, moveSteps, moveTarget, goReward;
    /** Rent rule of the last card move: 1 double station rent, 2 ten times the dice. */
    private static int rentRule;
    private static boolean jailOnMove, purchasePending;

    private static final int[][] deckOrder = new int[2][16];
    private static final int[] deckNext = new int[2];
    private static int cardDeck, cardIndex;

    private static int auctionSquare = -1, highBidder = -1, highBid;
    private static boolean auctionOpen;
    private static final int[] bids = new int[4];
    private static final int[] pendingAuctions = new int[40];
    private static int pendingCount;

    private static int builder = -1, lastBuildCost;

    private static final int[] tradePlayers = new int[2];
    private static final boolean[] tradeSelected = new boolean[40], baseSelected = new boolean[40];
    private static int tradeMoney, baseMoney;
    private static final boolean[] cardsOffered = new boolean[2], baseCards = new boolean[2];
    private static final boolean[] accepted = new boolean[2], baseAccepted = new boolean[2];
    private static final int[] originalOwners = new int[40], tradeOwners = new int[40];

    static
    {
        for(int i = 0; i < 4; i++)
            players[i] = new PlayerSlot(i);
        setDefaults();
    }

    public Career()
    {
    }

    /** Seats and rules of a first start: one human and three computers, the default rules. */
    private static void setDefaults()
    {
        status = 0;
        playerCount = 4;
        currentIndex = -1;
        startingPlayer = 0;
        for(int i = 0; i < 4; i++)
        {
            players[i].human = i == 0;
            players[i].difficulty = i == 0 ? 0 : 1;
            players[i].token = i;
        }
        auctionMode = 2;
        hotelLevel = 5;
        parkingRule = 0;
        startMoney = 1500;
        goBonus = 200;
        timeLimit = 0;
        auctionsEnabled = false;
        fastMode = true;
        for(int i = 0; i < 40; i++)
        {
            owners[i] = -1;
            originalOwners[i] = tradeOwners[i] = -1;
        }
    }

    public static void init(GameCanvas game, GameScreen gameScreen)
    {
        screen = gameScreen;
        // Loaded now, so that saving on exit from the menu writes the same game back.
        GameCanvas.loadGame();
    }

    // ---------------------------------------------------------------------------------------
    // Saved game and game life cycle

    public static void saveState(DataOutputStream out) throws IOException
    {
        if(resumeData != null)
            out.write(resumeData);
        else
            writeGame(out);
    }

    public static void loadState(DataInputStream in) throws IOException
    {
        try
        {
            readGame(in);
        }
        catch(IOException e)
        {
            setDefaults();
            throw e;
        }
        configuring = false;
        resumeData = null;
    }

    private static void writeGame(DataOutputStream out) throws IOException
    {
        out.writeInt(status);
        out.writeInt(playerCount);
        out.writeInt(currentIndex);
        out.writeInt(startingPlayer);
        out.writeInt(round);
        out.writeInt(auctionMode);
        out.writeInt(hotelLevel);
        out.writeInt(parkingRule);
        out.writeInt(startMoney);
        out.writeInt(goBonus);
        out.writeInt(timeLimit);
        out.writeBoolean(auctionsEnabled);
        out.writeBoolean(fastMode);
        for(int i = 0; i < 4; i++)
        {
            PlayerSlot p = players[i];
            out.writeInt(p.position);
            out.writeInt(p.previousPosition);
            out.writeInt(p.money);
            out.writeBoolean(p.human);
            out.writeInt(p.token);
            out.writeBoolean(p.bankrupt);
            out.writeInt(p.difficulty);
            out.writeInt(p.jailTurns);
            out.writeBoolean(p.rolled);
            out.writeBoolean(p.jailed);
            out.writeBoolean(p.goPassed);
            out.writeInt(p.debt);
            out.writeInt(p.creditor);
            out.writeBoolean(p.jailCards[0]);
            out.writeBoolean(p.jailCards[1]);
            out.writeBoolean(p.invested);
            out.writeBoolean(p.traded);
            out.writeInt(p.askedSquare);
            out.writeInt(p.askedRound);
        }
        for(int i = 0; i < 40; i++)
        {
            out.writeInt(owners[i]);
            out.writeInt(levels[i]);
            out.writeBoolean(mortgaged[i]);
        }
        out.writeInt(parkingPot);
        out.writeInt(dice[0]);
        out.writeInt(dice[1]);
        out.writeInt(doubles);
        out.writeInt(moveSteps);
        out.writeInt(moveTarget);
        out.writeInt(goReward);
        out.writeInt(rentRule);
        out.writeBoolean(jailOnMove);
        out.writeBoolean(purchasePending);
        for(int d = 0; d < 2; d++)
        {
            for(int i = 0; i < 16; i++)
                out.writeInt(deckOrder[d][i]);
            out.writeInt(deckNext[d]);
        }
        out.writeInt(cardDeck);
        out.writeInt(cardIndex);
        out.writeInt(pendingCount);
        for(int i = 0; i < pendingCount; i++)
            out.writeInt(pendingAuctions[i]);
    }

    private static void readGame(DataInputStream in) throws IOException
    {
        status = in.readInt();
        playerCount = in.readInt();
        currentIndex = in.readInt();
        startingPlayer = in.readInt();
        round = in.readInt();
        auctionMode = in.readInt();
        hotelLevel = in.readInt();
        parkingRule = in.readInt();
        startMoney = in.readInt();
        goBonus = in.readInt();
        timeLimit = in.readInt();
        auctionsEnabled = in.readBoolean();
        fastMode = in.readBoolean();
        for(int i = 0; i < 4; i++)
        {
            PlayerSlot p = players[i];
            p.position = in.readInt();
            p.previousPosition = in.readInt();
            p.money = in.readInt();
            p.human = in.readBoolean();
            p.token = in.readInt();
            p.bankrupt = in.readBoolean();
            p.difficulty = in.readInt();
            p.jailTurns = in.readInt();
            p.rolled = in.readBoolean();
            p.jailed = in.readBoolean();
            p.goPassed = in.readBoolean();
            p.debt = in.readInt();
            p.creditor = in.readInt();
            p.jailCards[0] = in.readBoolean();
            p.jailCards[1] = in.readBoolean();
            p.invested = in.readBoolean();
            p.traded = in.readBoolean();
            p.askedSquare = in.readInt();
            p.askedRound = in.readInt();
        }
        for(int i = 0; i < 40; i++)
        {
            owners[i] = in.readInt();
            levels[i] = planned[i] = in.readInt();
            mortgaged[i] = in.readBoolean();
        }
        parkingPot = in.readInt();
        dice[0] = in.readInt();
        dice[1] = in.readInt();
        doubles = in.readInt();
        moveSteps = in.readInt();
        moveTarget = in.readInt();
        goReward = in.readInt();
        rentRule = in.readInt();
        jailOnMove = in.readBoolean();
        purchasePending = in.readBoolean();
        for(int d = 0; d < 2; d++)
        {
            for(int i = 0; i < 16; i++)
                deckOrder[d][i] = in.readInt();
            deckNext[d] = in.readInt();
        }
        cardDeck = in.readInt();
        cardIndex = in.readInt();
        pendingCount = in.readInt();
        for(int i = 0; i < pendingCount; i++)
            pendingAuctions[i] = in.readInt();
        auctionOpen = false;
        builder = -1;
    }

    /** A game that has not been finished can be continued. */
    public static boolean hasSavedGame()
    {
        return status == 1 || resumeData != null;
    }

    public static void continueGame()
    {
        if(resumeData != null)
        {
            try
            {
                readGame(new DataInputStream(new ByteArrayInputStream(resumeData)));
            }
            catch(IOException e) { }
            resumeData = null;
        }
        configuring = false;
    }

    /** Starts a game with the seats and rules the setup pages wrote; startTurn makes the first turn. */
    public static void newGame()
    {
        status = 1;
        configuring = false;
        resumeData = null;
        currentIndex = -1;
        round = 0;
        for(int i = 0; i < 4; i++)
        {
            PlayerSlot p = players[i];
            p.position = p.previousPosition = 0;
            p.money = startMoney;
            p.bankrupt = i >= playerCount;
            p.jailTurns = 0;
            p.jailed = p.rolled = p.goPassed = false;
            p.debt = 0;
            p.creditor = -1;
            p.jailCards[0] = p.jailCards[1] = false;
            p.askedSquare = -1;
        }
        for(int i = 0; i < 40; i++)
        {
            owners[i] = originalOwners[i] = tradeOwners[i] = -1;
            levels[i] = planned[i] = 0;
            mortgaged[i] = false;
            tradeSelected[i] = false;
        }
        parkingPot = 0;
        pendingCount = 0;
        purchasePending = false;
        auctionOpen = false;
        builder = -1;
        for(int d = 0; d < 2; d++)
        {
            for(int i = 0; i < 16; i++)
                deckOrder[d][i] = i;
            for(int i = 15; i > 0; i--)
            {
                int j = Utils.random(i + 1);
                int t = deckOrder[d][i];
                deckOrder[d][i] = deckOrder[d][j];
                deckOrder[d][j] = t;
            }
            deckNext[d] = 0;
        }
    }

    /** Begins a turn: the next seat moves, with fresh dice and turn flags. Runs at every turn start. */
    public static void startTurn()
    {
        int previous = currentIndex;
        currentIndex = getNextIndex();
        if(previous < 0 || currentIndex <= previous)
            round++;
        PlayerSlot p = players[currentIndex];
        p.rolled = false;
        p.goPassed = false;
        p.invested = false;
        p.traded = false;
        doubles = 0;
        moveSteps = 0;
        moveTarget = -1;
        jailOnMove = false;
        purchasePending = false;
        rentRule = 0;
    }

    /** Over when one seat is left, or when the time limit's rounds have been played. */
    public static boolean isGameOver()
    {
        return status == 2 || getActiveCount() <= 1 || (timeLimit > 0 && round > timeLimit * 10);
    }

    /** Makes the winner (the last seat left, else the richest) current and counts the statistics. */
    public static void finishGame()
    {
        int winner = -1;
        for(int i = 0; i < playerCount; i++)
        {
            if(!players[i].bankrupt && (winner < 0 || players[i].getWorth() > players[winner].getWorth()))
                winner = i;
        }
        currentIndex = winner;
        if(status != 1)
            return;
        status = 2;
        GameCanvas.gamesPlayed++;
        if(players[winner].human)
        {
            GameCanvas.gamesWon++;
            for(int level = 0; level < 3; level++)
            {
                for(int i = 0; i < playerCount; i++)
                {
                    if(!players[i].human && players[i].difficulty == level)
                    {
                        GameCanvas.humanWinsByLevel[level]++;
                        break;
                    }
                }
            }
        }
        else
        {
            GameCanvas.computerWinsByLevel[players[winner].difficulty]++;
        }
    }

    /** Clears the statistics. */
    public static void resetStatistics()
    {
        GameCanvas.gamesWon = 0;
        GameCanvas.gamesPlayed = 0;
        for(int i = 0; i < 3; i++)
        {
            GameCanvas.humanWinsByLevel[i] = 0;
            GameCanvas.computerWinsByLevel[i] = 0;
        }
    }

    /**
     * -3 games played, -2 games won by a human, -1 that share in per cent, 0..2 human wins with a
     * computer of that level in the game, 3..5 wins of a computer of level 0..2.
     */
    public static int getStatistic(int id)
    {
        if(id == -3)
            return GameCanvas.gamesPlayed;
        if(id == -2)
            return GameCanvas.gamesWon;
        if(id == -1)
            return GameCanvas.gamesPlayed == 0 ? 0 : GameCanvas.gamesWon * 100 / GameCanvas.gamesPlayed;
        if(id < 3)
            return GameCanvas.humanWinsByLevel[id];
        return GameCanvas.computerWinsByLevel[id - 3];
    }

    // ---------------------------------------------------------------------------------------
    // Seats and turn order

    public static int getPlayerCount()
    {
        return playerCount;
    }

    public static void setPlayerCount(int count)
    {
        // The setup pages are about to overwrite seats and rules: keep a game in progress aside.
        if(!configuring)
        {
            configuring = true;
            if(status == 1)
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try
                {
                    writeGame(new DataOutputStream(bytes));
                }
                catch(IOException e) { }
                resumeData = bytes.toByteArray();
            }
            status = 0;
        }
        playerCount = count;
    }

    public static PlayerSlot getPlayer(int seat)
    {
        return players[seat];
    }

    public static PlayerSlot getCurrentPlayer()
    {
        return players[currentIndex];
    }

    public static int getCurrentIndex()
    {
        return currentIndex;
    }

    /** Seat that moves after this turn: the next one still in the game. */
    public static int getNextIndex()
    {
        if(currentIndex < 0)
            return startingPlayer;
        int seat = currentIndex;
        for(int i = 0; i < playerCount; i++)
        {
            seat = (seat + 1) % playerCount;
            if(!players[seat].bankrupt)
                return seat;
        }
        return currentIndex;
    }

    public static PlayerSlot getNextPlayer()
    {
        return players[getNextIndex()];
    }

    /** Seats still in the game. */
    public static int getActiveCount()
    {
        int count = 0;
        for(int i = 0; i < playerCount; i++)
        {
            if(!players[i].bankrupt)
                count++;
        }
        return count;
    }

    public static void setStartingPlayer(int seat)
    {
        startingPlayer = seat;
    }

    /** The current seat stands on an unowned square and must buy it or let it go to auction. */
    public static boolean isPurchasePending()
    {
        return purchasePending;
    }

    /** An auction is running: no paying off mortgages and no trades meanwhile. */
    public static boolean isLocked()
    {
        return auctionOpen;
    }

    // ---------------------------------------------------------------------------------------
    // Dice and moving

    public static int getDie(int die)
    {
        return dice[die];
    }

    public static int getDiceTotal()
    {
        return dice[0] + dice[1];
    }

    public static boolean isDouble()
    {
        return dice[0] == dice[1];
    }

    /**
     * Rolls both dice. With play set it is the current seat's roll: outside jail it becomes the
     * pending move and a double allows one more roll, the third double in a turn goes to jail.
     */
    public static void rollDice(boolean play)
    {
        dice[0] = 1 + Utils.random(6);
        dice[1] = 1 + Utils.random(6);
        if(!play)
            return;
        PlayerSlot p = getCurrentPlayer();
        p.rolled = true;
        p.goPassed = false;
        rentRule = 0;
        if(p.jailed)
            return;
        moveSteps = getDiceTotal();
        if(isDouble())
        {
            if(++doubles == 3)
                jailOnMove = true;
            else
                p.rolled = false;
        }
    }

    public static boolean hasMove()
    {
        return moveSteps > 0 || moveTarget >= 0 || jailOnMove;
    }

    /** Moves the current seat by the pending move; passing or landing on GO pays at once. */
    public static void applyMove()
    {
        PlayerSlot p = getCurrentPlayer();
        if(jailOnMove)
        {
            endMove();
            goToJail(p);
            return;
        }
        int from = p.position;
        int to = moveTarget >= 0 ? moveTarget : (from + moveSteps) % 40;
        p.goPassed = moveTarget >= 0 ? to < from || to == 0 : from + moveSteps >= 40;
        p.previousPosition = from;
        p.position = to;
        endMove();
        if(p.goPassed)
        {
            goReward = to == 0 ? getGoLandingBonus() : goBonus;
            // Type 5: the screen animates the salary itself.
            transfer(-1, p.index, goReward, 5, false);
        }
    }

    public static void endMove()
    {
        moveSteps = 0;
        moveTarget = -1;
        jailOnMove = false;
    }

    static void moveByDice()
    {
        moveSteps = getDiceTotal();
    }

    static void goToJail(PlayerSlot p)
    {
        p.previousPosition = p.position;
        p.position = 10;
        p.jailed = true;
        p.jailTurns = 0;
        p.rolled = true;
        p.goPassed = false;
        doubles = 0;
    }

    /**
     * Acts on the current seat's square: 1 a purchase to decide, 2 rent charged (or none when
     * mortgaged), 3 and 4 a card drawn from deck 0 or 1, 6 sent to jail, 7 income tax and 8 luxury
     * tax charged, 0 nothing more.
     */
    public static int resolveLanding()
    {
        PlayerSlot p = getCurrentPlayer();
        int square = p.position;
        int group = GROUPS[square];
        if(group > 0)
        {
            int owner = owners[square];
            if(owner < 0)
            {
                purchasePending = true;
                return 1;
            }
            if(owner == p.index)
                return 0;
            if(!mortgaged[square])
                transfer(p.index, owner, getRentDue(square), 4, false);
            return 2;
        }
        switch(group)
        {
            case -2:
            case -3:
                drawCard(group == -2 ? 0 : 1);
                return 3 + cardDeck;
            case -4:
                transfer(p.index, -1, p.getIncomeTax(), 2, true);
                return 7;
            case -8:
                transfer(p.index, -1, getLuxuryTax(), 2, true);
                return 8;
            case -6:
                int payout = getSquarePayout();
                if(parkingRule == -1)
                    parkingPot = 0;
                transfer(-1, p.index, payout, 1, false);
                return 0;
            case -7:
                goToJail(p);
                return 6;
            default:
                return 0;
        }
    }

    private static void drawCard(int deck)
    {
        cardDeck = deck;
        do
        {
            cardIndex = deckOrder[deck][deckNext[deck]];
            deckNext[deck] = (deckNext[deck] + 1) % 16;
        }
        while(cardIndex == JAIL_CARDS[deck] && isCardHeld(deck));
    }

    private static boolean isCardHeld(int deck)
    {
        for(int i = 0; i < playerCount; i++)
        {
            if(players[i].jailCards[deck])
                return true;
        }
        return false;
    }

    /** Applies the drawn card to the current seat and returns its kind (see CARDS). */
    public static int applyCard()
    {
        PlayerSlot p = getCurrentPlayer();
        int[] card = CARDS[cardDeck][cardIndex];
        switch(card[0])
        {
            case 1:
                transfer(-1, p.index, card[1], 1, false);
                break;
            case 2:
                transfer(p.index, -1, card[1], 2, true);
                break;
            case 3:
            case 4:
                for(int i = 0; i < playerCount; i++)
                {
                    if(i != p.index && !players[i].bankrupt)
                    {
                        if(card[0] == 3)
                            transfer(i, p.index, card[1], 7, false);
                        else
                            transfer(p.index, i, card[1], 7, false);
                    }
                }
                break;
            case 5:
                int cost = 0;
                for(int i = 0; i < 40; i++)
                {
                    if(owners[i] == p.index && levels[i] > 0)
                        cost += levels[i] == hotelLevel ? card[2] : levels[i] * card[1];
                }
                transfer(p.index, -1, cost, 2, true);
                break;
            case 6:
                moveTarget = card[1];
                break;
            case 7:
            case 8:
                int kind = card[0] == 7 ? 10 : 11;
                moveTarget = p.position;
                do
                {
                    moveTarget = (moveTarget + 1) % 40;
                }
                while(GROUPS[moveTarget] != kind);
                rentRule = card[0] - 6;
                break;
            case 9:
                p.previousPosition = p.position;
                p.position = (p.position + 40 - card[1]) % 40;
                break;
            case 10:
                goToJail(p);
                break;
            case 11:
                p.jailCards[cardDeck] = true;
                break;
            default:
                break;
        }
        return card[0];
    }

    public static int getCardDeck()
    {
        return cardDeck;
    }

    public static int getCardIndex()
    {
        return cardIndex;
    }

    /** Salary for passing GO (house rule). */
    public static int getGoBonus()
    {
        return goBonus;
    }

    /** Salary for landing exactly on GO: doubled in fast mode. */
    public static int getGoLandingBonus()
    {
        return fastMode ? goBonus * 2 : goBonus;
    }

    /** What the last pass of GO paid. */
    public static int getGoReward()
    {
        return goReward;
    }

    /** What the parking square pays now: nothing, the pot, or the fixed amount of the rule. */
    public static int getSquarePayout()
    {
        if(parkingRule == -1)
            return parkingPot;
        return parkingRule;
    }

    // ---------------------------------------------------------------------------------------
    // Board

    public static int getGroup(int square)
    {
        return GROUPS[square];
    }

    public static int getGroupSize(int group)
    {
        int count = 0;
        for(int i = 0; i < 40; i++)
        {
            if(GROUPS[i] == group)
                count++;
        }
        return count;
    }

    /** Next square of the group after the given one, wrapping round the board. */
    public static int getNextInGroup(int group, int square)
    {
        for(int i = 1; i <= 40; i++)
        {
            if(GROUPS[(square + i) % 40] == group)
                return (square + i) % 40;
        }
        return square;
    }

    public static int previousInGroup(int group, int square)
    {
        for(int i = 39; i >= 0; i--)
        {
            if(GROUPS[(square + i) % 40] == group)
                return (square + i) % 40;
        }
        return square;
    }

    /** Owning seat, or -1 for the bank (and for every square that cannot be owned). */
    public static int getOwner(int square)
    {
        return owners[square];
    }

    public static boolean isMortgaged(int square)
    {
        return mortgaged[square];
    }

    public static int getPrice(int square)
    {
        return PRICES[square];
    }

    /** Rent at the square's level (the planned one while building); a whole group doubles the site rent. */
    public static int getRent(int square)
    {
        int group = GROUPS[square];
        int owner = owners[square];
        if(group == 10)
            return getRentAtLevel(square, owner < 0 ? 0 : countOwned(owner, 10) - 1);
        if(group == 11)
            return getRentAtLevel(square, owner >= 0 && ownsGroup(owner, 11) ? 1 : 0);
        int level = getTargetBuildingCount(square);
        if(level <= 0)
            return getRentAtLevel(square, 0) * (owner >= 0 && ownsGroup(owner, group) ? 2 : 1);
        return getRentAtLevel(square, level == hotelLevel ? 5 : level);
    }

    /** Rent the current seat owes on the square: dice for utilities, card rules included. */
    public static int getRentDue(int square)
    {
        int owner = owners[square];
        if(owner < 0 || mortgaged[square])
            return 0;
        int group = GROUPS[square];
        if(group == 11)
            return getDiceTotal() * (rentRule == 2 ? 10 : getRent(square));
        if(group == 10 && rentRule == 1)
            return getRent(square) * 2;
        return getRent(square);
    }

    /**
     * Rent table: colour squares 0 site, 1..4 houses, 5 hotel; stations 0..3 for one to four
     * owned; utilities 0 and 1 the dice multiplier for one or both owned.
     */
    public static int getRentAtLevel(int square, int level)
    {
        int group = GROUPS[square];
        if(group == 10)
            return STATION_RENTS[level];
        if(group == 11)
            return level == 0 ? 5 : 12;
        int rent = PRICES[square] * RENT_PERCENT[level] / 100;
        return level == 0 ? rent : (rent + 2) / 5 * 5;
    }

    /** Row of the rent table that applies now. */
    public static int levelOf(int square)
    {
        int group = GROUPS[square];
        if(group == 10 || group == 11)
            return owners[square] < 0 ? -1 : countOwned(owners[square], group) - 1;
        return levels[square];
    }

    /** One seat owns every square of the group. */
    public static boolean hasGroupOwner(int group)
    {
        int owner = owners[getNextInGroup(group, 0)];
        return owner >= 0 && ownsGroup(owner, group);
    }

    public static int getMortgageValue(int square)
    {
        return PRICES[square] / 2;
    }

    /** Mortgage value plus 10 % interest. */
    public static int getUnmortgageCost(int square)
    {
        return (getMortgageValue(square) * 11 + 9) / 10;
    }

    public static int getGroupHouseCount(int group)
    {
        int count = 0;
        for(int i = 0; i < 40; i++)
        {
            if(GROUPS[i] == group && levels[i] > 0)
                count += levels[i];
        }
        return count;
    }

    public static int getHouseCost(int square)
    {
        int group = GROUPS[square];
        return group >= 1 && group <= 8 ? HOUSE_COSTS[group] : 0;
    }

    public static int getLuxuryTax()
    {
        return 90;
    }

    /** Banknote values, smallest first. */
    public static int noteValue(int note)
    {
        return NOTES[note];
    }

    static int countOwned(int seat, int group)
    {
        int count = 0;
        for(int i = 0; i < 40; i++)
        {
            if(GROUPS[i] == group && owners[i] == seat)
                count++;
        }
        return count;
    }

    static boolean ownsGroup(int seat, int group)
    {
        return countOwned(seat, group) == getGroupSize(group);
    }

    static boolean groupMortgaged(int group)
    {
        for(int i = 0; i < 40; i++)
        {
            if(GROUPS[i] == group && mortgaged[i])
                return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Money

    /**
     * Moves money between seats (-1 is the bank) and shows it. A seat that cannot pay hands over
     * what it has and owes the rest to the receiver. Payments marked for the pot feed it under the
     * parking rule -1.
     */
    static void transfer(int from, int to, int amount, int type, boolean toPot)
    {
        if(amount <= 0)
            return;
        int paid = amount;
        if(from >= 0)
        {
            PlayerSlot payer = players[from];
            if(payer.money < amount)
            {
                paid = payer.money;
                payer.debt += amount - paid;
                payer.creditor = to;
            }
            payer.money -= paid;
        }
        if(toPot && to < 0 && parkingRule == -1)
            parkingPot += paid;
        if(screen != null)
            screen.handleTransaction(from, to, paid, type);
        if(to >= 0)
            credit(players[to], paid);
    }

    /** Pays money in; a seat in debt passes it straight on to its creditor. */
    static void credit(PlayerSlot p, int amount)
    {
        p.money += amount;
        if(p.debt > 0 && p.money > 0)
        {
            int paid = Math.min(p.debt, p.money);
            p.debt -= paid;
            p.money -= paid;
            if(screen != null)
                screen.handleTransaction(p.index, p.creditor, paid, 8);
            if(p.creditor >= 0)
                credit(players[p.creditor], paid);
        }
    }

    static void buySquare(PlayerSlot p, boolean buy)
    {
        purchasePending = false;
        if(buy)
        {
            owners[p.position] = p.index;
            transfer(p.index, -1, PRICES[p.position], 3, false);
        }
    }

    static void setMortgage(PlayerSlot p, int square, boolean mortgage)
    {
        mortgaged[square] = mortgage;
        tradeOwners[square] = -1;
        if(mortgage)
            transfer(-1, p.index, getMortgageValue(square), 1, false);
        else
            transfer(p.index, -1, getUnmortgageCost(square), 2, false);
    }

    static void beginRecord()
    {
        for(int i = 0; i < 40; i++)
            originalOwners[i] = tradeOwners[i] = owners[i];
    }

    /** Owner of each square before the last transfer. */
    public static int getOriginalOwner(int square)
    {
        return originalOwners[square];
    }

    /** Owner after the last transfer, or -1 where the square was dealt with the bank (mortgage, buildings). */
    public static int getTradeOwner(int square)
    {
        return tradeOwners[square];
    }

    /** Sells buildings and mortgages the seat's squares until it has the amount and no debt; -1 if it never can. */
    static int raiseMoney(PlayerSlot p, int amount, boolean testOnly)
    {
        int need = amount + p.debt;
        int worth = p.money;
        for(int i = 0; i < 40; i++)
        {
            if(owners[i] == p.index)
                worth += (mortgaged[i] ? 0 : getMortgageValue(i)) + Math.max(0, levels[i]) * getHouseCost(i) / 2;
        }
        if(worth < need)
            return -1;
        if(testOnly)
            return Math.max(0, need - p.money);
        int before = p.money;
        beginRecord();
        for(int pass = 0; pass < 3 && (p.debt > 0 || p.money < amount); pass++)
        {
            for(int i = 0; i < 40 && (p.debt > 0 || p.money < amount); i++)
            {
                // Pass 0 mortgages squares outside whole groups, pass 1 sells buildings, pass 2
                // mortgages the rest.
                int group = GROUPS[i];
                if(owners[i] != p.index)
                    continue;
                boolean whole = group <= 8 && ownsGroup(p.index, group);
                if(pass == 1)
                {
                    while(group <= 8 && getGroupHouseCount(group) > 0 && (p.debt > 0 || p.money < amount))
                        sellOneBuilding(p, group);
                }
                else if(!mortgaged[i] && getGroupHouseCount(group) == 0 && (pass == 2 || !whole))
                {
                    p.mortgage(i);
                }
            }
        }
        return p.money - before;
    }

    /** Sells one building of the group back at half price, evenly; the whole group's when the bank lacks houses to break a hotel. */
    private static void sellOneBuilding(PlayerSlot p, int group)
    {
        int top = -1;
        for(int i = 0; i < 40; i++)
        {
            if(GROUPS[i] == group && (top < 0 || levels[i] > levels[top]))
                top = i;
        }
        int cost = HOUSE_COSTS[group];
        if(levels[top] < hotelLevel || housesLeft(levels) >= hotelLevel - 1)
        {
            levels[top]--;
            planned[top] = levels[top];
            tradeOwners[top] = -1;
            transfer(-1, p.index, cost / 2, 1, false);
            return;
        }
        int refund = 0;
        for(int i = 0; i < 40; i++)
        {
            if(GROUPS[i] == group)
            {
                refund += levels[i] * cost / 2;
                levels[i] = planned[i] = 0;
                tradeOwners[i] = -1;
            }
        }
        transfer(-1, p.index, refund, 1, false);
    }

    /** The seat leaves the game: its assets go to its creditor, or back to the bank (then maybe to auction). */
    static void declareBankrupt(PlayerSlot p)
    {
        int creditor = p.creditor >= 0 && !players[p.creditor].bankrupt ? p.creditor : -1;
        beginRecord();
        for(int i = 0; i < 40; i++)
        {
            if(owners[i] != p.index)
                continue;
            if(levels[i] > 0)
            {
                transfer(-1, p.index, levels[i] * HOUSE_COSTS[GROUPS[i]] / 2, 1, false);
                levels[i] = planned[i] = 0;
            }
            owners[i] = tradeOwners[i] = creditor;
            if(creditor < 0)
            {
                mortgaged[i] = false;
                if(auctionsEnabled && auctionMode != 0)
                    pendingAuctions[pendingCount++] = i;
            }
        }
        if(creditor >= 0)
        {
            transfer(p.index, creditor, p.money, 8, false);
            for(int d = 0; d < 2; d++)
            {
                players[creditor].jailCards[d] |= p.jailCards[d];
            }
        }
        p.jailCards[0] = p.jailCards[1] = false;
        p.money = 0;
        p.debt = 0;
        p.jailed = false;
        p.bankrupt = true;
        for(int i = 0; i < playerCount; i++)
        {
            if(players[i].creditor == p.index)
                players[i].creditor = -1;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Building

    public static int getHotelLevel()
    {
        return hotelLevel;
    }

    public static boolean hasHotel(int square)
    {
        return levels[square] == hotelLevel;
    }

    /** Buildings standing (-1 mortgaged); hotelLevel means a hotel. */
    public static int getBuildingCount(int square)
    {
        return mortgaged[square] ? -1 : levels[square];
    }

    /** Level planned in the building session, the standing level outside it. */
    public static int getTargetBuildingCount(int square)
    {
        return mortgaged[square] ? -1 : planned[square];
    }

    /** Opens a building session for the seat's squares. */
    public static void startBuilding(int seat)
    {
        builder = seat;
        lastBuildCost = 0;
        for(int i = 0; i < 40; i++)
            planned[i] = levels[i];
    }

    public static PlayerSlot getBuilder()
    {
        return players[builder];
    }

    public static int getViewedOwner()
    {
        return builder;
    }

    /** Net cost of the planned changes (negative: a refund); after confirmBuild what was paid. */
    public static int getBuildCost()
    {
        if(builder < 0)
            return lastBuildCost;
        int cost = 0;
        for(int i = 0; i < 40; i++)
        {
            int change = planned[i] - levels[i];
            if(change != 0)
                cost += change > 0 ? change * HOUSE_COSTS[GROUPS[i]] : change * (HOUSE_COSTS[GROUPS[i]] / 2);
        }
        return cost;
    }

    private static int housesLeft(int[] level)
    {
        int used = 0;
        for(int i = 0; i < 40; i++)
        {
            if(level[i] > 0 && level[i] < hotelLevel)
                used += level[i];
        }
        return HOUSES - used;
    }

    private static int hotelsLeft(int[] level)
    {
        int used = 0;
        for(int i = 0; i < 40; i++)
        {
            if(level[i] == hotelLevel)
                used++;
        }
        return HOTELS - used;
    }

    public static boolean hasBuildingLimit()
    {
        return true;
    }

    public static int getHousesLeft()
    {
        return housesLeft(planned);
    }

    public static int getHotelsLeft()
    {
        return hotelsLeft(planned);
    }

    /**
     * Whether one more building may be planned on the square (whole unmortgaged group, even
     * building, bank stock, money); returns its cost, 0 if not allowed. With apply it is planned.
     */
    public static int getAddHouseState(int square, boolean apply)
    {
        int group = GROUPS[square];
        if(builder < 0 || group < 1 || group > 8 || !ownsGroup(builder, group) || groupMortgaged(group) || planned[square] >= hotelLevel)
            return 0;
        for(int i = 0; i < 40; i++)
        {
            if(GROUPS[i] == group && planned[i] < planned[square])
                return 0;
        }
        if(planned[square] + 1 == hotelLevel ? hotelsLeft(planned) <= 0 : housesLeft(planned) <= 0)
            return 0;
        int cost = HOUSE_COSTS[group];
        if(players[builder].money - getBuildCost() < cost)
            return 0;
        if(apply)
            planned[square]++;
        return cost;
    }

    /** Whether one building may be planned away (even selling, houses to break a hotel); returns the refund, 0 if not. */
    public static int getRemoveHouseState(int square, boolean apply)
    {
        int group = GROUPS[square];
        if(builder < 0 || group < 1 || group > 8 || owners[square] != builder || planned[square] <= 0)
            return 0;
        for(int i = 0; i < 40; i++)
        {
            if(GROUPS[i] == group && planned[i] > planned[square])
                return 0;
        }
        if(planned[square] == hotelLevel && housesLeft(planned) < hotelLevel - 1)
            return 0;
        if(apply)
            planned[square]--;
        return Math.max(1, HOUSE_COSTS[group] / 2);
    }

    /** Builds and sells as planned, charges or refunds the cost, and ends the session. */
    public static void confirmBuild()
    {
        int seat = builder;
        int cost = getBuildCost();
        for(int i = 0; i < 40; i++)
        {
            if(levels[i] != planned[i])
                tradeOwners[i] = -1;
            levels[i] = planned[i];
        }
        builder = -1;
        lastBuildCost = cost;
        if(cost > 0)
            transfer(seat, -1, cost, 2, false);
        else
            transfer(-1, seat, -cost, 1, false);
    }

    /** Leaves the session, dropping unconfirmed plans. */
    public static void endManagement()
    {
        builder = -1;
        lastBuildCost = 0;
        for(int i = 0; i < 40; i++)
            planned[i] = levels[i];
    }

    // ---------------------------------------------------------------------------------------
    // Auctions

    /** Auction style: 0 none, 1 one sealed bid each, 2 open bidding. */
    public static int getAuctionMode()
    {
        return auctionMode;
    }

    public static void setAuctionMode(int mode)
    {
        auctionMode = mode;
    }

    public static void startAuction(int square)
    {
        auctionSquare = square;
        auctionOpen = true;
        highBidder = -1;
        highBid = 0;
        for(int i = 0; i < 4; i++)
            bids[i] = i < playerCount && !players[i].bankrupt ? 0 : -1;
    }

    public static int getAuctionSquare()
    {
        return auctionSquare;
    }

    /** -1 out (passed or not playing), 0 no bid yet, above 0 the seat's bid. */
    public static int getBidStatus(int seat)
    {
        return bids[seat];
    }

    /** Every seat still in the game has made its sealed bid or passed. */
    private static boolean allBidsIn()
    {
        for(int i = 0; i < playerCount; i++)
        {
            if(bids[i] == 0)
                return false;
        }
        return true;
    }

    /** Seat with the highest bid; with sealed bids -3 while bids are missing and -2 when nobody bid. */
    public static int getHighestBidder()
    {
        if(auctionMode == 1)
        {
            if(!allBidsIn())
                return -3;
            if(highBidder < 0)
                return -2;
        }
        return highBidder;
    }

    /** Highest bid; hidden (0) while sealed bids are still coming in. */
    public static int getCurrentBid()
    {
        return auctionMode == 1 && !allBidsIn() ? 0 : highBid;
    }

    /** Seat that gets the square, -1 while undecided or when nobody bid. */
    public static int getAuctionWinner()
    {
        return auctionMode == 1 && !allBidsIn() ? -1 : highBidder;
    }

    /** Sealed bids: nobody has bid yet. */
    public static boolean hasNoBid()
    {
        return highBidder < 0;
    }

    /** Records a bid, or -1 to pass (and drop out of open bidding). */
    public static void placeBid(int seat, int amount)
    {
        bids[seat] = amount;
        if(amount > highBid)
        {
            highBid = amount;
            highBidder = seat;
        }
    }

    /** The winner pays and gets the square; unsold, it stays with the bank. */
    public static void closeAuction()
    {
        auctionOpen = false;
        if(pendingCount > 0 && pendingAuctions[0] == auctionSquare)
        {
            pendingCount--;
            System.arraycopy(pendingAuctions, 1, pendingAuctions, 0, pendingCount);
        }
        if(highBidder >= 0)
        {
            owners[auctionSquare] = highBidder;
            transfer(highBidder, -1, highBid, 10, false);
        }
    }

    /** Squares waiting to be auctioned, 0 the next; -1 past the end. */
    public static int getPendingAuction(int index)
    {
        return index < pendingCount ? pendingAuctions[index] : -1;
    }

    // ---------------------------------------------------------------------------------------
    // Trades. Side 0 and side 1; positive money is paid by side 0.

    public static void startTrade(int seat, int partner)
    {
        tradePlayers[0] = seat;
        prepareTrade(partner, 1);
    }

    /** Sets the seat on one side and starts an empty offer. */
    public static void prepareTrade(int seat, int side)
    {
        tradePlayers[side] = seat;
        cancelTrade();
        markTradeOffer();
    }

    public static int getTradePlayer(int side)
    {
        return tradePlayers[side];
    }

    public static int getTradeBalance()
    {
        return tradeMoney;
    }

    /** Sets the money, kept within what side 1 (negative) or side 0 (positive) has. */
    public static void setTradeMoney(int amount)
    {
        tradeMoney = Math.max(-players[tradePlayers[1]].money, Math.min(players[tradePlayers[0]].money, amount));
        accepted[0] = accepted[1] = false;
    }

    public static boolean isSelectedForTrade(int square)
    {
        return tradeSelected[square];
    }

    public static void setSelectedForTrade(int square, boolean selected)
    {
        tradeSelected[square] = selected;
        accepted[0] = accepted[1] = false;
    }

    /** The release card of the deck is in the offer. */
    public static boolean isCardOffered(int deck)
    {
        return cardsOffered[deck];
    }

    public static void setCardOffered(int deck, boolean offered)
    {
        cardsOffered[deck] = offered;
        accepted[0] = accepted[1] = false;
    }

    public static void setTradeAccepted(int side, boolean accept)
    {
        accepted[side] = accept;
    }

    public static boolean hasTradeAccepted(int side)
    {
        return accepted[side];
    }

    /** The offer as it stands is the one on the table: a later resetTrade returns to it. */
    public static void markTradeOffer()
    {
        System.arraycopy(tradeSelected, 0, baseSelected, 0, 40);
        baseMoney = tradeMoney;
        baseCards[0] = cardsOffered[0];
        baseCards[1] = cardsOffered[1];
        baseAccepted[0] = accepted[0];
        baseAccepted[1] = accepted[1];
    }

    /** Drops the changes made since the offer was put on the table. */
    public static void resetTrade()
    {
        System.arraycopy(baseSelected, 0, tradeSelected, 0, 40);
        tradeMoney = baseMoney;
        cardsOffered[0] = baseCards[0];
        cardsOffered[1] = baseCards[1];
        accepted[0] = baseAccepted[0];
        accepted[1] = baseAccepted[1];
    }

    /** Interest the side pays on mortgaged squares it would receive. */
    private static int tradeInterest(int side)
    {
        int interest = 0;
        for(int i = 0; i < 40; i++)
        {
            if(tradeSelected[i] && mortgaged[i] && owners[i] == tradePlayers[1 - side])
                interest += getUnmortgageCost(i) - getMortgageValue(i);
        }
        return interest;
    }

    /** After the trade the side would lack money for its part (the money and the interest). */
    public static boolean cannotPay(int side)
    {
        int money = players[tradePlayers[side]].money + (side == 0 ? -tradeMoney : tradeMoney);
        return money < tradeInterest(side);
    }

    /** Value of squares, cards and money the side gives away in the offer. */
    static int tradeValue(int side)
    {
        int value = side == 0 ? Math.max(0, tradeMoney) : Math.max(0, -tradeMoney);
        for(int i = 0; i < 40; i++)
        {
            if(tradeSelected[i] && owners[i] == tradePlayers[side])
                value += mortgaged[i] ? getMortgageValue(i) : PRICES[i];
        }
        for(int d = 0; d < 2; d++)
        {
            if(cardsOffered[d] && players[tradePlayers[side]].jailCards[d])
                value += 50;
        }
        return value;
    }

    /** The side gives away more than twice what it gets. */
    public static boolean exceedsLimit(int side)
    {
        return tradeValue(side) > 2 * tradeValue(1 - side);
    }

    /** Swaps the offered squares and cards and pays the money; buildings on traded groups are sold first. */
    public static void executeTrade()
    {
        beginRecord();
        for(int i = 0; i < 40; i++)
        {
            if(!tradeSelected[i])
                continue;
            int from = owners[i];
            int side = from == tradePlayers[0] ? 0 : 1;
            int to = tradePlayers[1 - side];
            while(GROUPS[i] <= 8 && getGroupHouseCount(GROUPS[i]) > 0)
                sellOneBuilding(players[from], GROUPS[i]);
            owners[i] = tradeOwners[i] = to;
            if(mortgaged[i])
                transfer(to, -1, getUnmortgageCost(i) - getMortgageValue(i), 2, false);
        }
        for(int d = 0; d < 2; d++)
        {
            if(cardsOffered[d])
            {
                int side = players[tradePlayers[0]].jailCards[d] ? 0 : 1;
                players[tradePlayers[side]].jailCards[d] = false;
                players[tradePlayers[1 - side]].jailCards[d] = true;
            }
        }
        if(tradeMoney > 0)
            transfer(tradePlayers[0], tradePlayers[1], tradeMoney, 6, false);
        else
            transfer(tradePlayers[1], tradePlayers[0], -tradeMoney, 6, false);
    }

    public static void cancelTrade()
    {
        for(int i = 0; i < 40; i++)
            tradeSelected[i] = false;
        tradeMoney = 0;
        cardsOffered[0] = cardsOffered[1] = false;
        accepted[0] = accepted[1] = false;
    }

    // ---------------------------------------------------------------------------------------
    // House rules

    /** Rows of houses before a hotel plus one: 4 or 5. */
    public static void setHotelLevel(int level)
    {
        hotelLevel = level;
    }

    /** 0 nothing, -1 the pot of taxes, fines and card payments, else the fixed payout. */
    public static void setParkingRule(int rule)
    {
        parkingRule = rule;
    }

    public static int parkingRule()
    {
        return parkingRule;
    }

    public static void setStartMoney(int amount)
    {
        startMoney = amount;
    }

    public static int startMoney()
    {
        return startMoney;
    }

    public static void setGoBonus(int amount)
    {
        goBonus = amount;
    }

    /** Squares of a seat bankrupt to the bank are auctioned. */
    public static void setAuctionsEnabled(boolean enabled)
    {
        auctionsEnabled = enabled;
    }

    public static boolean auctionsEnabled()
    {
        return auctionsEnabled;
    }

    /** Game length in tens of rounds, 0 for none. */
    public static void setTimeLimit(int limit)
    {
        timeLimit = limit;
    }

    public static int timeLimit()
    {
        return timeLimit;
    }

    public static void setFastMode(boolean fast)
    {
        fastMode = fast;
    }

    public static boolean isFastMode()
    {
        return fastMode;
    }

    static int getRound()
    {
        return round;
    }
}
