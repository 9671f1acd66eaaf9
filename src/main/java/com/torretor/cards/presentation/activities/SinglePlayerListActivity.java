/*
 * Presents the single-player game modes as a horizontally snapping carousel of cards. Each mode is
 * a CardModel whose cost encodes its state (negative locked, zero free, positive a price) and
 * whose click listener checks the lock and the balance, deducts diamonds and starts GameActivity.
 * The adapter turns the same cost into the card's button. onResume rebuilds the models so that new
 * wins and balances show, clears the isTransitioning guard and refreshes the chip header. A scroll
 * listener keeps the description text matched to the card nearest the center.
 */
package com.torretor.cards.presentation.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.torretor.cards.R;
import com.torretor.cards.managers.LanguageManager;
import com.torretor.cards.managers.sound.MusicManager;
import com.torretor.cards.model.game.GameType;
import com.torretor.cards.model.shop.Diamond;
import com.torretor.cards.model.stats.GameStats;
import com.torretor.cards.presentation.fragments.dialogs.AlertDialogFragment;
import com.torretor.cards.presentation.fragments.dialogs.ShopDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public class SinglePlayerListActivity extends ImmersiveActivity {

    TextView profileChips;
    ImageButton profileImage;
    TextView descriptionView;
    /**
     * Set when a game launch begins and cleared in onResume. It blocks further launches and the
     * back button, so a double tap cannot charge twice or start two games.
     */
    private boolean isTransitioning = false;
    /**
     * Rebuilt by updateModels in the fixed order Quicky, Classic, Memory, Rotating; the adapter
     * and the scroll listener index into it by position.
     */
    List<CardModel> models = new ArrayList<>();

    /**
     * With fewer diamonds than the quicky cost, an alert is shown and nothing is charged;
     * otherwise the guard is set, the cost is deducted and the game starts with a fade.
     */
    private CardModel createQuickyCard(){
        return new CardModel(R.string.game_card_single_title_quicky, R.color.game_card_quicky_single, getResources().getInteger(R.integer.game_single_quicky_prize), getResources().getInteger(R.integer.game_single_quicky_cost),R.string.game_card_single_desc_quicky, false,view -> {
            if (Diamond.get() < getResources().getInteger(R.integer.game_single_quicky_cost)){
                FragmentManager fragmentManager = getSupportFragmentManager();
                AlertDialogFragment dialogFragment = new AlertDialogFragment();
                dialogFragment.setIcon(R.drawable.chip_colored)
                        .setTitle(getResources().getString(R.string.message_error_not_enough_money)).show(fragmentManager, "alertDialog");
                return;
            }

            if (isTransitioning){
                return;
            }
            isTransitioning = true;
            Diamond.decrease(getResources().getInteger(R.integer.game_single_quicky_cost));
            Intent intent = GameActivity.createSinglePlayerIntent(this, GameType.Quicky);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
    }

    /**
     * Built with a displayed cost of 0, so the card shows the free label and never shows a lock.
     */
    private CardModel createClassicCard(){
        return new CardModel(R.string.game_card_single_title_classic, R.color.game_card_classic, getResources().getInteger(R.integer.game_single_classic_prize), 0,R.string.game_card_single_desc_classic, true, view -> {
            if (Diamond.get() < 0){
                FragmentManager fragmentManager = getSupportFragmentManager();
                AlertDialogFragment dialogFragment = new AlertDialogFragment();
                dialogFragment.setIcon(R.drawable.chip_colored)
                        .setTitle(getResources().getString(R.string.message_error_not_enough_money)).show(fragmentManager, "alertDialog");
                return;
            }

            if (isTransitioning){
                return;
            }

            isTransitioning = true;

            Diamond.decrease(getResources().getInteger(R.integer.game_single_classic_cost));
            Intent intent = GameActivity.createSinglePlayerIntent(this, GameType.Classic);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
    }

    private CardModel createMemoryCard(){
        // Memory stays locked with cost -1 until at least one classic match has been won. The stat
        // is read when the model is built, so an unlock appears at the next updateModels, which
        // runs on every resume.
        int cost = GameStats.classicMatchesWon.getStat() == 0 ? -1 :getResources().getInteger(R.integer.game_single_memory_cost);
        return new CardModel(R.string.game_card_single_title_memory, R.color.game_card_memory, getResources().getInteger(R.integer.game_single_memory_prize), cost,R.string.game_card_single_desc_memory, false, view -> {
           // The lock check runs before the balance check, so a locked card shows the unlock rule
           // instead of a money error.
           if (cost < 0){
               FragmentManager fragmentManager = getSupportFragmentManager();
               AlertDialogFragment dialogFragment = new AlertDialogFragment();
               dialogFragment.setIcon(R.drawable.ic_lock_colored)
                       .setTitle(getResources().getString(R.string.message_error_single_finish_classic)).show(fragmentManager, "alertDialog");
               return;
           }
            if (Diamond.get() < cost){
                FragmentManager fragmentManager = getSupportFragmentManager();
                AlertDialogFragment dialogFragment = new AlertDialogFragment();
                dialogFragment.setIcon(R.drawable.chip_colored)
                        .setTitle(getResources().getString(R.string.message_error_not_enough_money)).show(fragmentManager, "alertDialog");
                return;
            }
            if (isTransitioning){
                return;
            }

            isTransitioning = true;

            Diamond.decrease(getResources().getInteger(R.integer.game_single_memory_cost));
            Intent intent = GameActivity.createSinglePlayerIntent(this, GameType.Memory);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
    }

    private CardModel createRotatingCard(){
        // Rotating unlocks after the first memory win and uses the same -1 convention for locked.
        int cost = GameStats.memoryMatchesWon.getStat() == 0 ? -1 :getResources().getInteger(R.integer.game_single_rotating_cost);
        return new CardModel(R.string.game_card_single_title_rotating, R.color.game_card_rotating, getResources().getInteger(R.integer.game_single_rotating_prize), cost,R.string.game_card_single_desc_rotating, true, view -> {

            // Unlike the other cards, this card checks the transition guard first, so taps during
            // a launch show no lock or balance dialog either.
            if (isTransitioning){
                return;
            }

            if (cost < 0){
                FragmentManager fragmentManager = getSupportFragmentManager();
                AlertDialogFragment dialogFragment = new AlertDialogFragment();
                dialogFragment.setIcon(R.drawable.ic_lock_colored)
                        .setTitle(getResources().getString(R.string.message_error_single_finish_memory)).show(fragmentManager, "alertDialog");
                return;
            }

            if (Diamond.get() < cost){
                FragmentManager fragmentManager = getSupportFragmentManager();
                AlertDialogFragment dialogFragment = new AlertDialogFragment();
                dialogFragment.setIcon(R.drawable.chip_colored)
                        .setTitle(getResources().getString(R.string.message_error_not_enough_money)).show(fragmentManager, "alertDialog");
                return;
            }
            isTransitioning = true;
            Diamond.decrease(getResources().getInteger(R.integer.game_single_rotating_cost));
            Intent intent = GameActivity.createSinglePlayerIntent(this, GameType.Rotating);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_singleplayer_list);

        View backButton = findViewById(R.id.backButton);
        // Back is ignored while a game launch is in progress.
        backButton.setOnClickListener((v) -> {
            if (isTransitioning){
                return;
            }
            finish();
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int deviceWidth = metrics.widthPixels;
        // This padding centers the first and last cards, since each slot is a card plus a margin
        // on each side. Example: on a 1000 px screen the card is 700 and the margin 30, so the
        // padding is (1000 - 700) / 2 - 30 = 120, and 120 + 30 + 700 + 30 + 120 = 1000.
        int extra = ((deviceWidth - getCardWidth()) / 2) - getMargin();
        profileImage = findViewById(R.id.profile_image);
        profileChips = findViewById(R.id.coin_title);
        descriptionView = findViewById(R.id.descriptionText);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setPadding(extra, 0, extra, 0);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new RecyclerAdapter(this));
        // The adapter reads models live through getItemCount, so attaching it before the list is
        // filled is enough for the cards to appear.
        updateModels();


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Because of the padding, card i is centered when the offset equals i slot widths,
                // and the loop picks the first card whose slot midpoint is still ahead of the
                // offset. Example with slot 760: offset 400 is not below 380 but is below 1140, so
                // card 1, Classic, is described.
                int offset = recyclerView.computeHorizontalScrollOffset();
                int slotWidth = getCardWidth() + (getMargin() * 2);

                // Cleared first, so the text stays empty if no card matches.
                descriptionView.setText("");

                for (int i = 0; i < models.size(); i++){
                    CardModel model = models.get(i);
                    if (model == null) break;

                    if (offset < (slotWidth * (i + .5))){
                        descriptionView.setText(model.description);
                        break;
                    }
                }
            }
        });

        // Snapping settles the carousel on a single card, which keeps the centered card and its
        // description in step.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }



    /**
     * Rebuilds all four models, re-reading stats for unlocks and resources for costs. The layout
     * manager is told that the whole range changed, and onResume also calls notifyDataSetChanged
     * so that bound holders rebind.
     */
    private void updateModels(){
        models.clear();
        models.add(createQuickyCard());
        models.add(createClassicCard());
        models.add(createMemoryCard());
        models.add(createRotatingCard());

        layoutManager.onItemsUpdated(recyclerView, 0, models.size());
    }

    /**
     * Cards take 70% and margins 3% of the screen width, so each slot is 76%. The padding in
     * onCreate, the scroll math and onCreateViewHolder all rely on these two helpers.
     */
    private int getCardWidth(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int)(metrics.widthPixels * .7f);
    }

    private int getMargin(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int)(metrics.widthPixels * .03f);
    }

    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;


    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the launched game clears the guard, so the cards respond to taps again.
        isTransitioning = false;
        updateHeader();
        updateModels();
        MusicManager.getInstance().start(getApplicationContext(), MusicManager.Song.Lobby);
        if (recyclerView.getAdapter() != null){
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Leaves with a slide-right transition instead of the default animation.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }

    /**
     * Shows the chip count and rebinds the profile button so it opens the shop as a frameless
     * dialog. A one-shot lifecycle callback waits for that dialog's view to be destroyed,
     * refreshes the count to show purchases, then unregisters itself so callbacks do not pile up
     * over repeated openings. Views of other fragments are ignored by identity.
     */
    private void updateHeader(){
        profileImage.setOnClickListener(view -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            ShopDialogFragment dialogFragment = new ShopDialogFragment();
            dialogFragment.setStyle(ShopDialogFragment.STYLE_NO_FRAME, R.style.MyAppTheme_NoActionBar);
            dialogFragment.show(fragmentManager, "ShopDialogFragment");

            fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                    super.onFragmentViewDestroyed(fm, f);
                    if (f != dialogFragment) return;
                    updateHeader();

                    fm.unregisterFragmentLifecycleCallbacks(this);
                }
            }, false);
        });
        profileChips.setText(LanguageManager.getNumber(this, Diamond.get()));
    }

    /**
     * title, color and description are resource ids. prize and cost are plain amounts, where a
     * negative cost means locked and zero means free; isDark selects the dark card layout.
     */
    private static class CardModel{
        int title;
        int color;
        int prize;
        int cost;
        int description;
        boolean isDark;
        View.OnClickListener clickListener;

        CardModel(int title, int color, int prize, int cost, int description, boolean isDark, View.OnClickListener clickListener){
            this.title = title;
            this.color = color;
            this.prize = prize;
            this.cost = cost;
            this.description = description;
            this.isDark = isDark;
            this.clickListener = clickListener;
        }
    }

    public class RecyclerAdapter extends RecyclerView.Adapter<ViewHolder>{

        Context context;

        RecyclerAdapter(Context context){
            this.context = context;
        }

        ColorMatrixColorFilter colorFilter;

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            float densityScale = getResources().getDisplayMetrics().density;
            float deviceHeight = getResources().getDisplayMetrics().heightPixels;
            int cardWidth = getCardWidth();
            // The height is 30% of the screen, capped at 200 dp. Example: a 2400 px screen at
            // density 3 gives min(720, 600) = 600 px.
            int cardHeight = (int)Math.min(deviceHeight * .3, 200 * densityScale);
            int margin = getMargin();

            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(cardWidth, cardHeight);
            layoutParams.setMargins(margin, 0, margin, 0);

            // View type 1, from isDark, inflates the dark layout and 0 the light one, matching
            // getItemViewType so recycled holders keep the right layout.
            int layout = viewType == 0 ? R.layout.card_singleplayer : R.layout.card_singleplayer_dark;
            View cardView = LayoutInflater.from(context).inflate(layout, parent, false);
            cardView.setLayoutParams(layoutParams);

            return new ViewHolder(cardView);
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        @Override
        public int getItemViewType(int position) {
            CardModel model = models.get(position);
            return model.isDark ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CardModel model = models.get(position);
            int prizeCount = model.prize;
            int cost = model.cost;
            int cardColor = ContextCompat.getColor(context, model.color);

            // SRC_ATOP paints the card color only over the background's opaque pixels, which keeps
            // the card's shape.
            ColorFilter cardFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(cardColor,
                            BlendModeCompat.SRC_ATOP);

            holder.backgroundView.getBackground().setColorFilter(cardFilter);

            holder.titleView.setText(model.title);
            holder.prizeView.setText(LanguageManager.getNumber(context, prizeCount));

            // The icon and text take the card color so they match the tinted background.
            holder.button.setIconTint(ColorStateList.valueOf(cardColor));
            holder.button.setTextColor(cardColor);
            holder.button.setOnClickListener(model.clickListener);

            // Cost below zero means locked: the prize is hidden and a lock icon is shown. Zero
            // shows the free label; a positive value shows the price with a chip icon. The prize
            // is shown first, since a recycled holder may come from a locked card.
            holder.prizeCaption.setVisibility(View.VISIBLE);
            holder.prizeIcon.setVisibility(View.VISIBLE);
            holder.prizeView.setVisibility(View.VISIBLE);
            if (cost < 0){
                holder.button.setText("");
                holder.prizeCaption.setVisibility(View.GONE);
                holder.prizeIcon.setVisibility(View.GONE);
                holder.prizeView.setVisibility(View.GONE);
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
     * Looks up the card's views once per holder, so binding only sets values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        View backgroundView;
        TextView titleView;
        MaterialButton button;
        TextView prizeView;
        TextView prizeCaption;
        ImageView prizeIcon;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            backgroundView = itemView.findViewById(R.id.background);
            titleView = itemView.findViewById(R.id.title);
            button = itemView.findViewById(R.id.startButton);
            prizeView = itemView.findViewById(R.id.prize);
            prizeCaption = itemView.findViewById(R.id.prizeCaption);
            prizeIcon = itemView.findViewById(R.id.prizeIcon);
        }
    }
}
