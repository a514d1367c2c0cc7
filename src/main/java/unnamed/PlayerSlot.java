package unnamed;

/**
 * One seat: a human or computer player with its money, square, jail state and release cards.
 * A computer seat makes its decisions here, by rules that depend on its level (0..2), its money
 * and the board.
 */
public class PlayerSlot
{
    public int position;
    public int previousPosition;
    public int money;
    public boolean human;
    public int token;
    public boolean bankrupt;
    public int difficulty;
    /** Failed tries to roll a double in jail. */
    public int jailTurns;
    /** The dice have been rolled this turn and no further roll is due. */
    public boolean rolled;

    final int index;
    boolean jailed;
    boolean goPassed;
    /** Money owed to the creditor (-1 the bank) that could not be paid. */
    int debt;
    int creditor = -1;
    final boolean[] jailCards = new boolean[2];
    /** A computer's turn flags: it has built (or paid off) and proposed a trade this turn. */
    boolean invested, traded;
    /** A computer's last trade proposal, not repeated within five rounds. */
    int askedSquare = -1, askedRound;

    PlayerSlot(int index)
    {
        this.index = index;
    }

    public void setHuman(boolean human)
    {
        this.human = human;
    }

    public void setDifficulty(int difficulty)
    {
        this.difficulty = difficulty;
    }

    public boolean isInJail()
    {
        return jailed;
    }

    public boolean hasJailCard(int deck)
    {
        return jailCards[deck];
    }

    /** Holds a release card of either deck. */
    public boolean hasReleaseCard()
    {
        return jailCards[0] || jailCards[1];
    }

    /** The last move passed or ended on GO. */
    public boolean passedGo()
    {
        return goPassed;
    }

    /** In jail with the three tries to roll a double used up: the seat must pay or use a card. */
    public boolean usedAllJailTries()
    {
        return jailed && jailTurns >= 3;
    }

    /** Owes money it could not pay: unless it raises the money, it goes bankrupt at the end of the turn. */
    public boolean isInDebt()
    {
        return debt > 0;
    }

    /** End of a turn in debt: the seat goes bankrupt and its assets pass on. */
    public void goBankrupt()
    {
        Career.declareBankrupt(this);
    }

    /** Buys the square the seat stands on, or (false) lets it go to auction. */
    public void buyProperty(boolean buy)
    {
        Career.buySquare(this, buy);
    }

    public boolean canAfford(int square)
    {
        return money >= Career.getPrice(square);
    }

    /**
     * Sells buildings and mortgages squares until the seat has the amount besides its debt, and
     * pays the debt. Returns what was raised, -1 when even everything would not do (then nothing
     * is sold). With testOnly nothing is sold.
     */
    public int tryPay(int amount, boolean testOnly)
    {
        return Career.raiseMoney(this, amount, testOnly);
    }

    /** Pays the fine of 50 and leaves jail; forced, it pays even into debt and does not move. */
    public void leaveJail(boolean forced)
    {
        Career.transfer(index, -1, 50, 2, true);
        jailed = false;
        if(!forced && rolled)
            Career.moveByDice();
    }

    /** Leaves jail with a release card, which goes back to its deck. */
    public void useJailCard()
    {
        jailCards[jailCards[0] ? 0 : 1] = false;
        jailed = false;
        if(rolled)
            Career.moveByDice();
    }

    public void stayInJail()
    {
        jailTurns++;
    }

    /** A double leaves jail and moves the seat, without a further roll. */
    public void leaveJailOnDouble()
    {
        jailed = false;
        Career.moveByDice();
    }

    public void mortgage(int square)
    {
        Career.setMortgage(this, square, true);
    }

    public void unmortgage(int square)
    {
        Career.setMortgage(this, square, false);
    }

    /** 100 plus a twentieth of the value of the seat's squares and buildings, at most 200. */
    public int getIncomeTax()
    {
        return Math.min(200, 100 + (getWorth() - money) / 20);
    }

    /** Money plus squares (mortgaged ones at their mortgage value) and buildings at cost. */
    int getWorth()
    {
        int worth = money;
        for(int i = 0; i < 40; i++)
        {
            if(Career.getOwner(i) == index)
                worth += (Career.isMortgaged(i) ? Career.getMortgageValue(i) : Career.getPrice(i)) + Math.max(0, Career.getBuildingCount(i)) * Career.getHouseCost(i);
        }
        return worth;
    }

    // ---------------------------------------------------------------------------------------
    // Computer decisions

