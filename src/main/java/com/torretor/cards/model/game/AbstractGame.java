/*
 * Holds the shared state of a four-seat card game: the players, the deck kept as a card string,
 * the played events kept as an event string, and metadata such as id, type, status and chat
 * messages. A game is built fresh with four computer players, read from a Parcel, from a
 * JSONObject or streamed from a Moshi JsonReader. Each path rebuilds the deck and event list from
 * their strings, binds every player to this game, and finally calls the subclass's
 * updateBoardActions. Every constructor casts this to Game, so a concrete subclass must be a Game.
 * takeAction appends an event to both the string and the list and returns only the board actions
 * added after the refresh. writeToParcel writes fields in the exact order the Parcel constructor
 * reads them, so the two must change together.
 */
package com.torretor.cards.model.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.torretor.cards.model.board.BoardAction;
import com.torretor.cards.model.card.Card;
import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.card.Suit;
import com.torretor.cards.model.card.Trump;
import com.torretor.cards.model.game.events.BidEvent;
import com.torretor.cards.model.game.events.DiscardEvent;
import com.torretor.cards.model.game.events.EventFactory;
import com.torretor.cards.model.game.events.GameEvent;
import com.torretor.cards.model.game.events.PlayEvent;
import com.torretor.cards.model.game.events.TrumpEvent;
import com.torretor.cards.model.player.ComputerPlayer;
import com.torretor.cards.model.player.FakePlayer;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.player.Player;
import com.torretor.cards.model.player.PlayerFactory;
import com.torretor.cards.model.player.RemotePlayer;
import com.torretor.cards.model.player.action.BidAction;
import com.torretor.cards.model.player.action.DiscardAction;
import com.torretor.cards.model.player.action.PlayAction;
import com.torretor.cards.model.player.action.PlayerAction;
import com.torretor.cards.model.player.action.TrumpAction;
import com.torretor.cards.model.player.request.PlayerActionRequest;
import com.squareup.moshi.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractGame implements Parcelable {
    public static String SUBWAY_FINISH_SCORE_KEY = "SUBWAY_GAME_FINISH_SCORE_KEY";
    /**
     * Read by takeAction before and after updateBoardActions, which is how it finds the newly
     * added actions.
     */
    ArrayList<BoardAction> boardActions = new ArrayList<>();
    /**
     * Parsed from eventString and kept in step with it by setEvents and takeAction.
     */
    ArrayList<GameEvent> events = new ArrayList<>();
    /**
     * Text form of the deck; setDeck compares against it to decide whether anything changed.
     */
    private String cardString;

    private String subdomain;
    private int nextId;
    private String messages;
    private long gid;
    /**
     * Always four seats; getPlayer and setPlayer wrap indexes modulo 4.
     */
    private Player[] players;
    String eventString;
    int firstPlayerIndex;
    private Deck deck = new Deck();
    private String gameHistoryString;

    protected boolean isPrivate;
    protected String type;
    private int status;
    private long timestamp;

    /**
     * One hand per seat; every constructor replaces each with an empty Deck.
     */
    Deck[] playersDeck = new Deck[]{new Deck(), new Deck(), new Deck(), new Deck()};
    Trump trump;
    GameRound lastRound;
    GameRoundHistory roundHistory = new GameRoundHistory();
    /**
     * Not set in this class; getActionRequest() passes it to the subclass's getActionRequest.
     */
    int currentPlayerIndex;

    /**
     * gid stays 0 here, so isMultiplayer reports false for a game built this way.
     */
    AbstractGame() {
        gid = 0;
        players = new Player[]{new ComputerPlayer(0), new ComputerPlayer(1), new ComputerPlayer(2),
                new ComputerPlayer(3)};
        eventString = "";
        cardString = "";
        firstPlayerIndex = 0;
        isPrivate = false;
        type = "";
        subdomain = "";
        for (int i = 0; i < playersDeck.length; i++) {
            playersDeck[i] = new Deck();
        }
        for (Player p : players) {
            p.setGame((Game) this);
        }
        messages = "";
        // Runs last, after players are bound and all strings are set.
        updateBoardActions();
    }

    AbstractGame(Deck deck) {
        this();
        setDeck(deck);
    }

    /**
     * Reads the twelve scalar fields in the same order writeToParcel writes them, then the four
     * players.
     */
    AbstractGame(Parcel in) {

        gid = in.readLong();
        timestamp = in.readLong();
        type = in.readString();
        nextId = in.readInt();
        isPrivate = in.readByte() != 0;
        firstPlayerIndex = in.readInt();
        cardString = in.readString();
        eventString = in.readString();
        subdomain = in.readString();
        status = in.readInt();
        messages = in.readString();
        gameHistoryString = in.readString();

        players = new Player[4];
        for (int i = 0; i < 4; i++) {
            players[i] = PlayerFactory.readPlayer(in);
            // The seat comes from the position in the array, whatever index the parcel held.
            players[i].setIndex(i);
            playersDeck[i] = new Deck();
        }

        for (Player p : players) {
            p.setGame((Game) this);
        }

        // Deck and events are not parcelled as objects; they are rebuilt from their strings.
        deck = new Deck(cardString);
        events = EventFactory.getEvents(eventString);
        updateBoardActions();
    }

    AbstractGame(JSONObject jo) {
        try {
            // optLong gives 0 when g is absent, which makes the game single-player.
            gid = jo.optLong("g");
            firstPlayerIndex = jo.has("f") ? jo.getInt("f") : 0;
            Player p0 = PlayerFactory.getPlayer(jo.optJSONObject("p0"), 0);
            Player p1 = PlayerFactory.getPlayer(jo.optJSONObject("p1"), 1);
            Player p2 = PlayerFactory.getPlayer(jo.optJSONObject("p2"), 2);
            Player p3 = PlayerFactory.getPlayer(jo.optJSONObject("p3"), 3);
            this.players = new Player[]{p0, p1, p2, p3};
            timestamp = jo.has("t") ? jo.getLong("t") : 0;
            type = jo.has("ty") ? jo.getString("ty") : "";
            nextId = jo.has("nid") ? jo.getInt("nid") : 0;
            // Only the value 1 counts as private; 0, 2 or any other number gives false.
            isPrivate = jo.has("ip") && jo.getInt("ip") == 1;
            eventString = jo.has("e") ? jo.getString("e") : "";
            events = EventFactory.getEvents(eventString);
            cardString = jo.has("c") ? jo.getString("c") : "";
            deck = new Deck(cardString);
            status = jo.has("s") ? jo.getInt("s") : 0;
            subdomain = jo.has("sd") ? jo.getString("sd") : "";
            messages = jo.has("m") ? jo.getString("m") : "";
            gameHistoryString = jo.has("sc") ? jo.getString("sc") : "";

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A null entry in the parsed deck stops construction; the message carries the raw strings
        // and the JSON text.
        if (deck.cards.contains(null)) {
            throw new IllegalStateException("Deck has null: " + this.getDeck().cards +
                    ", isMulti: " + this.isMultiplayer() +
                    ", cardString: " + cardString +
                    ", eventString: " + eventString + jo.toString());
        }
        for (int i = 0; i < playersDeck.length; i++) {
            playersDeck[i] = new Deck();
        }
        for (Player p : players) {
            p.setGame((Game) this);
        }
        updateBoardActions();
    }

    /**
     * Seats default to computer players unless p0 to p3 appear; keys may come in any order.
     */
    AbstractGame(JsonReader reader) throws IOException {
        reader.beginObject();
        Player p0 = new ComputerPlayer(0);
        Player p1 = new ComputerPlayer(1);
        Player p2 = new ComputerPlayer(2);
        Player p3 = new ComputerPlayer(3);
        // A missing key leaves its text empty, as the JSONObject constructor does.
        type = eventString = cardString = subdomain = messages = gameHistoryString = "";

        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "g":
                    gid = reader.nextLong(); break;
                case "ty":
                    type = reader.nextString();
                    break;
                case "t":
                    timestamp = reader.nextLong();
                    break;
                case "f":
                    firstPlayerIndex = reader.nextInt();
                    break;
                case "e":
                    eventString = reader.nextString();
                    break;
                case "sd":
                    subdomain = reader.nextString();
                    break;
                case "c":
                    cardString = reader.nextString();
                    break;
                case "nid":
                    nextId = reader.nextInt();
                    break;
                case "p0":
                    p0 = PlayerFactory.getPlayer(reader, 0);
                    break;
                case "p1":
                    p1 = PlayerFactory.getPlayer(reader, 1);
                    break;
                case "p2":
                    p2 = PlayerFactory.getPlayer(reader, 2);
                    break;
                case "p3":
                    p3 = PlayerFactory.getPlayer(reader, 3);
                    break;
                case "s":
                    status = reader.nextInt();
                    break;
                case "ip":
                    isPrivate = reader.nextInt() == 1;
                    break;
                case "m":
                    messages = reader.nextString(); break;
                case "sc":
                    gameHistoryString = reader.nextString();
                    break;
                default:
                    // Unknown keys have their whole value skipped so the reader stays on the next
                    // name.
                    reader.skipValue();
            }
        }

        // Players, events and deck are built only after the object is fully consumed.
        reader.endObject();
        players = new Player[]{p0, p1, p2, p3};
        events = EventFactory.getEvents(eventString);
        deck = new Deck(cardString);

        // Unlike the JSONObject path, the message cannot include the source text, which the reader
        // has already consumed.
        if (deck.cards.contains(null)) {
            throw new IllegalStateException("Deck has null: " + this.getDeck().cards +
                    ", isMulti: " + this.isMultiplayer() +
                    ", cardString: " + cardString +
                    ", eventString: " + eventString );
        }

        for (int i = 0; i < playersDeck.length; i++) {
            playersDeck[i] = new Deck();
        }
        for (Player p : players) {
            p.setGame((Game) this);
        }
        updateBoardActions();
    }

    public String getGameHistoryString() {
        return gameHistoryString;
    }

    /**
     * Returns the first seat whose uid matches, or -1 if none does; if seats 1 and 3 share the
     * uid, the result is 1.
     */
    public int getPlayerIndexForUID(long uid) {
        for(int i = 0; i< players.length; i++) {
            if(players[i].getUid() == uid) return i;
        }
        return -1;
    }

    /**
     * Negative indexes give null; others wrap, so index 5 returns seat 1.
     */
    public Player getPlayer(int index) {
        if(index < 0) {
            return null;
        }
        return players[index % 4];
    }

    /**
     * The player's own index is rewritten to the wrapped seat, so i = 6 places and labels it as
     * seat 2.
     */
    public void setPlayer(Player p, int i) {
        players[i % 4] = p;
        p.setGame((Game) this);
        p.setIndex(i % 4);
    }

    /**
     * Stored modulo 4, so 5 becomes 1.
     */
    public void setFirstPlayerIndex(int firstPlayerIndex) {
        this.firstPlayerIndex = firstPlayerIndex % 4;
    }

    public int getFirstPlayerIndex() {
        return firstPlayerIndex;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    static public String createGameType(GameType gameType) {
        return gameType.toString();
    }

    public long getGid() {
        return gid;
    }

    public Deck getDeck() {
        return deck;
    }

    /**
     * When the text forms match, nothing is rebuilt and board actions are not refreshed; otherwise
     * the game keeps a Deck parsed from the text rather than the argument object.
     */
    public void setDeck(Deck deck) {
        if(!deck.toString().equals(this.cardString)) {
            this.cardString = deck.toString();
            this.deck = new Deck(cardString);
            updateBoardActions();
        }
    }

    public void setGameType(GameType gameType) {
        this.type = gameType.toString();
    }

    public GameType gameType() {
        return GameType.fromString(this.type);
    }

    ArrayList<GameEvent> getEvents() {
        return events;
    }

    public String getEventString() {
        return eventString;
    }

    /**
     * Replaces the whole history: the list is reparsed and board actions refreshed.
     */
    public void setEvents(String eventString) {
        this.eventString = eventString;
        events = EventFactory.getEvents(eventString);
        updateBoardActions();
    }

    public ArrayList<BoardAction> getBoardActions() {
        return boardActions;
    }

    public int getCurrentPlayerIndex() {
        return currentPlayerIndex;
    }

    /**
     * Only trump, play, bid and discard actions produce an event; any other action returns null
     * and leaves the game unchanged.
     */
    public List<BoardAction> takeAction(PlayerAction action) {
        GameEvent event = null;
        if (action instanceof TrumpAction) {
            event = new TrumpEvent((TrumpAction) action);
        } else if (action instanceof PlayAction) {
            event = new PlayEvent((PlayAction) action);
        } else if (action instanceof BidAction) {
            event = new BidEvent((BidAction) action);
        } else if (action instanceof DiscardAction) {
            event = new DiscardEvent((DiscardAction) action);
        }
        if (event != null) {
            this.eventString += event.eventString;
            this.events.add(event);
            // The copy freezes the old size before the refresh; with 10 actions before and 13
            // after, the returned view holds positions 10 to 12.
            ArrayList<BoardAction> oldBoardActions = new ArrayList<>( getBoardActions());
            updateBoardActions();
            List<BoardAction> newActions = getBoardActions();
            // A view of the game's own list beyond the old size, so it reflects later changes to
            // that list.
            return newActions.subList(oldBoardActions.size(), newActions.size());
        }
        return null;

    }

    public PlayerActionRequest getActionRequest() {
        return  getActionRequest(getCurrentPlayerIndex());
    }


    public Trump getTrump() {
        return trump;
    }

    public abstract boolean isValidPlay(int playerIndex, Card card);

    public String toString() {
        // The label c appears twice: first for the deck, then for the message string.
        return "{gid:" + gid +
                ", u0:" + players[0] +
                ", u1:" + players[1] + ", u2:" + players[2] + ", u3:" + players[3] +
                ", c:" + getDeck() + ", e:" + getEventString() + ", c:" +
                getMessageString() + ", lpi:" + getLocalPlayerIndex() +
                ", fpi:" + getFirstPlayerIndex() + "}";
    }

    /**
     * Null until a round exists.
     */
    Suit roundSuit() {
        return lastRound == null ? null : lastRound.getRoundSuit();
    }

    public GameRound getLastRound() {
        return lastRound;
    }

    public GameRoundHistory getRoundHistory() {
        return roundHistory;
    }

    public Deck getPlayersDeck(int playerIndex) {
        // A new Deck built from the seat's card list, not the stored Deck object.
        return new Deck(playersDeck[playerIndex].cards);
    }

    /**
     * Seats pair by parity into teams 0 and 1; a local player at seat 3 reads team 1's score.
     */
    public int getLocalPlayerScore() {
        return roundHistory.getScore(getLocalPlayerIndex()%2);
    }

    abstract void updateBoardActions();

    /**
     * Seats whose uid is zero or negative are not counted.
     */
    public int getNumberOfPlayers() {
        int numberOfPlayers = 0;
        for(Player player: players) {
            if(player.getUid() > 0) {
                numberOfPlayers++;
            }
        }
        return numberOfPlayers;
    }

    public int getOpponentScore() {
        // The other team by parity: local seat 3 gives (3 + 1) % 2 = 0.
        return roundHistory.getScore((getLocalPlayerIndex() + 1)% 2);
    }

    /**
     * Returns the first LocalPlayer seat, and 0 when there is none, so use hasLocalPlayer to tell
     * seat 0 from no local player.
     */
    public int getLocalPlayerIndex() {
        for (int i = 0; i < 4; i++) {
            if (getPlayer(i) instanceof LocalPlayer) {
                return i;
            }
        }
        return 0;
    }

    public boolean hasLocalPlayer() {
        for (int i = 0; i < 4; i++) {
            if (getPlayer(i) instanceof LocalPlayer) {
                return true;
            }
        }
        return false;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean hasRemotePlayer() {
        for (int i = 0; i < 4; i++) {
            if (getPlayer(i) instanceof RemotePlayer) {
                return true;
            }
        }
        return false;
    }

    public boolean hasFakePlayer() {
        for (int i = 0; i < 4; i++) {
            if (getPlayer(i) instanceof FakePlayer) {
                return true;
            }
        }
        return false;
    }

    /**
     * A FakePlayer does not count, even when it also matches ComputerPlayer.
     */
    public boolean hasComputerPlayer() {
        for (int i = 0; i < 4; i++) {
            if (getPlayer(i) instanceof ComputerPlayer) {
                if (!(getPlayer(i) instanceof FakePlayer)) {
                    return true;
                }
            }
        }
        return false;
    }

    abstract PlayerActionRequest getActionRequest(int currentPlayerIndex);

    public String getSubdomain() {
        return subdomain;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isStarted() {
        // Only status 1 means started.
        return status == 1;
    }

    public boolean isNotSearchable() {
        // Status 3 or a private game both hide the game.
        return status == 3 || isPrivate();
    }

    public void setMessageString(String messageString) {
        this.messages = messageString;
    }

    public String getMessageString() {
        return messages;
    }

    /**
     * startIndex is a character offset into messages; entries are split on | and each must be
     * timestamp:body.
     */
    public List<GameMessage> getMessagesFromIndex(int startIndex) {
        List<GameMessage> msgArray = new LinkedList<>();
        String[] lines = messages.substring(startIndex).split("\\|");
        for(String line: lines) {
            if(line.length() == 0) continue;
            // An entry that does not split into exactly two parts, such as a body containing a
            // colon, is skipped.
            String[] data = line.split(":");
            if(data.length == 2) {
                long timestamp;
                try {
                    timestamp = Long.parseLong(data[0]);
                } catch(NumberFormatException e) {
                    // A non-numeric timestamp ends parsing and returns the messages gathered so
                    // far; from "12:hi|13:yo" both entries are returned.
                    return msgArray;
                }
                String body = data[1];
                msgArray.add(new GameMessage(timestamp, body));
            }
        }
        return msgArray;
    }

    public int getNextId() {
        return nextId;
    }

    public void setNextId(int nextId) {
        this.nextId = nextId;
    }

    /**
     * Walks backwards from index: index 2 checks seats 2, 1, 0, 3 and returns the first local or
     * remote player, or null if there is none.
     */
    public Player getResponsiblePlayerFor(int index) {
        for (int i= 0; i < 4; i++) {
            int modIndex = (index + (4 - i) ) % 4;
            Player player = getPlayer(modIndex);
            if (player instanceof LocalPlayer || player instanceof RemotePlayer) {
                return player;
            }
        }
        return null;
    }

    public int getEarnedScore() {
        return 0;
    }

    public int getFinishScore() {
        return 7;
    }

    public boolean hasJoker() {
        // A type starting with J or a 54-card deck both mean jokers are in play.
        return (type != null && type.startsWith("J")) ||
                (this.getDeck() != null && this.getDeck().size() == 54);
    }

    public int getNextGameFirstPlayerIndex() {
        return  firstPlayerIndex;
    }

    public boolean isMultiplayer() {
        // Any nonzero game id means a multiplayer game.
        return this.gid != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(gid);
        dest.writeLong(timestamp);
        dest.writeString(type);
        dest.writeInt(nextId);
        dest.writeByte((byte) (isPrivate ? 1 : 0));
        dest.writeInt(firstPlayerIndex);
        dest.writeString(cardString);
        dest.writeString(eventString);
        dest.writeString(subdomain);
        dest.writeInt(status);
        dest.writeString(messages);
        dest.writeString(gameHistoryString);

        // Players go last, in seat order, matching the read loop.
        PlayerFactory.writePlayer(dest, players[0], flags);
        PlayerFactory.writePlayer(dest, players[1], flags);
        PlayerFactory.writePlayer(dest, players[2], flags);
        PlayerFactory.writePlayer(dest, players[3], flags);
    }
}
