/*
 * Keeps one web socket to the game server and passes incoming game updates, game errors and chat
 * to registered listeners on the main thread. SocketListener tracks the connection status and
 * reconnects five seconds after a failure. processResponse decodes each message through
 * EventAdapterManager. While a game is observed, one scheduled future polls it over HTTP, and
 * every socket message, observe call and poll result pushes that poll back. pause and resume close
 * the socket and reopen it only if it was connected.
 */
package com.torretor.cards.managers.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torretor.cards.CardsApplication;
import com.torretor.cards.managers.net.AbstractDataTask;
import com.torretor.cards.managers.net.game.GetGameDataTask;
import com.torretor.cards.managers.net.game.LeaveGameDataTask;
import com.torretor.cards.managers.websocket.adapters.EventAdapterManager;
import com.torretor.cards.managers.websocket.events.ChatEvent;
import com.torretor.cards.managers.websocket.events.GameErrorEvent;
import com.torretor.cards.managers.websocket.events.IncomingEvent;
import com.torretor.cards.managers.websocket.events.ObserveGameEvent;
import com.torretor.cards.managers.websocket.events.OutgoingEvent;
import com.torretor.cards.managers.websocket.events.UnObserveGameEvent;
import com.torretor.cards.model.config.ServerConfig;
import com.torretor.cards.model.game.Game;
import com.torretor.cards.model.player.LocalPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketManager {
    /**
     * Listener callbacks, changes to the listener set, socket-triggered poll rescheduling and
     * reconnect attempts all run through this main-looper handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public enum ConnectionStatus {
        DISCONNECTED,
        CONNECTED
    }

    public interface ServerListener {
        void onStatusChange(ConnectionStatus status);
        void onGameError(GameErrorEvent gameError);
        void onGameUpdate(Game game);
        void onReceivedChat(ChatEvent chatEvent);
    }

    /**
     * Each status change is compared against mStatus first, so listeners hear each transition
     * once.
     */
    private class SocketListener extends WebSocketListener {
        public void onOpen(WebSocket webSocket, Response response) {
            if (mStatus != ConnectionStatus.CONNECTED) {
                mStatus = ConnectionStatus.CONNECTED;
                notifyConnectionStatusChanged(mStatus);
            }

            // A successful open cancels a reconnect that a failure queued earlier.
            mHandler.removeCallbacks(mConnectRunnable);

            // After a reconnect the server must be told again which game is observed. A gid of 0
            // is skipped.
            if (observingGame != null && observingGame.getGid() > 0) {
                internalObserve(observingGame);
            }
        }

        public void onMessage(WebSocket webSocket, String response) {
            processResponse(response);
        }

        public void onClosed(WebSocket webSocket, int code, String reason) {
            // Clearing the socket lets connect open a new one and makes sendEvent drop events.
            // Unlike onFailure, a close does not schedule a reconnect.
            mWebSocket = null;
            if (mStatus != ConnectionStatus.DISCONNECTED) {
                mStatus = ConnectionStatus.DISCONNECTED;
                notifyConnectionStatusChanged(mStatus);
            }
        }

        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            mWebSocket = null;
            if (mStatus != ConnectionStatus.DISCONNECTED) {
                mStatus = ConnectionStatus.DISCONNECTED;
                notifyConnectionStatusChanged(mStatus);
            }

            // The retry comes 5000 ms later. connect returns early if the manager is already
            // connected or a socket exists by then.
            mHandler.postDelayed(mConnectRunnable, 5000);
        }
    }

    private static WebSocketManager sharedInstance;
    private WebSocket mWebSocket;
    // One instance, so that onOpen removes the very reconnect that onFailure queued.
    private final Runnable mConnectRunnable = this::connect;
    private Game observingGame;
    private ScheduledFuture mGameFetcherFuture;
    /**
     * Set by pause and read by resume.
     */
    private boolean mShouldReconnect;

    public static WebSocketManager get() {
        if (sharedInstance == null) {
            sharedInstance = new WebSocketManager();
        }

        return sharedInstance;
    }

    /**
     * Touched only inside runnables posted to the main handler. It is a set, so a listener added
     * twice is notified once.
     */
    private Set<ServerListener> mListeners = new HashSet<>();
    private ConnectionStatus mStatus = ConnectionStatus.DISCONNECTED;
    /**
     * One thread runs the polls, so at most one poll runs at a time.
     */
    private ScheduledExecutorService mGameFetcherScheduler = Executors.newSingleThreadScheduledExecutor();

    // HTTP client used for the web socket connection.
    private OkHttpClient mClient = new OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build();

    /**
     * Converts between raw socket text and event objects in both directions.
     */
    private EventAdapterManager mEventAdapterManager = new EventAdapterManager();

    private WebSocketManager() {
        mGameFetcherFuture = null;
    }

    /**
     * Each poll reschedules itself from its callback, so polling is a chain of one-shot schedules
     * rather than a fixed rate.
     */
    private Runnable mGameFetchRunnable = () -> {
        if (observingGame == null) {
            return;
        }

        if (observingGame.getGid() == 0) {
            return;
        }

        new GetGameDataTask(getContext(), (game, statusCode) -> {
            // The game may have been unobserved while the request was in flight. Returning here
            // also ends the polling chain.
            if (observingGame == null) {
                return;
            }

            if (observingGame.getGid() == 0) {
                return;
            }

            // Status codes 400, 404 and 500 are reported as an error for the observed gid. Any
            // other code that comes with a game counts as an update. Every outcome reaches the
            // reschedule below.
            if (statusCode == 400 || statusCode == 404 || statusCode == 500) {
                notifyGameError(new GameErrorEvent(observingGame.getGid()));
            } else if (game != null) {
                notifyGameUpdate(game);
            } else if (game == null) {
                // Something went wrong
                System.out.println("Response is null!");
            }

            // cancel(false) stops a pending poll without interrupting a running one, so only one
            // future stays queued.
            if (mGameFetcherFuture != null) {
                mGameFetcherFuture.cancel(false);
            }
            mGameFetcherFuture = mGameFetcherScheduler.schedule(this.mGameFetchRunnable,
                    getFetchInterval(), TimeUnit.MILLISECONDS);
        }, observingGame.getGid(), observingGame.getSubdomain()).execute();
    };

    /**
     * Example: a game ping of 5 polls every 5000 ms while disconnected. While connected, the web
     * socket ping is used directly as milliseconds.
     */
    private int getFetchInterval() {
        if (mStatus == ConnectionStatus.DISCONNECTED) {
            return ServerConfig.getInstance().getGamePing() * 1000;
        } else {
            // Web socket is connected
            return ServerConfig.getInstance().getWebSocketGamePing();
        }
    }

    private void notifyConnectionStatusChanged(ConnectionStatus status) {
        mHandler.post(() -> {
            for (ServerListener listener :mListeners) {
                listener.onStatusChange(status);
            }
        });
    }

    private void notifyGameUpdate(Game game) {
        mHandler.post(() -> {
            for (ServerListener listener :mListeners) {
                listener.onGameUpdate(game);
            }
        });
    }

    private void notifyGameError(GameErrorEvent gameError) {
        mHandler.post(() -> {
            for (ServerListener listener :mListeners) {
                listener.onGameError(gameError);
            }
        });
    }

    private void notifyReceivedChat(ChatEvent chatEvent) {
        mHandler.post(() -> {
            for (ServerListener listener :mListeners) {
                listener.onReceivedChat(chatEvent);
            }
        });
    }

    private void processResponse(String response) {
        try {
            IncomingEvent incomingEvent = mEventAdapterManager.fromResponse(response);

            if (incomingEvent.game != null) {
                // Only a copy of the observed game replaces the stored game. Updates for other
                // games still reach listeners.
                if (observingGame != null && incomingEvent.game.getGid() == observingGame.getGid()) {
                    observingGame = incomingEvent.game;
                }
                notifyGameUpdate(incomingEvent.game);
            } else if (incomingEvent.gameErrorEvent != null) {
                notifyGameError(incomingEvent.gameErrorEvent);
            } else if (incomingEvent.chatEvent != null) {
                notifyReceivedChat(incomingEvent.chatEvent);
            }

        } catch (IOException error) {
            // An undecodable message is printed and dropped, but it still pushes back the poll
            // below.
            error.printStackTrace();
        }

        // Rescheduled on the main thread, where observe and unObserve replace the same future.
        mHandler.post(() -> {
            if (mGameFetcherFuture != null) {
                mGameFetcherFuture.cancel(false);
            }

            // Any socket message, even an unreadable one, delays the next HTTP poll by a full
            // interval.
            mGameFetcherFuture = mGameFetcherScheduler.schedule(mGameFetchRunnable,
                    getFetchInterval(), TimeUnit.MILLISECONDS);
        });
    }

    public void addListener(ServerListener listener) {
        mHandler.post(() -> {
            mListeners.add(listener);
            // A new listener gets the current status and the observed game at once, without
            // waiting for the next change.
            listener.onStatusChange(mStatus);
            if (observingGame != null) {
                listener.onGameUpdate(observingGame);
            }
        });
    }

    public void removeListener(ServerListener listener) {
        mHandler.post(() -> {
            // Removal is posted too, so notifications queued before it still reach this listener.
            mListeners.remove(listener);
        });
    }

    private Context getContext() {
        return CardsApplication.getContext();
    }

    public void connect() {
        // A socket still opening is kept: a second one would deliver every event twice.
        if (mStatus == ConnectionStatus.CONNECTED || mWebSocket != null) {
            return;
        }

        long uid = LocalPlayer.get().getUid();
        // With a uid of 0, no socket is opened.
        if (uid == 0) {
            return;
        }

        // When the configuration turns web sockets off, connect does nothing and observed games
        // are polled over HTTP only.
        if (ServerConfig.getInstance().shouldUseWebSocket()) {
            String url;
            if (ServerConfig.getInstance().useHttps()) {
                url = "wss://" + AbstractDataTask.getHost(getContext()) + ":8443/gs/1/" + uid;
            } else {
                url = "ws://" + AbstractDataTask.getHost(getContext()) + ":8080/gs/1/" + uid;
            }

            Request request = new Request.Builder().url(url).build();
            // Storing the socket right away marks an attempt in progress. The status becomes
            // CONNECTED only in onOpen.
            mWebSocket = mClient.newWebSocket(request, new SocketListener());

        }
    }

    public void disconnect() {
        if (mWebSocket == null) {
            return;
        }

        // A socket that is still opening has DISCONNECTED status, so it is not closed here.
        if (mStatus == ConnectionStatus.DISCONNECTED) {
            return;
        }

        // Code 1000 is a normal closure. onClosed then clears the socket and reports DISCONNECTED
        // without scheduling a retry.
        mWebSocket.close(1000, null);
    }

    public void pause() {
        // Only a live connection is remembered. A socket that was still opening is not restored by
        // resume.
        mShouldReconnect = (mStatus == ConnectionStatus.CONNECTED);
        disconnect();
    }

    public void resume() {
        if (mShouldReconnect) {
            connect();
        }
    }

    public void sendChat(Game game, String message, String recording) {

        long senderUid = LocalPlayer.get().getUid();
        if (senderUid == 0) {
            return;
        }

        if (game == null || game.getGid() == 0) {
            return;
        }

        // message is read without a null check, so it must not be null. An empty message is sent
        // only when there is a recording.
        if (message.length() == 0 && recording == null) {
            return;
        }

        List<Long> targetUids = new ArrayList<>(4);

        // Seats 0 to 3 are scanned, skipping the sender and seats with a uid of 0 or less.
        // Example: seat uids 7, 0, 9 and 12 with sender 9 give targets [7, 12].
        for (int i = 0; i < 4; i++) {
            long uid = game.getPlayer(i).getUid();
            if (uid > 0 && uid != senderUid) {
                targetUids.add(uid);
            }
        }

        OutgoingEvent outgoingEvent = new OutgoingEvent();
        outgoingEvent.chatEvent = new ChatEvent(game.getGid(), senderUid, targetUids, message, recording);

        // The sender always sees their own chat locally, even when nobody else receives it.
        notifyReceivedChat(outgoingEvent.chatEvent);

        if (targetUids.isEmpty()) {
            // There is no one to send to
            return;
        }

        sendEvent(outgoingEvent);
    }

    public void observe(Game game) {
        if (game.getGid() == 0) {
            return;
        }

        if (mStatus == ConnectionStatus.DISCONNECTED) {
            // connect returns before the socket opens. Once the socket opens, onOpen sends the
            // observe event again for the stored game.
            connect();
        }

        if (observingGame != null) {
            // Observing the same gid again neither resends the event nor restarts polling.
            if (observingGame.getGid() == game.getGid()) {
                return;
            }
        }

        internalObserve(game);
    }

    private void internalObserve(Game game) {
        observingGame = game;

        // The seat sent to the server is the local player's index in the game.
        int seatNo = observingGame.getLocalPlayerIndex();

        OutgoingEvent outgoingEvent = new OutgoingEvent();
        outgoingEvent.observeGameEvent = new ObserveGameEvent();
        outgoingEvent.observeGameEvent.gid = observingGame.getGid();
        outgoingEvent.observeGameEvent.seat = seatNo;

        sendEvent(outgoingEvent);

        if (mGameFetcherFuture != null) {
            mGameFetcherFuture.cancel(false);
        }
        // Observing restarts polling, with the first poll one full interval from now.
        mGameFetcherFuture = mGameFetcherScheduler.schedule(mGameFetchRunnable,
                getFetchInterval(), TimeUnit.MILLISECONDS);
    }

    public void unObserve(String message) {
        if (observingGame == null) {
            return;
        }

        // When connected, the game is left with a socket event. Otherwise an HTTP leave request
        // carries the message.
        if (mStatus == ConnectionStatus.CONNECTED) {
            OutgoingEvent outgoingEvent = new OutgoingEvent();
            outgoingEvent.unObserveGameEvent = new UnObserveGameEvent();
            outgoingEvent.unObserveGameEvent.gid = observingGame.getGid();
            sendEvent(outgoingEvent);
        } else {
            // send a HTTP leave request
            LeaveGameDataTask leaveGameDataTask = new LeaveGameDataTask(getContext(), (response, statusCode) -> {

            }, observingGame.getGid(), observingGame.getLocalPlayerIndex(), observingGame.getSubdomain(), message);

            leaveGameDataTask.execute();
        }

        // Cleared at once, so poll callbacks still in flight see null and stop rescheduling.
        observingGame = null;

        if (mGameFetcherFuture != null) {
            mGameFetcherFuture.cancel(false);
            // A later socket message still schedules a poll, but that poll returns at once while
            // no game is observed.
            mGameFetcherFuture = null;
        }
    }

    private void sendEvent(OutgoingEvent event) {
        // Events are dropped without error when there is no socket: none made yet, or the last
        // one closed or failed.
        if (mWebSocket == null) {
            return;
        }

        // The event is encoded by the same adapter manager that decodes incoming messages.
        String request = mEventAdapterManager.toRequest(event);
        mWebSocket.send(request);
    }
}