    /**
     * One step of a computer turn, already carried out: 0 roll, 1 paid the fine, 2 used a card,
     * 3 proposes a trade to a human, 4 traded with a computer, 5 built or paid off mortgages,
     * 6 raised money, 11 bought the square, 12 declined it, 7 end of turn.
     */
    public int getTurnResult()
    {
        if(Career.isPurchasePending())
        {
            boolean buy = wantsToBuy(position);
            buyProperty(buy);
            return buy ? 11 : 12;
        }
        if(debt > 0)
            return tryPay(0, false) != -1 ? 6 : 7;
        if(jailed)
        {
            if(!rolled)
            {
                if(hasReleaseCard())
                {
                    useJailCard();
                    return 2;
                }
                // Early in the game, with squares left to buy, a stronger seat pays to get out.
                if(difficulty > 0 && unownedSquares() >= 8 && money >= 50 + reserve())
                {
                    leaveJail(false);
                    return 1;
                }
                return 0;
            }
            if(!usedAllJailTries())
                return 7;
            if(hasReleaseCard())
            {
                useJailCard();
                return 2;
            }
            if(money >= 50)
            {
                leaveJail(false);
                return 1;
            }
            if(tryPay(50, false) != -1)
                return 6;
            leaveJail(true);
            return 7;
        }
        if(!invested)
        {
            invested = true;
            if(invest())
                return 5;
        }
        if(!traded)
        {
            traded = true;
            int result = proposeTrade();
            if(result >= 0)
                return result;
        }
        return rolled ? 7 : 0;
    }

    private static int unownedSquares()
    {
        int count = 0;
        for(int i = 0; i < 40; i++)
        {
            if(Career.getGroup(i) > 0 && Career.getOwner(i) < 0)
                count++;
        }
        return count;
    }

    /** Money a computer keeps back: by level, and at level 2 half the worst rent on the board. */
    int reserve()
    {
        if(difficulty < 2)
            return difficulty == 0 ? 40 : 100;
        int worst = 0;
        for(int i = 0; i < 40; i++)
        {
            int owner = Career.getOwner(i);
            if(owner >= 0 && owner != index && !Career.isMortgaged(i) && Career.getGroup(i) != 11)
                worst = Math.max(worst, Career.getRent(i));
        }
        return Math.max(100, Math.min(300, worst / 2));
    }

    /** Another seat owns every other square of the square's group. */
    private boolean blocks(int square)
    {
        int group = Career.getGroup(square);
        for(int i = 0; i < 4; i++)
        {
            if(i != index && !Career.getPlayer(i).bankrupt && Career.countOwned(i, group) - (Career.getOwner(square) == i ? 1 : 0) == Career.getGroupSize(group) - 1)
                return true;
        }
        return false;
    }

    /** What holding the square is worth to this seat: more when it completes or keeps a group. */
    int squareValue(int square)
    {
        int price = Career.getPrice(square);
        int group = Career.getGroup(square);
        if(difficulty == 0)
            return price;
        int mine = Career.countOwned(index, group) - (Career.getOwner(square) == index ? 1 : 0);
        if(group > 8)
            return price + price * mine / 4;
        if(mine == Career.getGroupSize(group) - 1)
            return price * 2;
        if(mine > 0)
            return price * 5 / 4;
        return difficulty == 2 && blocks(square) ? price * 3 / 2 : price;
    }

    private boolean wantsToBuy(int square)
    {
        int price = Career.getPrice(square);
        if(money < price)
            return false;
        if(squareValue(square) >= price * 3 / 2)
            return true;
        return money - price >= reserve();
    }

    /** Pays off mortgages and builds with the money above the reserve. */
    private boolean invest()
    {
        boolean changed = false;
        Career.beginRecord();
        for(int i = 0; i < 40 && difficulty > 0; i++)
        {
            if(Career.getOwner(i) == index && Career.isMortgaged(i) && money - Career.getUnmortgageCost(i) >= 2 * reserve())
            {
                unmortgage(i);
                changed = true;
            }
        }
        Career.startBuilding(index);
        int steps = difficulty == 0 ? 2 : 40;
        boolean built = true;
        while(built && steps > 0)
        {
            built = false;
            for(int i = 39; i >= 0 && steps > 0; i--)
            {
                int cost = Career.getAddHouseState(i, false);
                if(cost > 0 && money - Career.getBuildCost() - cost >= reserve())
                {
                    Career.getAddHouseState(i, true);
                    built = true;
                    steps--;
                }
            }
        }
        if(Career.getBuildCost() > 0)
        {
            Career.confirmBuild();
            return true;
        }
        Career.endManagement();
        return changed;
    }

