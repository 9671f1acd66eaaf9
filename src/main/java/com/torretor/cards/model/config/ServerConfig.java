/*
 * Holds the app's server-driven settings (ad rules, multiplayer cutoff, latest version, ping
 * intervals, transport flags) as one lazily created shared instance. On first access it reads the
 * JSON string saved in LocalStore, falling back to a built-in default, and copies recognised keys
 * into fields. fetchConfig later asks GetConfigDataTask for fresh JSON, applies it, then saves it
 * so the next start uses it. The query methods compare these fields with the build's versionCode
 * and with GameStats totals.
 */
package com.torretor.cards.model.config;

import android.content.Context;

import com.torretor.cards.managers.LocalStore;
import com.torretor.cards.managers.net.config.GetConfigDataTask;
import com.torretor.cards.model.stats.GameStats;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration from the server for adds, etc.
 */
public class ServerConfig {
    /**
     * Created on the first getInstance call, whose constructor reads the stored config before any
     * getter can run.
     */
    private static ServerConfig instance;

    /**
     * This build's version, compared with lowestMultiPlayerVersion and latestVersion; it is also
     * written into the default config as "lv", so the defaults never report an update.
     */
    private int versionCode = 530;
    /**
     * With 99999 against a versionCode of 530, multiplayer stays off until a loaded config lowers
     * this to 530 or below.
     */
    private int lowestMultiPlayerVersion = 99999;
    /**
     * Combined game count (single plus multi) that must be reached before any ad rule applies; 0
     * means no wait.
     */
    private int initialGamesBeforeAd = 0;


    private boolean showAdWhenWon = true;
    private boolean showAdWhenLost = true;
    private boolean showAdWhenWonMulti = false;
    private boolean showAdWhenLostMulti = false;

    private boolean showRandomMultiButton = false;

    /**
     * The three ping values are only stored here and handed out by their getters; their units are
     * not set in this class.
     */
    private int gameSearchPing = 3;
    private int gamePing = 2;
    private int webSocketGamePing = 10;
    private int latestVersion = 530;

    private boolean useWebSocket = false;
    private boolean hasChat = false;
    private boolean useHttps = true;

    private ServerConfig() {
        loadConfig();
    }

    public static ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }

        return instance;
    }

    private String defaultConfig() {
        // Has no "wsgp" key, so on the default path webSocketGamePing keeps its field value of 10.
        return "{\"gsp\":3,\"gp\":2,\"adw\":1,\"adl\":1,\"adwm\":0,\"adlm\":0,\"lmv\":99999,\"igba\":0,\"lv\":" + versionCode + ",\"ws\":0,\"chat\":0,\"https\":1}";
    }

    private void loadConfig() {
        String config = LocalStore.getString("SERVER_CONFIG", defaultConfig());

        // Guards against a null result from LocalStore by applying the defaults.
        if (config == null) {
            config = defaultConfig();
        }

        loadConfig(config);
    }

    /**
     * If parsing fails, or a key holds a non-integer, the saved copy is removed and the defaults
     * are applied. The default string is valid JSON, so this recursion ends. Fields set before the
     * failure keep their new values.
     */
    private void loadConfig(String config) {
        try {
            JSONObject json = new JSONObject(config);
            loadConfig(json);
        } catch (JSONException e) {
            LocalStore.remove("SERVER_CONFIG");
            loadConfig(defaultConfig());
        }
    }

    /**
     * Only keys that are present overwrite fields, so a partial JSON keeps earlier values. Flag
     * keys are true only when exactly 1, so 0 or 2 both give false.
     */
    public void loadConfig(JSONObject json) throws JSONException {
        if (json.has("lmv")) {
            this.lowestMultiPlayerVersion = json.getInt("lmv");
        }

        if (json.has("adw")) {
            this.showAdWhenWon = json.getInt("adw") == 1;
        }
        if (json.has("adl")) {
            this.showAdWhenLost = json.getInt("adl") == 1;
        }

        if (json.has("adwm")) {
            this.showAdWhenWonMulti = json.getInt("adwm") == 1;
        }
        if (json.has("adlm")) {
            this.showAdWhenLostMulti = json.getInt("adlm") == 1;
        }

        if (json.has("gsp")) {
            this.gameSearchPing = json.getInt("gsp");
        }
        if (json.has("gp")) {
            this.gamePing = json.getInt("gp");
        }
        if (json.has("lv")) {
            this.latestVersion = json.getInt("lv");
        }
        if (json.has("igba")) {
            this.initialGamesBeforeAd = json.getInt("igba");
        }

        if (json.has("ws")) {
            this.useWebSocket = json.getInt("ws") == 1;
        }

        if (json.has("chat")) {
            this.hasChat = json.getInt("chat") == 1;
        }

        if (json.has("https")) {
            this.useHttps = json.getInt("https") == 1;
        }

        if (json.has("wsgp")) {
            this.webSocketGamePing = json.getInt("wsgp");
        }
    }

    /**
     * Stores the raw JSON under the same key that loadConfig() reads on the next start.
     */
    public void saveConfig(JSONObject json) {
        LocalStore.put("SERVER_CONFIG", json.toString());
    }

    public void fetchConfig(Context context) {
        // Applies the data before saving it: if a key throws, the save is skipped and the stored
        // copy stays as before. A null result leaves the current settings unchanged.
        GetConfigDataTask task = new GetConfigDataTask(context, (data, reason) -> {
            if (data != null) {
                try {
                    this.loadConfig(data);
                    saveConfig(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        task.execute();
    }

    public boolean isMultiplayerAvailable() {
        // For example, lmv 500 with versionCode 530 gives true, and the default 99999 gives false.
        return this.lowestMultiPlayerVersion <= this.versionCode;
    }

    public boolean isUpdateAvailable() {
        // For example, a server "lv" of 540 with versionCode 530 gives true.
        return this.versionCode < this.latestVersion;
    }

    public boolean canShowAd() {
        // Check all of them
        return shouldShowAd(true) || shouldShowAd(false);
    }


    public boolean shouldShowAd(boolean isMultiPlayer) {
        return shouldShowAd(isMultiPlayer, true) || shouldShowAd(isMultiPlayer, false);
    }

    public boolean shouldShowAd(boolean isMultiPlayer, boolean isWon) {
        // if there are not enough games then we do not show ads at all.
        if ((GameStats.games.getStat() + GameStats.multiGames.getStat()) < this.initialGamesBeforeAd) {
            return false;
        }

        if (isMultiPlayer) {
            if (isWon) {
                return this.showAdWhenWonMulti;
            } else {
                return this.showAdWhenLostMulti;
            }
        } else {
            if (isWon) {
                return this.showAdWhenWon;
            } else {
                return this.showAdWhenLost;
            }
        }
    }

    public boolean shouldUseWebSocket() {
        return this.useWebSocket;
    }

    public boolean hasChat() {
        return this.hasChat;
    }

    public boolean useHttps() {
        return this.useHttps;
    }

    public int getGameSearchPing() {
        return this.gameSearchPing;
    }

    public int getGamePing() {
        return this.gamePing;
    }

    public int getWebSocketGamePing() {
        return webSocketGamePing;
    }
}
