/*
 * Shows a horizontal, snapping carousel of multiplayer game-mode cards above the player's league
 * badge, and sends each card tap to a matchmaking, join or chat screen once the league, win count
 * and diamond checks pass. onCreate wires the views and a RecyclerAdapter over the shared models
 * list, which updateModels rebuilds from the card factories whenever the online count, league
 * cache or quicky score changes. The isTransitioning flag is shared by the click handlers and the
 * back button so that one navigation wins until onResume clears it. onResume refreshes the online
 * count and the league header and starts a one-second deadline countdown, which onPause stops.
 * onStart shows or hides the carousel according to ServerConfig, and fetchUserRanking compares the
 * cached league with a fetched one to show a ranking dialog and schedule a reminder.
 */
package com.torretor.cards.presentation.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.torretor.cards.R;
import com.torretor.cards.managers.LanguageManager;
import com.torretor.cards.managers.LocalStore;
import com.torretor.cards.managers.net.user.GetLeagueDataTask;
import com.torretor.cards.managers.net.user.GetOnlineCountDataTask;
import com.torretor.cards.managers.sound.MusicManager;
import com.torretor.cards.managers.websocket.WebSocketManager;
import com.torretor.cards.model.League;
import com.torretor.cards.model.config.ServerConfig;
import com.torretor.cards.model.game.AbstractGame;
import com.torretor.cards.model.game.GameType;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.model.shop.Diamond;
import com.torretor.cards.model.stats.GameStats;
import com.torretor.cards.presentation.fragments.dialogs.AlertDialogFragment;
import com.torretor.cards.service.NotificationPublisher;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Lists the multiplayer game modes and the player's league.
 */
public class MultiplayerListActivity extends ImmersiveActivity {

    /**
     * View-type ids returned by getItemViewType; onCreateViewHolder inflates the light layout for
     * LIGHT_CARD_TYPE and the dark layout for any other value.
     */
    private static int DARK_CARD_TYPE = 1;
    private static int LIGHT_CARD_TYPE = 2;

    TextView leagueTitle;
    TextView leagueDesc;
    ImageView leaguePromoIcon;
    ImageButton leagueButton;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Set by the quicky, classic, pro and update-dialog handlers just before they start another
     * activity, and reset in onResume. While it is set, the back button and those handlers do
     * nothing, so a double tap cannot launch two screens.
     */
    private boolean isTransitioning = false;
    TextView descriptionView;
    ImageView errorIconView;
    /**
     * Last count reported by GetOnlineCountDataTask. Zero means no count has arrived yet, and
     * createQuickyCardModel then leaves the online line out of its description.
     */
    private int onlinePlayerCount = 0;
    /**
     * Bound to the main looper so the deadline runnable runs on the UI thread and can update
     * leagueDesc directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable deadlineRefresher;
    /**
     * Rebuilt in place by updateModels and read by position in the adapter and in onScroll. Every
     * change must be followed by notifyDataSetChanged, which updateModels does.
     */
    List<CardModel> models = new ArrayList<>();