    /**
     * Asks for a square of a group where it owns at least as many as the square's owner and the
     * bank none, offering more as the game goes on: a human gets the offer on screen (3), a
     * computer answers at once (4 when traded).
     */
    private int proposeTrade()
    {
        if(difficulty == 0)
            return -1;
        for(int square = 0; square < 40; square++)
        {
            int group = Career.getGroup(square);
            int owner = Career.getOwner(square);
            if(group < 1 || group > 8 || owner < 0 || owner == index || Career.countOwned(index, group) < Career.countOwned(owner, group)
                    || Career.countOwned(index, group) == 0 || Career.countOwned(-1, group) > 0)
                continue;
            PlayerSlot partner = Career.getPlayer(owner);
            if(askedSquare == square && Career.getRound() - askedRound < 5)
                continue;
            int price = Career.getPrice(square);
            int offer = Math.min(price * ((difficulty == 2 ? 20 : 15) + Career.getRound() / 10) / 100 * 10, money - reserve());
            if(offer < price)
                continue;
            askedSquare = square;
            askedRound = Career.getRound();
            if(partner.human)
            {
                // The human answers as side 0, this seat offers as side 1.
                Career.startTrade(owner, index);
                Career.setSelectedForTrade(square, true);
                Career.setTradeMoney(-offer);
                Career.setTradeAccepted(1, true);
                Career.markTradeOffer();
                return 3;
            }
            Career.startTrade(index, owner);
            Career.setSelectedForTrade(square, true);
            Career.setTradeMoney(offer);
            int answer = partner.decideTrade();
            if(answer == 8 || answer == 10 && Career.getTradeBalance() <= money - reserve() / 2)
            {
                Career.setTradeAccepted(0, true);
                Career.setTradeAccepted(1, true);
                Career.executeTrade();
                return 4;
            }
            Career.cancelTrade();
        }
        return -1;
    }

    /**
     * A computer's answer to the offer on the table: 8 accept, 10 counter-offer (asking for more
     * money), 9 refuse. It never gives up a whole group.
     */
    public int decideTrade()
    {
        int side = Career.getTradePlayer(1) == index ? 1 : 0;
        int other = Career.getTradePlayer(1 - side);
        int gain = 0;
        int loss = 0;
        boolean setForMe = false;
        boolean setForThem = false;
        for(int i = 0; i < 40; i++)
        {
            if(!Career.isSelectedForTrade(i))
                continue;
            int group = Career.getGroup(i);
            if(Career.getOwner(i) == index)
            {
                if(group <= 8 && Career.ownsGroup(index, group))
                    return 9;
                loss += squareValue(i);
                setForThem |= group <= 8 && Career.countOwned(other, group) + selectedIn(group, index) == Career.getGroupSize(group);
            }
            else if(Career.getOwner(i) == other)
            {
                gain += squareValue(i) - (Career.isMortgaged(i) ? Career.getUnmortgageCost(i) : 0);
                setForMe |= group <= 8 && Career.countOwned(index, group) + selectedIn(group, other) == Career.getGroupSize(group);
            }
        }
        int received = side == 0 ? -Career.getTradeBalance() : Career.getTradeBalance();
        if(received > 0)
            gain += received;
        else
            loss -= received;
        for(int deck = 0; deck < 2; deck++)
        {
            if(Career.isCardOffered(deck))
            {
                if(jailCards[deck])
                    loss += 50;
                else
                    gain += 50;
            }
        }
        if(Career.cannotPay(side))
            return 9;
        if(setForThem && !setForMe)
            loss *= 1 + difficulty;
        int need = loss * (difficulty == 0 ? 9 : difficulty == 1 ? 10 : 12) / 10;
        if(gain >= need)
            return 8;
        int asked = (need - gain + 9) / 10 * 10;
        int payerMoney = Career.getPlayer(other).money;
        int balance = Career.getTradeBalance() + (side == 1 ? asked : -asked);
        if(difficulty > 0 && (side == 1 ? balance <= payerMoney : -balance <= payerMoney))
        {
            Career.setTradeMoney(balance);
            Career.setTradeAccepted(side, true);
            return 10;
        }
        return 9;
    }

    private static int selectedIn(int group, int owner)
    {
        int count = 0;
        for(int i = 0; i < 40; i++)
        {
            if(Career.isSelectedForTrade(i) && Career.getGroup(i) == group && Career.getOwner(i) == owner)
                count++;
        }
        return count;
    }

    /**
     * A computer's move in an auction, already placed: 15 passes, 13 bids at or above the price,
     * 14 bids less. It bids up to what the square is worth to it, within its money.
     */
    public int decideBid()
    {
        int square = Career.getAuctionSquare();
        int price = Career.getPrice(square);
        int limit = Math.min(squareValue(square) * (difficulty == 0 ? 75 : difficulty == 1 ? 100 : 110) / 100, money - reserve() / 2);
        int bid;
        if(Career.getAuctionMode() == 1)
            bid = limit * (difficulty == 0 ? 70 : difficulty == 1 ? 85 : 95) / 100 / 5 * 5;
        else
            bid = Math.max(Career.getCurrentBid() + Math.max(5, price / 10 / 5 * 5), price / 2);
        if(bid <= 0 || bid > limit)
        {
            Career.placeBid(index, -1);
            return 15;
        }
        Career.placeBid(index, bid);
        return bid >= price ? 13 : 14;
    }
}