    /**
     * Finish score for the quicky card, cycled through 2, 3, 5 and 7 by the card's score button.
     * onCreate replaces the initial 3 with the stored value.
     */
    int quickyFinalScore = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer_list);

        leagueButton = findViewById(R.id.leagueButton);
        leaguePromoIcon = findViewById(R.id.leaguePromoIcon);
        leagueTitle = findViewById(R.id.leagueTitle);
        leagueDesc = findViewById(R.id.leagueDesc);

        View.OnClickListener leagueClick = v -> {
            if (LocalPlayer.get().getUid() == 0) {
                return;
            }

            Intent intent = new Intent(MultiplayerListActivity.this, LeagueRankingActivity.class);
            startActivity(intent);
        };
        leagueButton.setOnClickListener(leagueClick);
        leagueTitle.setOnClickListener(leagueClick);
        leaguePromoIcon.setOnClickListener(leagueClick);

        findViewById(R.id.backButton).setOnClickListener(v -> {
            if (isTransitioning) {
                return;
            }

            finish();
        });

        // Reads the stored score with a default of 3 and writes it straight back, so on a first
        // run the default is persisted under the key.
        int finishScore = LocalStore.getInteger(AbstractGame.SUBWAY_FINISH_SCORE_KEY, 3);
        LocalStore.put(AbstractGame.SUBWAY_FINISH_SCORE_KEY, finishScore);
        quickyFinalScore = finishScore;

        // calculate margin for first item
        int windowWidthPx = getResources().getDisplayMetrics().widthPixels;
        int cardWidthPx = getCardWidth();

        // Padding that centres a card when the list is scrolled to its start. On a 1000 px wide
        // screen the card is 700 px and its margin 30 px, so the padding is (1000 - 700) / 2 - 30
        // = 120. The card then starts at 120 + 30 = 150 and ends at 850, leaving 150 px on each
        // side.
        int defaultMargin = (windowWidthPx - cardWidthPx) / 2 - getMargin();

        leaguePromoIcon.setVisibility(View.GONE);
        descriptionView = findViewById(R.id.descriptionText);
        errorIconView = findViewById(R.id.errorIcon);
        // set up recycler view
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setPadding(defaultMargin, 0, defaultMargin, 0);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new RecyclerAdapter(this));
        // Asks for the second card, which updateModels fills with the quicky card. The request is
        // kept by the layout manager until the list has items to lay out.
        layoutManager.scrollToPosition(1);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onScroll();
            }
        });

        // Stays hidden until onStart confirms through ServerConfig that multiplayer is available.
        recyclerView.setVisibility(View.GONE);
        // Snaps the card nearest the centre into place when a scroll or fling ends, which keeps
        // the offset maths in onScroll aligned with whole cards.
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(recyclerView);

        // refresh data
        updateModels();
        fetchUserRanking();
        // Opens the socket connection while the list is shown; onResume later drops any observer
        // registered under "Unknown".
        WebSocketManager.get().connect();
    }

    /**
     * Picks the description of the card nearest the centre from the raw horizontal scroll offset.
     * Each card takes its width plus both margins. On a 1000 px screen that is 700 + 2 * 30 = 760
     * px, so an offset below 380 selects card 0 and an offset of 500 selects card 1. The loop
     * stops at a null or locked card (cost below zero), so a locked card never shows a
     * description.
     */
    private void onScroll() {
        // A hidden list keeps the reason shown in onStart.
        if (recyclerView.getVisibility() != View.VISIBLE) {
            return;
        }
        int scrollPosition = recyclerView.computeHorizontalScrollOffset();
        int size = getCardWidth() + getMargin() * 2;
        // Cleared first so the text stays empty when no card matches or the loop reaches a locked
        // card.
        descriptionView.setText("");
        for (int i = 0; i < models.size(); i++) {
            CardModel model = models.get(i);
            if (model == null || model.cost < 0) {
                break;
            }
            if (scrollPosition < size * (i + 0.5)) {
                descriptionView.setText(model.description);
                break;
            }
        }
    }

    /**
     * Builds the dark friendly-match card. It has no score listener, so its score button is shown
     * disabled. A tap first checks the diamond balance against the configured cost and otherwise
     * opens a dialog that offers to create a match or join one.
     */
    private CardModel createFriendlyCardModel() {
        int finalScore = getResources().getInteger(R.integer.game_multi_friendly_final_score);
        return new CardModel(
                R.string.game_card_multi_title_friendly,
                R.color.game_card_friendly,
                getResources().getInteger(R.integer.game_multi_friendly_prize),
                getResources().getInteger(R.integer.game_multi_friendly_cost),
                finalScore,
                getString(R.string.game_card_multi_desc_friendly),
                true,
                v -> {
                    if (Diamond.get() < getResources().getInteger(R.integer.game_multi_friendly_cost)) {
                        FragmentManager fm = getSupportFragmentManager();
                        new AlertDialogFragment()
                                .setIcon(R.drawable.chip_colored)
                                .setTitle(getString(R.string.message_error_not_enough_money))
                                .show(fm, "challengeDialog");
                        return;
                    }

                    View dialogView = View.inflate(this, R.layout.dialog_friendly, null);
                    AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                            .setView(dialogView)
                            .create();

                    // Hides the system bars on the dialog's own window, since the dialog is drawn
                    // in a separate window that does not inherit the activity's immersive mode.
                    hideSystemUI(dialog);

                    dialog.show();

                    Button createButton = dialogView.findViewById(R.id.createButton);
                    Button joinButton = dialogView.findViewById(R.id.joinButton);

                    createButton.setOnClickListener(button -> {
                        // Both buttons are disabled before the activity starts, so a second tap
                        // during the dismissal cannot start a second screen.
                        createButton.setEnabled(false);
                        joinButton.setEnabled(false);
                        startActivity(FriendlyMatchmakingActivity.createIntent(this, GameType.Classic));
                        dialog.dismiss();
                    });

                    joinButton.setOnClickListener(button -> {
                        createButton.setEnabled(false);
                        joinButton.setEnabled(false);
                        Intent intent = new Intent(this, JoinActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    });
                },
                null
        );
    }

    /**
     * Lets the dialog window draw behind the system bars, hides the status and navigation bars,
     * and lets a swipe reveal them only for a moment.
     */
    private void hideSystemUI(AlertDialog dialog) {
        Window window = dialog.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(window, decorView);
        windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars()
                | WindowInsetsCompat.Type.statusBars());
        windowInsetsController.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        );
    }

    /**
     * Builds the light quicky card, the only card whose finish score can be changed. It uses
     * quickyFinalScore, so the next updateModels call picks up a new choice. Once a count has
     * arrived, the description adds an online-player line with a floor of 4: a reported count of 2
     * shows 4, and 10 shows 10.
     */
    private CardModel createQuickyCardModel() {
        String description = getString(R.string.game_card_multi_desc_subway);
        if (onlinePlayerCount > 0) {
            description += "\n" + getString(R.string.game_list_title_onlineCount, LanguageManager.getNumber(this, Math.max(onlinePlayerCount, 4)));
        }
        return new CardModel(
                R.string.game_card_multi_title_subway,
                R.color.game_card_quicky_multi,
                getResources().getInteger(R.integer.game_multi_quicky_prize),
                getResources().getInteger(R.integer.game_multi_quicky_cost),
                quickyFinalScore,
                description,
                false,
                v -> {
                    if (isTransitioning) {
                        return;
                    }
                    isTransitioning = true;
                    // Stores the chosen score before the chat screen starts, under the same key
                    // that onCreate reads back for this card.
                    LocalStore.put(AbstractGame.SUBWAY_FINISH_SCORE_KEY, quickyFinalScore);
                    startActivity(ChatActivity.createIntent(this, GameType.Subway));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                },
                v -> {
                    // Cycles 2 → 3 → 5 → 7 → 2. Any other stored value restarts the cycle at 3.
                    if (quickyFinalScore == 2) {
                        quickyFinalScore = 3;
                    } else if (quickyFinalScore == 3) {
                        quickyFinalScore = 5;
                    } else if (quickyFinalScore == 5) {
                        quickyFinalScore = 7;
                    } else if (quickyFinalScore == 7) {
                        quickyFinalScore = 2;
                    } else {
                        quickyFinalScore = 3;
                    }

                    // Rebuilds every card so the score button shows the new value. updateModels
                    // notifies the adapter.
                    updateModels();
                }
        );
    }

    /**
     * Builds the light classic card. A tap goes through a gate at a time: at least one multiplayer
     * win, then enough diamonds, then the transition guard. Only after all three does it store the
     * classic finish score and open the chat screen.
     */
    private CardModel createClassicCardModel() {
        int finalScore = getResources().getInteger(R.integer.game_multi_classic_final_score);
        int cost = getResources().getInteger(R.integer.game_multi_classic_cost);
        return new CardModel(
                R.string.game_card_multi_title_classic,
                R.color.game_card_classic_multi,
                getResources().getInteger(R.integer.game_multi_classic_prize),
                cost,
                finalScore,
                getString(R.string.game_card_multi_desc_classic),
                false,
                v -> {
                    if (GameStats.multiMatchesWon.getStat() == 0) {
                        FragmentManager fm = getSupportFragmentManager();
                        new AlertDialogFragment()
                                .setIcon(R.drawable.trophy0)
                                .setTitle(getString(R.string.message_error_single_finish_quicky))
                                .show(fm, "challengeDialog");
                        return;
                    }
                    if (Diamond.get() < getResources().getInteger(R.integer.game_multi_classic_cost)) {
                        FragmentManager fm = getSupportFragmentManager();
                        new AlertDialogFragment()
                                .setIcon(R.drawable.chip_colored)
                                .setTitle(getString(R.string.message_error_not_enough_money))
                                .show(fm, "challengeDialog");
                        return;
                    }

                    if (isTransitioning) {
                        return;
                    }
                    isTransitioning = true;
                    // Writes the classic score under the key the quicky card also uses, so the
                    // chat screen reads this card's target.
                    LocalStore.put(AbstractGame.SUBWAY_FINISH_SCORE_KEY, finalScore);
                    startActivity(ChatActivity.createIntent(this, GameType.Classic));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                },
                null
        );
    }

    /**
     * Builds the dark pro card. It is shown as locked (cost -1) while the cached league id is 0 or
     * is 128 or higher. The tap handler repeats those checks to explain which condition blocked
     * it, then checks diamonds, then the transition guard. Unlike classic, it starts the Classic
     * game type without writing the finish-score key.
     */
    private CardModel createProCardModel() {
        int finalScore = getResources().getInteger(R.integer.game_multi_pro_final_score);
        int cost = getResources().getInteger(R.integer.game_multi_pro_cost);

        if (GetLeagueDataTask.getCachedLeagueId() == 0 || GetLeagueDataTask.getCachedLeagueId() >= 128) {
            cost = -1;
        }

        return new CardModel(
                R.string.game_card_multi_title_pro,
                R.color.game_card_pro,
                getResources().getInteger(R.integer.game_multi_pro_prize),
                cost,
                finalScore,
                getString(R.string.game_card_multi_desc_pro),
                true,
                v -> {
                    if (GetLeagueDataTask.getCachedLeagueId() == 0) {
                        FragmentManager fm = getSupportFragmentManager();
                        new AlertDialogFragment()
                                .setIcon(R.drawable.trophy0)
                                .setTitle(getString(R.string.message_error_not_ranked))
                                .show(fm, "challengeDialog");
                        return;
                    }

                    if (GetLeagueDataTask.getCachedLeagueId() >= 128) {
                        FragmentManager fm = getSupportFragmentManager();
                        new AlertDialogFragment()
                                .setIcon(R.drawable.trophy0)
                                .setTitle(getString(R.string.message_error_not_elite))
                                .show(fm, "challengeDialog");
                        return;
                    }

                    if (Diamond.get() < getResources().getInteger(R.integer.game_multi_pro_cost)) {
                        FragmentManager fm = getSupportFragmentManager();
                        new AlertDialogFragment()
                                .setIcon(R.drawable.chip_colored)
                                .setTitle(getString(R.string.message_error_not_enough_money))
                                .show(fm, "challengeDialog");
                        return;
                    }

                    if (isTransitioning) {
                        return;
                    }
                    isTransitioning = true;
                    startActivity(ChatActivity.createIntent(this, GameType.Classic));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                },
                null
        );
    }

    /**
     * Friendly and quicky cards are added unconditionally. Classic is added only if the last card
     * added is not locked, and pro only if classic was added, so the list ends at the first locked
     * card. This matches onScroll, which also stops at a locked card.
     */
    private void updateModels() {
        models.clear();

        models.add(createFriendlyCardModel());
        models.add(createQuickyCardModel());

        if (models.get(models.size() - 1).cost >= 0) {
            models.add(createClassicCardModel());
        }

        if (models.get(models.size() - 1).cost >= 0) {
            models.add(createProCardModel());
        }

        // The null check covers any call made before an adapter is set on the list.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * A card is 70% of the screen width and each side margin is 3%, so one card slot spans 76%.
     * onCreate, onScroll and the adapter all use these two methods and must stay in step with
     * them.
     */
    private int getCardWidth() {
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.70F);
    }

    private int getMargin() {
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.03F);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared here because this runs when the user returns from a launched screen, which makes
        // the cards and the back button respond again.
        isTransitioning = false;

        long lastGid = GameActivity.lastGid;
        fetchConfig();

        // refresh online users
        new GetOnlineCountDataTask(this, (data, error) -> {
            if (data == null) {
                return;
            }
            if (data.get("c") == null) {
                return;
            }
            onlinePlayerCount = data.get("c").intValue();
            updateModels();
            onScroll();
        }).execute();

        // update user league
        leagueButton.setImageResource(GetLeagueDataTask.getCachedLeagueIcon());
        leagueTitle.setText(GetLeagueDataTask.getCachedLeagueName());
        if (GetLeagueDataTask.getCachedLeagueIsPromo()) {
            leaguePromoIcon.setImageResource(R.drawable.promote);
            leaguePromoIcon.setVisibility(View.VISIBLE);
        } else if (GetLeagueDataTask.getCachedLeagueIsDemotion()) {
            leaguePromoIcon.setImageResource(R.drawable.demote);
            leaguePromoIcon.setVisibility(View.VISIBLE);
        } else {
            leaguePromoIcon.setVisibility(View.GONE);
        }
        if (GetLeagueDataTask.getCachedLeagueId() == 0) {
            leagueDesc.setText(R.string.league_unknown_desc);
        } else {
            leagueDesc.setText("");
        }

        WebSocketManager.get().unObserve("Unknown");
        // Rebuilt on each resume so that a league change since the last visit locks or unlocks the
        // pro card.
        updateModels();

        MusicManager.getInstance().start(getApplicationContext(), MusicManager.Song.Lobby);

        // The runnable posts itself again every second, so the deadline text counts down while the
        // activity is in front; onPause removes it.
        deadlineRefresher = () -> {
            updateDeadline();
            // Reschedules itself one second later. The first tick comes from handler.post below,
            // so the countdown appears without waiting a second.
            handler.postDelayed(deadlineRefresher, 1_000);
        };

        handler.post(deadlineRefresher);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this, the chain would keep running in the background, and the next onResume
        // would start a second chain next to it.
        handler.removeCallbacks(deadlineRefresher);
    }

    private void fetchConfig() {
        ServerConfig.getInstance().fetchConfig(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both checks read whatever ServerConfig currently holds; fetchConfig in onResume runs
        // after this method on each start.
        if (ServerConfig.getInstance().isUpdateAvailable()) {
            // show dialog
            new AlertDialog.Builder(this)
                    .setTitle("Update available")
                    .setMessage("There is an update available. Should we update now?")
                    .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                        // The guard stops a second tap from opening the store page twice. The
                        // store address comes from the url_market string resource.
                        if (isTransitioning) {
                            return;
                        }
                        isTransitioning = true;
                        // update
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getString(R.string.url_market)));
                        startActivity(intent);
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        // When multiplayer is off, the carousel and league header are hidden and the description
        // shows the error. onScroll leaves that text alone while the list is hidden.
        if (ServerConfig.getInstance().isMultiplayerAvailable()) {
            recyclerView.setVisibility(View.VISIBLE);
            leagueButton.setVisibility(View.VISIBLE);
            leagueTitle.setVisibility(View.VISIBLE);
            leagueDesc.setVisibility(View.VISIBLE);
            errorIconView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            leagueButton.setVisibility(View.GONE);
            leagueTitle.setVisibility(View.GONE);
            leagueDesc.setVisibility(View.GONE);
            errorIconView.setVisibility(View.VISIBLE);
            descriptionView.setText(R.string.message_error_multiplayer_unavailable);
        }
    }

    /**
     * Does nothing for a player whose uid is 0. If the cached league is known and its deadline
     * (stored in epoch seconds) is still ahead, the cache is used and the same id is passed twice,
     * so updateLeagueUI only redraws the header. Otherwise the league is fetched, and the result
     * is compared with the id captured before the request.
     */
    private void fetchUserRanking() {
        if (LocalPlayer.get().getUid() == 0) {
            return;
        }

        int lastLeagueId = GetLeagueDataTask.getCachedLeagueId();
        if (lastLeagueId > 0 && GetLeagueDataTask.getCachedLeagueDeadline() > (new Date().getTime() / 1000)) {
            updateLeagueUI(lastLeagueId, lastLeagueId);
            return;
        }

        new GetLeagueDataTask(this, (data, error) -> {
            if (data == null) {
                return;
            }
            updateLeagueUI(lastLeagueId, data.id);
        }).execute();
    }

    /**
     * Shows the unknown-league text when no league is cached. It leaves the text unchanged when
     * the deadline is 0, and otherwise shows the deadline string, which the one-second runnable
     * keeps refreshing.
     */
    private void updateDeadline() {
        if (GetLeagueDataTask.getCachedLeagueId() == 0) {
            leagueDesc.setText(R.string.league_unknown_desc);
            return;
        }
        long deadline = GetLeagueDataTask.getCachedLeagueDeadline();
        if (deadline == 0) {
            return;
        }
        leagueDesc.setText(League.getDeadlineString(this, deadline));
    }

    /**
     * Redraws the league header. When the id differs from the previous one, it may schedule a
     * reminder and show a ranking dialog.
     */
    private void updateLeagueUI(int lastLeagueId, int leagueId) {
        int leagueIcon = League.getIcon(leagueId);
        int leagueName = League.getName(leagueId);

        leagueButton.setImageResource(leagueIcon);
        leagueTitle.setText(leagueName);
        if (leagueId == 0) {
            leagueDesc.setText(R.string.league_unknown_desc);
        } else {
            leagueDesc.setText("");
        }

        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setIcon(leagueIcon);

        // The random generator is seeded with the player's uid, so each player gets a stable
        // offset from 2 h (7,200,000 ms) up to just under 12 h before the deadline. With an offset
        // of 18,000,000 ms (5 h) and a deadline 24 h away, the delay is 86,400,000 - 18,000,000 =
        // 68,400,000 ms (19 h), and the title says 5 hours. The notification is scheduled only
        // when more than one hour of delay remains.
        if (leagueId != lastLeagueId && GetLeagueDataTask.getCachedLeagueDeadline() > 0) {
            Random random = new Random();
            random.setSeed(LocalPlayer.get().getUid());
            int offsetMillis = random.nextInt(60 * 60 * 1000 * 10) + 1000 * 60 * 60 * 2;
            long delay = GetLeagueDataTask.getCachedLeagueDeadline() * 1000 - (new Date().getTime()) - offsetMillis;
            // Integer division drops the remainder, so an offset of 5.9 h is announced as 5 hours.
            long delayHours = offsetMillis / (1000 * 60 * 60);

            if (delay > 60 * 60 * 1000) {
                NotificationPublisher.scheduleNotification(
                        getApplicationContext(),
                        delay,
                        1,
                        leagueIcon,
                        getString(R.string.notification_league_title, LanguageManager.getNumber(this, delayHours)),
                        getString(R.string.notification_league_text),
                        new Intent(getApplicationContext(), HomeActivity.class)
                );
            }
        }

        // Going from no league to a league shows the placement message. A lower id than before
        // shows the promotion message and a higher one the demotion message. An unchanged id, or a
        // new id of 0, returns without a dialog.
        if (leagueId > 0 && lastLeagueId == 0) {
            dialog.setTitle(getString(R.string.message_ranking_congrats));
            dialog.setSubtitle(getString(R.string.message_ranking_placement, getString(leagueName)));
        } else if (leagueId > 0 && leagueId < lastLeagueId) {
            dialog.setTitle(getString(R.string.message_ranking_wow));
            dialog.setSubtitle(getString(R.string.message_ranking_promote, getString(leagueName)));
        } else if (leagueId > 0 && leagueId > lastLeagueId) {
            dialog.setTitle(getString(R.string.message_ranking_oops));
            dialog.setSubtitle(getString(R.string.message_ranking_demote, getString(leagueName)));
        } else {
            return;
        }

        // This can run from the task callback after the activity has stopped or is finishing. The
        // state check skips that case, and the catch absorbs the IllegalStateException that
        // FragmentManager throws when a dialog is shown after state has been saved.
        try {
            if (!isFinishing() && !isDestroyed()) {
                dialog.show(getSupportFragmentManager(), "AlertDialogFragment");
            }
        } catch (IllegalStateException ignored) {
        }

    }

    /**
     * Holds one card's data. title and color are resource ids. A cost below zero means locked, 0
     * means free, and above zero is a diamond price. A null finishScoreClickListener makes the
     * score button render disabled without a stroke.
     */
    private static class CardModel {
        int title;
        int color;
        int prize;
        int cost;
        int finalScore;
        String description;
        boolean isDark;
        View.OnClickListener clickListener;
        View.OnClickListener finishScoreClickListener;

        CardModel(int title, int color, int prize, int cost, int finalScore, String description, boolean isDark, View.OnClickListener clickListener, View.OnClickListener finishScoreClickListener) {
            this.title = title;
            this.color = color;
            this.prize = prize;
            this.cost = cost;
            this.finalScore = finalScore;
            this.description = description;
            this.isDark = isDark;
            this.clickListener = clickListener;
            this.finishScoreClickListener = finishScoreClickListener;
        }
    }

    /**
     * Inner, non-static adapter, so it reads the activity's models list and its size helpers
     * directly instead of holding its own copy.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

        Context context;

        RecyclerAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // On a 2000 px tall screen at density 3, 30% is 600 px and 200 dp is 600 px, so the
            // card is 600 px high; a taller screen still gets 600 px.
            float density = getResources().getDisplayMetrics().density;
            // Card height is 30% of the screen height, capped at 200dp.
            float windowHeightPx = getResources().getDisplayMetrics().heightPixels;
            int width = getCardWidth();
            int height = (int) Math.min(windowHeightPx * 0.3, 200 * density);
            int margin = getMargin();
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, height);
            // The side margins match getMargin, which onCreate's padding and onScroll's slot width
            // assume.
            lp.setMargins(margin, 0, margin, 0);

            int layout = viewType == LIGHT_CARD_TYPE ? R.layout.card_multiplayer : R.layout.card_multiplayer_dark;
            View view = LayoutInflater.from(context).inflate(layout, parent, false);

            view.setLayoutParams(lp);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Dark cards (friendly, pro) and light cards (quicky, classic) use different layouts,
            // so the view type keeps a recycled holder from being bound to the wrong one.
            return models.get(position).isDark ? DARK_CARD_TYPE : LIGHT_CARD_TYPE;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // update card properties
            CardModel model = models.get(position);
            int prize = model.prize;
            int cost = model.cost;

            int color = ContextCompat.getColor(context, model.color);
            ColorStateList colorStateList = ColorStateList.valueOf(color);

            // SRC_ATOP paints the card colour over the background drawable's opaque pixels and
            // keeps its shape.
            ColorFilter filter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP);

            holder.backgroundView.getBackground().setColorFilter(filter);
            holder.titleView.setText(model.title);
            holder.button.setIconTint(colorStateList);
            holder.button.setTextColor(color);
            holder.button.setOnClickListener(model.clickListener);
            // The text, icon and score button are reset first because view holders are reused. The
            // cost branch below then sets the final values.
            holder.button.setText(R.string.game_card_btn_title_free);
            holder.button.setIcon(null);

            holder.finishScoreButton.setText(LanguageManager.getNumber(context, model.finalScore));
            holder.finishScoreButton.setVisibility(View.VISIBLE);
            holder.finishScoreButton.setBackgroundTintList(ColorStateList.valueOf(color));
            holder.finishScoreButton.setOnClickListener(model.finishScoreClickListener);
            // Only the quicky card supplies a score listener. The others show their fixed score on
            // a disabled, borderless button.
            if (model.finishScoreClickListener != null) {
                holder.finishScoreButton.setEnabled(true);
                holder.finishScoreButton.setStrokeWidth(3);
            } else {
                holder.finishScoreButton.setEnabled(false);
                holder.finishScoreButton.setStrokeWidth(0);
            }


            // A locked card shows a lock icon without text and hides the score button. A free card
            // shows the free label and no icon. A priced card shows the localised cost next to a
            // chip icon.
            if (cost < 0) {
                holder.button.setText(null);
                holder.finishScoreButton.setVisibility(View.GONE);
                holder.button.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.lock, getTheme()));
            } else if (cost == 0) {
                holder.button.setText(R.string.game_card_btn_title_free);
                holder.button.setIcon(null);
            } else {
                holder.button.setText(LanguageManager.getNumber(context, cost));
                holder.button.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_chip, getTheme()));
            }
        }
    }

    /**
     * Looks up the views that onBindViewHolder uses once per inflated card, so binding does no id
     * lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View backgroundView;
        TextView titleView;
        TextView prizeView;
        ImageView prizeIcon;
        TextView prizeCaption;
        MaterialButton button;
        MaterialButton finishScoreButton;

        ViewHolder(View itemView) {
            super(itemView);

            backgroundView = itemView.findViewById(R.id.background);
            titleView = itemView.findViewById(R.id.title);
            button = itemView.findViewById(R.id.startButton);
            finishScoreButton = itemView.findViewById(R.id.finishScoreButton);
        }
    }
}
