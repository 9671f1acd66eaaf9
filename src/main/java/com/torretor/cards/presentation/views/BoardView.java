/*
 * Draws and animates a four-seat card table inside a FrameLayout. One CardView per card is kept in
 * a map and moved between places: the stacked floor deck at the board center, the local player's
 * fanned arc at the bottom, off-screen origins for the other seats, a cross of played cards, and a
 * discard row. A BoardModel holds the hand decks, floor deck, won decks, played cards and
 * discards. Each public action (play, dealCards, clearBoard, discardDeck, drag completion) updates
 * those lists first and then animates the views to match. Trump, valid-play checks, default
 * choices and the onPlay, onBid, onDiscard and onTrump callbacks all go through
 * playerPresenterDelegate. The expected call order is setupModel, then setupProfiles once the view
 * has a size, then setupCards, then presentModel or showDeck.
 */
package com.torretor.cards.presentation.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;

import com.torretor.cards.R;
import com.torretor.cards.managers.sound.SoundManager;
import com.torretor.cards.model.card.Card;
import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.card.Trump;
import com.torretor.cards.model.game.GameRound;
import com.torretor.cards.model.shop.CardBackStyle;
import com.torretor.cards.model.shop.CardFrontStyle;
import com.torretor.cards.model.shop.DeckStyle;
import com.torretor.cards.model.shop.Theme;
import com.torretor.cards.presentation.model.BoardModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BoardView extends FrameLayout {

    /**
     * Scale of cards in the local hand; the extra 0.2 of a card height is subtracted wherever the
     * hand's visible top edge is computed.
     */
    public static final float LARGE_CARD_SCALE = 1.2f;
    /**
     * Scale of cards everywhere outside the local hand.
     */
    public static final float SMALL_CARD_SCALE = 1.0f;

    /**
     * Base move time in milliseconds for dealing and discarding; each following card is delayed by
     * a quarter of it, 75 ms.
     */
    private static final int CARD_DEAL_DURATION = 300;

    // Data
    public BoardModel model;
    /**
     * Bid shown on the local bid panel while the local player is choosing. enableBidding sets its
     * starting value and the panel's plus and minus buttons change it.
     */
    private int bidValue;

    // Card views
    private final HashMap<Card, CardView> cardViews = new HashMap<>();
    /**
     * Card the local player is dragging. While it is non-null that card has been taken out of hand
     * deck 0, and disableDrag puts it back. startedDragging refuses a second drag until this is
     * cleared.
     */
    private CardView draggingCard;
    /**
     * Soft shadow under the floor deck, created once in createCards. Its alpha falls as dealCards
     * empties the floor deck.
     */
    private ImageView shadowView;

    // Profiles
    private final ProfileView[] profileViews = new ProfileView[4];
    /**
     * Trump icon placed just below the ruler's profile. It stays hidden while the local player is
     * the ruler.
     */
    private final ImageView hokmView;

    /**
     * Created lazily by showBidCards and removed by hideBidCards; showBid, enableBidding and
     * disableBidding all use it.
     */
    private BidPanel bidPanel;
    /**
     * Whether this is non-null decides between discard mode and play mode for drag handling (see
     * isPlayMode and isDiscardMode).
     */
    private DiscardPanel discardPanel;
    private final ImageView exitButton;
    private final ImageView historyButton;
    private MessageGridView messageGridView;
    private TrumpSelectorView trumpSelectorView;
    /**
     * Full-size translucent layer holding copies of the last trick's four cards while the history
     * button is held down.
     */
    private FrameLayout historyPanel;

    /**
     * Nearly transparent layer that covers the board while the teammate's cards are spread out; a
     * tap on it folds them away.
     */
    private FrameLayout overlayPanel;
    private PlayerPresenterDelegate playerPresenterDelegate;
    /**
     * True between enableDrag and disableDrag. It also makes the single-row hand leave a gap after
     * each playable card.
     */
    private boolean isDragEnabled;

    /**
     * Handed to the message grid each time showMessageButton runs, so a listener set later is
     * picked up on the next call.
     */
    public OnMessageListener onMessageListener;
    public View.OnClickListener onExitClickListener;
    public View.OnClickListener onProfileClickListener;
    private final SoundManager soundManager;
    /**
     * Rotating index over the five card sounds; playCardFlipSound advances it before it plays.
     */
    private int soundIndex = 0;

    // card size based on screen width
    private int cardWidth = (int) Math.ceil(getContext().getResources().getDisplayMetrics().widthPixels / 5.f);
    // card size based on card ratio 198 / 277
    private int cardHeight = (int) Math.ceil((float) cardWidth / 198 * 277);

    // The player hand has one or two rows; distance of the row from the center point of the curve
    private float getLocalPlayerCardCenterLength(int row) {
        // Distance from the arc's pivot to a card center, in card heights: 4 for row 0 and 4.5 for
        // the outer row 1. With a 300 px card that is 1200 px and 1350 px, so the pivot lies far
        // below the screen and the hand forms a shallow curve.
        return getMiniCardHeight() * ((float) row / 2 + 4);
    }

    // Angle of the i-th card on the local player's arc
    private float getLocalPlayerCardAngle(int i, int n) {
        // Returns radians with screen y pointing down, so -π/2 (3.14 is used for π) points
        // straight up. The arc width is twice the angle subtended by three quarters of the half
        // board at row-0 distance. Example with center x 540 and l 1200: range ≈ 0.651. For m = 7,
        // center = 1 and x = 3 gives -0.651·0.5 - 1.2445 ≈ -1.570, the middle card upright. x = 0
        // gives ≈ -1.814 (left) and x = 6 gives ≈ -1.326 (right).
        int x = col(i, n);
        int m = colCount(i, n);
        float center = Math.max(1, (float) m / 7);
        float l = getLocalPlayerCardCenterLength(0);
        float range = 2 * (float) Math.atan2(0.75f * (float) getBoardCenterX(), l); // full arc range
        return (-range * (1 - (x + center) / (m + center)) - (3.14f - range) / 2);
    }
    private int getLocalPlayerCardX(int i, int n) {
        float l = getLocalPlayerCardCenterLength(row(i,n)); // card center length from pivot
        float a = getLocalPlayerCardAngle(i, n);
        // Polar to screen coordinates around the pivot, then shifted by half a card, because the
        // translations place a card's top-left corner and not its center.
        return (int) ((float) getLocalPlayerCenterX() + l * Math.cos(a)) - getMiniCardWidth() / 2;
    }
    private int getLocalPlayerCardY(int i, int n) {
        float l = getLocalPlayerCardCenterLength(row(i,n)); // card center length from pivot
        float a = getLocalPlayerCardAngle(i, n);
        // Same polar conversion for y. Negative angles give a sine below zero, which puts cards
        // above the pivot.
        return (int) ((float) getLocalPlayerCenterY() + l * Math.sin(a)) - getMiniCardHeight() / 2;
    }

    /**
     * Builds the views that exist for the whole life of the board: four hidden profiles, the hokm
     * icon, the card sounds, and the exit and history buttons. Card views and panels are made
     * later.
     */
    public BoardView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Cap card size based on screen height
        double maxCardHeight = getContext().getResources().getDisplayMetrics().heightPixels / 6.f;
        // Caps card height at a sixth of the screen height and rederives the width from the
        // 198:277 ratio. Example on a 1080×1800 screen: width 216 gives height 303, which is
        // capped to 300, so width becomes ceil(300/277·198) = 215.
        if (cardHeight > (int) Math.ceil(maxCardHeight)) {
            cardHeight = (int) Math.ceil(maxCardHeight);
            cardWidth = (int) Math.ceil((float) cardHeight / 277 * 198);
        }

        // Create profile views for each player
        for(int i = 0; i < profileViews.length; i++){
            // Starts with a placeholder avatar and an empty title; updateProfile fills in the real
            // player.
            profileViews[i] = new ProfileView(getContext(), R.drawable.avatar1, "");
            profileViews[i].setVisibility(View.GONE);
            // use lambda expression to set onClickListener
            profileViews[i].setOnClickListener(v -> {
                if (onProfileClickListener != null) {
                    onProfileClickListener.onClick(v);
                }
            });
            addView(profileViews[i]);
        }

        // Create hokm view
        hokmView = new ImageView(getContext());
        hokmView.setVisibility(View.GONE);
        addView(hokmView);

        // Card sounds
        this.soundManager = new SoundManager(getContext(), 1);
        this.soundManager.start();
        this.soundManager.load(R.raw.card1);
        this.soundManager.load(R.raw.card2);
        this.soundManager.load(R.raw.card3);
        this.soundManager.load(R.raw.card4);
        this.soundManager.load(R.raw.card5);

        // Create exit button
        int buttonSize = dpToPx(40);
        exitButton = new ImageView(getContext());
        exitButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.exit));
        exitButton.setLayoutParams(new FrameLayout.LayoutParams(buttonSize, buttonSize));
        // change button image tint
        exitButton.setColorFilter(Theme.get().getTextColor());
        // change button background
        GradientDrawable exitBgShape = new GradientDrawable();
        // The corner radius is half the 40dp button size, so the background is a circle.
        exitBgShape.setCornerRadius(dpToPx(20));
        exitBgShape.setColor(Theme.get().getBackgroundColor());
        exitButton.setBackground(exitBgShape);
        exitButton.setOnClickListener(v -> {
            if (onExitClickListener != null) {
                onExitClickListener.onClick(v);
            }
        });
        exitButton.setVisibility(View.GONE);
        addView(exitButton);

        // Create history button
        historyButton = new ImageView(getContext());
        historyButton.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.history));
        historyButton.setLayoutParams(new FrameLayout.LayoutParams(buttonSize, buttonSize));
        // change button image tint
        historyButton.setColorFilter(Theme.get().getTextColor());
        // change button background
        GradientDrawable historyBgShape = new GradientDrawable();
        historyBgShape.setCornerRadius(dpToPx(20));
        historyBgShape.setColor(Theme.get().getBackgroundColor());
        historyButton.setBackground(historyBgShape);
        // Uses a touch listener rather than a click listener so the last trick shows only while
        // the finger is down. Returning true consumes DOWN so that UP or CANCEL is also delivered
        // and the cards get hidden.
        historyButton.setOnTouchListener((v, ev) -> {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                showHistoryCards();
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                hideHistoryCards();
            }
            return true;
        });
        historyButton.setVisibility(View.GONE); // hide by default
        addView(historyButton);

        // Lets scaled, rotated and off-screen-origin cards draw past the board's own edges.
        this.setClipChildren(false);
    }

    public void setPlayerPresenterDelegate(PlayerPresenterDelegate playerPresenterDelegate) {
        this.playerPresenterDelegate = playerPresenterDelegate;
    }

    public void setupModel(Deck deck, PlayerDirection rulerDirection) {
        // The model is replaced on each call, so earlier hand, floor and won decks are dropped.
        model = new BoardModel(deck, rulerDirection);
        // Discard count is whatever the deck holds beyond 48 cards; for example a 52-card deck
        // gives 4, and a 48-card deck gives 0.
        model.discardLimit = deck.size() - 16 * 3;
    }

    /**
     * Sizes and positions come from getWidth and getHeight, so this must run after the board is
     * laid out or every profile lands at zero size. The down profile's origin is below the bottom
     * edge until activateProfile lifts it.
     */
    public void setupProfiles() {
        for(int i = 0; i < profileViews.length; i++){
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getProfileViewWidth(), getProfileViewHeight());
            profileViews[i].setLayoutParams(layoutParams);
            profileViews[i].setTranslationX(getProfileOriginX(PlayerDirection.values()[i]));
            profileViews[i].setTranslationY(getProfileOriginY(PlayerDirection.values()[i]));
            profileViews[i].setVisibility(View.VISIBLE);
            profileViews[i].invalidate();
        }
        // The hokm icon is a third of a profile's width; updateHokmViewPosition relies on this to
        // center it.
        FrameLayout.LayoutParams hokmLpa = new FrameLayout.LayoutParams(getProfileViewWidth() / 3, getProfileViewWidth() / 3);
        hokmView.setLayoutParams(hokmLpa);
        // apply theme
        hokmView.setColorFilter(Theme.get().getTextColor());

        hokmView.setVisibility(View.GONE);
    }

    /**
     * Needs setupModel first. Card views are created or reset here but only attached by
     * presentModel.
     */
    public void setupCards() {
        createCards(model.deck);
    }

    /**
     * Buttons get fresh GradientDrawables because the background color is fixed when each drawable
     * is built. Panels that do not exist yet pick up Theme.get() when they are created.
     */
    public void setTheme(Theme theme) {
        for (ProfileView profileView : profileViews) {
            profileView.setTheme(theme);
        }
        if (trumpSelectorView != null) {
            trumpSelectorView.setTheme(theme);
        }
        // change button image tint
        exitButton.setColorFilter(theme.getTextColor());
        // change button background
        GradientDrawable exitBgShape = new GradientDrawable();
        exitBgShape.setCornerRadius(dpToPx(20));
        exitBgShape.setColor(theme.getBackgroundColor());
        exitButton.setBackground(exitBgShape);
        // change button image tint
        historyButton.setColorFilter(theme.getTextColor());
        // change button background
        GradientDrawable historyBgShape = new GradientDrawable();
        historyBgShape.setCornerRadius(dpToPx(20));
        historyBgShape.setColor(theme.getBackgroundColor());
        historyButton.setBackground(historyBgShape);

        if (messageGridView != null) {
            messageGridView.updateTheme(theme);
        }

        if (bidPanel != null) {
            bidPanel.setTheme(theme);
        }

        if (discardPanel != null) {
            discardPanel.applyTheme(theme);
        }

    }

    /**
     * Reads the trump from playerPresenterDelegate, so setPlayerPresenterDelegate must have been
     * called before this.
     */
    public void setCardStyle(CardBackStyle style, CardFrontStyle frontStyle) {
        for (CardView cardView : cardViews.values()) {
            cardView.setCardStyle(style, frontStyle);
        }
        if (trumpSelectorView != null) {
            trumpSelectorView.setCardFrontStyle(frontStyle);
        }
        // update hokm view
        if (playerPresenterDelegate.getTrump() != null) {
            int trumpResId = playerPresenterDelegate.getTrump().resourceId(frontStyle);
            hokmView.setImageDrawable(AppCompatResources.getDrawable(getContext(), trumpResId));
            // apply theme
            hokmView.setColorFilter(Theme.get().getTextColor());
        }
    }

    /**
     * Rebuilds every position from the model without animation, for example when the board is
     * redrawn mid-game. Order matters: views are attached, the floor deck is stacked, hands and
     * won piles are placed, and played cards are raised above them. Profiles and hokm are then
     * pushed under everything, and the buttons and panels are restored from the model's flags.
     */
    public void presentModel() {
        // Present the cards
        for(CardView cardView : cardViews.values()){
            if(cardView.getParent() == null) {   // If already present, don't add
                addView(cardView);
            }
        }
        // shadowView is created in createCards, so setupCards must have run before this method.
        if (shadowView.getParent() == null) {
            addView(shadowView);
        }

        // Deck
        int i = 0;
        int x = getDeckOrigX();
        int y = getDeckOrigY();
        float interval = 0;
        // Each further card is nudged up-left by width/400 and sent to the back. The first card
        // stays in front and the stack gains a visible thickness. With 215 px cards the step is
        // about 0.54 px, so 40 cards spread about 21 px.
        for(Card card : model.floorDeck.cards) {
            CardView cardView = cardViews.get(card);
            cardView.setTranslationX(x - interval);
            cardView.setTranslationY(y - interval);
            cardView.setFacedUp(false, false);
            sendViewToBack(cardView);
            i++;
            interval+= (float) getMiniCardWidth() / 400;
        }

        // shadow view is behind all cards
        shadowView.setTranslationX(x - interval - (float) getMiniCardWidth() / 4);
        shadowView.setTranslationY(y - interval - (float) getMiniCardWidth() / 4);
        sendViewToBack(shadowView);

        // Hand deck
        for(i = 0; i < model.handDeck.size(); i++) {
            // List position equals PlayerDirection ordinal: 0 down, 1 right, 2 up, 3 left.
            arrangePlayerDeck(model.handDeck.get(i), PlayerDirection.values()[i], false);
        }

        // Collected cards
        for(i = 0; i < model.wonDeck.size(); i++) {
            arrangePlayerWonDeck(model.wonDeck.get(i), PlayerDirection.values()[i]);
        }

        // Floor cards
        for(i = 0; i < model.playedCards.size(); i++) {
            // Each played entry pairs the seat ordinal with the card; raising them in list order
            // keeps the latest play on top.
            Pair<Integer, Card> playerAndCard = model.playedCards.get(i);
            CardView cardView = cardViews.get(playerAndCard.second);
            int floorX = getFloorCardX(playerAndCard.first);
            int floorY = getFloorCardY(playerAndCard.first);
            float a = getFloorCardAngle(playerAndCard.first);
            cardView.setTranslationX(floorX);
            cardView.setTranslationY(floorY);
            cardView.setRotation(a);
            cardView.bringToFront();
        }

        // Send profiles to back
        for(i = 0; i < 4; i++){
            sendViewToBack(profileViews[i]);
        }
        // hokm view goes behind the profile views
        sendViewToBack(hokmView);

        // only show hokm if it has already been revealed. not own hokm
        if (model.hokm != null && model.rulerDirection != PlayerDirection.down) {
            CardFrontStyle frontStyle = CardFrontStyle.get();
            int trumpResId = model.hokm.resourceId(frontStyle);
            hokmView.setImageDrawable(AppCompatResources.getDrawable(getContext(), trumpResId));
            // Positioning reads the profile's measured size, so this depends on the profiles
            // already being laid out.
            updateHokmViewPosition(model.rulerDirection);
        } else {
            hokmView.setVisibility(View.GONE);
        }

        showExitButton();

        // only show message button if game is started
        boolean isGameStarted = model.hokm != null;
        // Any card in any won pile means at least one trick was taken, even if no hokm is stored.
        boolean hasCardPlayed = model.wonDeck.get(0).size() + model.wonDeck.get(1).size() + model.wonDeck.get(2).size() + model.wonDeck.get(3).size() > 0;
        if (isGameStarted || hasCardPlayed) {
            showMessageButton();
        }

        if (model.isHistoryButtonShown) {
            showHistoryButton();
        }

        // Recreates the bid panel and replays each stored bid; map keys are seat ordinals.
        if (model.isBidding) {
            showBidCards(null);
            for (int player : model.playersBids.keySet()) {
                int bid = model.playersBids.get(player);
                showBid(bid, PlayerDirection.values()[player], null);
            }
        } else {
            hideBidCards(null);
        }

        if (model.isDiscarding) {
            // The discard panel is only shown when the local player won the bid; other players
            // discard through discardDeck.
            if (model.bidWinnerDirection == PlayerDirection.down) {
                showDiscardPanel();
            }
        } else {
            hideDiscardPanel();
        }

        // highlight playable cards
        updateCardsHighlight(false);
    }

    /**
     * Reuses a card's existing view when the map already has it, otherwise creates and sizes a new
     * one. Either way the card starts fully transparent and face down, and stays invisible until
     * showDeck fades it in or revealCards shows it. The map key is the Card itself, so later
     * lookups must use the same card values.
     */
    private void createCards(Deck deck) {
        for(Card card : deck.cards) {
            if (cardViews.containsKey(card)) {
                // Unhide existing card views
                CardView cardView = cardViews.get(card);
                cardView.setVisibility(View.VISIBLE);
                cardView.setAlpha(0);
                cardView.setFacedUp(false, false);
            } else {
                CardView cardView = new CardView(getContext(), card, false);
                cardView.setLayoutParams(new LayoutParams(getMiniCardWidth(), getMiniCardHeight()));
                cardView.setTag(card);
                cardView.setAlpha(0);
                cardViews.put(card, cardView);
            }
        }
        
        // Create shadow view if it will be used (stays hidden by default)
        if (shadowView == null) {
            shadowView = new ImageView(getContext());
            shadowView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.card_shadow));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getMiniCardWidth() + getMiniCardWidth() / 2, getMiniCardHeight() + getMiniCardWidth() / 2);
            shadowView.setLayoutParams(layoutParams);
            shadowView.setAlpha(0);
        }
    }

    // Sending to back is useful to make sure the new cards are added below other, old, cards
    public static void sendViewToBack(View child){
        final ViewGroup parent = (ViewGroup)child.getParent();
        if (null != parent){
            parent.removeView(child);
            parent.addView(child, 0);
        }
    }

    /**
     * profileViews is indexed by the direction's ordinal.
     */
    public ProfileView getProfileView(BoardView.PlayerDirection direction) {
        return profileViews[direction.ordinal()];
    }

    /**
     * Spreads the teammate's (seat 2) sorted hand face up in a row below the top profile, then
     * adds a click-catching overlay whose tap runs hideTeammateCards with the same listener. The
     * first card goes to 2·x and each next one moves left by 2·x/size. With x = 432 and 12 cards
     * the step is 72, so the cards run from 864 down to 72.
     */
    public void showTeammateCards(Animator.AnimatorListener listener) {
        model.handDeck.get(2).sort(playerPresenterDelegate.getTrump());
        int x = getDeckOrigX();
        int y = getProfileOriginY(PlayerDirection.up) + (int)(getProfileViewHeight() * 1.2 + getProfileView(PlayerDirection.up).getTranslationY());
        int offset = x;
        List<Animator> animators = new ArrayList<>();
        for(Card card : model.handDeck.get(2).cards) {
            CardView cardView = cardViews.get(card);
            cardView.setFacedUp(true, true);
            sendViewToBack(cardView);
            animators.addAll(getAnimators(cardView, x + offset, y, 0, SMALL_CARD_SCALE));
            offset -= 2 * x / model.handDeck.get(2).size();
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();

        overlayPanel = new FrameLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(getWidth(), getHeight());
        overlayPanel.setLayoutParams(layoutParams);
        // Alpha 1 out of 255 keeps the layer practically invisible while it covers the whole
        // board.
        overlayPanel.setBackgroundColor(0x01000000); // almost transparent black
        overlayPanel.setOnClickListener(v -> hideTeammateCards(listener));
        addView(overlayPanel);
    }

    /**
     * Folds the teammate's cards face down back to the top seat's off-screen origin. The listener
     * fires when that animation ends, but the overlay is removed at once.
     */
    public void hideTeammateCards(Animator.AnimatorListener listener) {
        List<Animator> animators = new ArrayList<>();
        int x = getPlayerOrigX(PlayerDirection.up);
        int y = getPlayerOrigY(PlayerDirection.up);
        for(Card card : model.handDeck.get(2).cards) {
            CardView cardView = cardViews.get(card);
            cardView.setFacedUp(false, true);
            animators.addAll(getAnimators(cardView, x, y, 0, 1));
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(listener);
        animatorSet.start();

        removeView(overlayPanel);
        overlayPanel = null;
    }

    /**
     * Makes every card in the deck opaque instantly, as an alternative to showDeck's fade. It also
     * hides the shadow and turns the cards already on the floor face up.
     */
    public void revealCards() {
        for(Card card : model.deck.cards) {
            CardView cardView = cardViews.get(card);
            cardView.setAlpha(1);
        }
        for (int i = 0; i < 4; i++) {
            sendViewToBack(profileViews[i]);
        }
        // hokm view goes behind the profile views
        sendViewToBack(hokmView);
        shadowView.setVisibility(View.GONE);
        // face up played cards
        for (Pair<Integer, Card> playerAndCard : model.playedCards) {
            CardView cardView = cardViews.get(playerAndCard.second);
            cardView.setFacedUp(true, false);
        }
    }

    /**
     * Stacks the deck like presentModel, but the offset starts at -size·width/400, so the first
     * card sits furthest down-right and the last card reaches the deck origin. All cards and the
     * shadow fade in together over 500 ms. Example: 52 cards at 215 px start about 27.9 px right
     * and down of the origin, and the shadow ends about 53.8 px up-left of it.
     */
    public void showDeck(Deck deck, Animator.AnimatorListener listener) {
        int x = getDeckOrigX();
        int y = getDeckOrigY();
        float interval = -deck.size() * (float) getMiniCardWidth() / 400;
        List<Animator> animators = new ArrayList<>();
        for(Card card : deck.cards) {
            CardView cardView = cardViews.get(card);
            cardView.setTranslationX(x - interval);
            cardView.setTranslationY(y - interval);
            cardView.setFacedUp(false, false);
            // Gives every card the same mark that updateCardsHighlight gives to unplayable hand
            // cards, until highlighting is recalculated.
            cardView.setHighlighted(true);
            sendViewToBack(cardView);
            interval += (float) getMiniCardWidth() / 400;
            animators.add(ObjectAnimator.ofFloat(cardView, "alpha", 1));
        }
        shadowView.setTranslationX(x - interval - (float) getMiniCardWidth() / 4);
        shadowView.setTranslationY(y - interval - (float) getMiniCardWidth() / 4);
        animators.add(ObjectAnimator.ofFloat(shadowView, "alpha", 1));
        // shadow view is behind all cards
        sendViewToBack(shadowView);

        for (int i = 0; i < 4; i++) {
            // Send profiles to back
            sendViewToBack(profileViews[i]);
        }
        // hokm view goes behind the profile views
        sendViewToBack(hokmView);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(500);
        animatorSet.addListener(listener);
        animatorSet.start();

    }


    /**
     * Acts only on a profile whose animation is still running. The down profile is also slid back
     * to its origin below the screen edge.
     */
    public void deactivateProfile(BoardView.PlayerDirection direction) {
        int player = direction.ordinal();
        ProfileView profileView = profileViews[player];
        if (profileView.isAnimating()) {
            if (player == 0) {
                // Move down player's profile to original place
                profileViews[0].animate().translationY(getProfileOriginY(PlayerDirection.down));
            }
            profileViews[player].stopAnimation();
        }
    }

    /**
     * The down profile is first halved in scale and raised half a card height above its hidden
     * origin, so it peeks up above the bottom edge while its timer runs.
     */
    public void activateProfile(PlayerDirection direction, int milliseconds) {
        if (direction == PlayerDirection.down) {
            // Shrink down player's profile and move it higher
            profileViews[0].setScaleX(0.5f);
            profileViews[0].setScaleY(0.5f);
            profileViews[0].bringToFront();
            profileViews[0].animate().translationY(getProfileOriginY(PlayerDirection.down) - (float) getMiniCardHeight() / 2);
        }

        int player = direction.ordinal();
        profileViews[player].startAnimation(milliseconds);
    }

    public void showEmoji(PlayerDirection direction, int emojiResId) {
        // The local player's profile sits mostly off-screen, so emojis are only shown for the
        // other three seats.
        if (direction == PlayerDirection.down) return; // no emoji for the local player

        int player = direction.ordinal();
        profileViews[player].showProfileImageOverlay(emojiResId);
    }

    /**
     * Puts the exit and history buttons 40dp above the top of the local hand, and moves the
     * message grid by the same amount relative to the screen height. Slot 2 of 5 is the middle
     * card of a single row. Slot 2 of 10 in double-row mode lies on the outer row, 4.5 card
     * heights from the pivot, so the buttons rise with it. The 0.2 card-height term accounts for
     * the 1.2 scale.
     */
    public void updateButtonsPosition() {

        // guard
        if (model == null) {
            return;
        }

        // Place the buttons above the local player's cards
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int playerDownY = (int) (getLocalPlayerCardY(2, 5) - (float) getMiniCardHeight() * (LARGE_CARD_SCALE - 1));
        // check if local player has two rows of cards
        if (doubleRow() && model.handDeck.size() > 0 && model.handDeck.get(0).size() >= 7) {
            // move buttons higher
            playerDownY = (int) (getLocalPlayerCardY(2, 10) - (float) getMiniCardHeight() * (LARGE_CARD_SCALE - 1));
        }
        float buttonSize = dpToPx(40);

        if (messageGridView != null) {
            messageGridView.setTranslationY(playerDownY - screenHeight - buttonSize);
        }

        // Update exit button position
        exitButton.setTranslationX(dpToPx(20));
        exitButton.setTranslationY(playerDownY - buttonSize);

        // Update history button position
        historyButton.setTranslationX(screenWidth - buttonSize - dpToPx(20));
        historyButton.setTranslationY(playerDownY - buttonSize);

    }

    public void showExitButton() {
        // Repositions only when the button goes from hidden to shown; later layout changes are
        // handled by arrangeLocalPlayerDeck calling updateButtonsPosition.
        if (exitButton.getVisibility() == View.GONE) {
            updateButtonsPosition();
        }
        exitButton.setVisibility(View.VISIBLE);
    }

    public void hideExitButton() {
        exitButton.setVisibility(View.GONE);
    }

    public void showHistoryButton() {

        if (historyButton.getVisibility() == GONE) {
            updateButtonsPosition();
        }
        historyButton.setVisibility(View.VISIBLE);
    }

    public void hideHistoryButton() {
        historyButton.setVisibility(View.GONE);
    }

    /**
     * Creates the message grid only once; further calls just refresh its listener.
     */
    public void showMessageButton() {
        if (messageGridView == null) {
            messageGridView = new MessageGridView(getContext());
            addView(messageGridView);
            updateButtonsPosition();
        }
        messageGridView.onMessageListener = onMessageListener;
    }

    /**
     * Clears the grid's listener and drops the grid, so the next showMessageButton builds a new
     * one.
     */
    public void hideButtons() {
        if (messageGridView != null) {
            messageGridView.onMessageListener = null;
            removeView(messageGridView);
            messageGridView = null;
        }
        hideExitButton();
        hideHistoryButton();
    }

    /**
     * Shows face-up copies of the last round's first four cards at the floor slots, on a
     * translucent full-board panel. The copies are new CardViews, so the real card views are not
     * moved. Rounds with fewer than four cards are ignored.
     */
    public void showHistoryCards() {
        GameRound lastRound = playerPresenterDelegate.getLastRound();
        // guard
        if (lastRound == null || lastRound.getDeck() == null || lastRound.getDeck().size() < 4) {
            return;
        }

        int localPlayerIndex = playerPresenterDelegate.getLocalPlayerIndex();
        // create history panel
        historyPanel = new FrameLayout(getContext());
        historyPanel.setLayoutParams(new FrameLayout.LayoutParams(getWidth(), getHeight()));
        historyPanel.setBackgroundColor(0x55000000); // translucent black
        addView(historyPanel);

        // add history cards
        for (int i = 0; i < 4; i++) {

            // Turns an absolute seat into a board position relative to the local player; the +4
            // keeps the value non-negative before the modulo. Example: first player 2 and local 1
            // give position 1 (right) for i = 0, and (2+3-1+4)%4 = 0 (down) for i = 3.
            int playerIndex = (lastRound.getFirstPlayerIndex() + i - localPlayerIndex + 4) % 4;
            Card card = lastRound.getDeck().cards.get(i);
            CardView cardView = new CardView(getContext(), card, true);
            cardView.setLayoutParams(new LayoutParams(getMiniCardWidth(), getMiniCardHeight()));
            int floorX = getFloorCardX(playerIndex);
            int floorY = getFloorCardY(playerIndex);
            cardView.setTranslationX(floorX);
            cardView.setTranslationY(floorY);
            cardView.setScaleX(SMALL_CARD_SCALE);
            cardView.setScaleY(SMALL_CARD_SCALE);
            historyPanel.addView(cardView);

        }

    }

    /**
     * Removing the panel also discards the copied card views inside it.
     */
    public void hideHistoryCards() {

        // guard
        if (historyPanel == null) {
            return;
        }

        removeView(historyPanel);
        historyPanel = null;

    }

    /**
     * Moves the given cards into the winning seat's won pile, clears every played-card entry, and
     * sends the cards flying to that seat's off-screen origin. The showDiscardPanel button also
     * uses it to sweep discards into the local pile. Profiles and hokm are pushed back below the
     * moving cards.
     */
    public void clearBoard(Deck deck, PlayerDirection direction, Animator.AnimatorListener listener) {
        Trump trump = playerPresenterDelegate.getTrump();
        if (trump == null) {
            trump = new Trump(Trump.Type.Saras);
        }
        for (Card card: deck.cards) {

            model.wonDeck.get(direction.ordinal()).cards.add(card);
            // Cards that are not in the floor deck are simply not found there; played cards are
            // tracked in playedCards instead.
            model.floorDeck.cards.remove(card);

        }
        model.playedCards.clear();

        // animate to clear floor cards
        int x = getPlayerWonOrigX(direction);
        int y = getPlayerWonOrigY(direction);
        List<Animator> animators = new ArrayList<>();

        for (Card card: deck.cards) {

            CardView cardView = cardViews.get(card);
            sendViewToBack(cardView);
            animators.addAll(getAnimators(cardView, x, y, 0, 1));

        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(listener);
        animatorSet.start();

        for (int i = 0; i < 4; i++) {
            // Send profiles to back
            sendViewToBack(profileViews[i]);
        }
        // hokm view goes behind the profile views
        sendViewToBack(hokmView);

    }

    /**
     * Shows the trump picker just above the local hand. While the selector field is still set,
     * including during its fade-out after a pick, a second call does nothing.
     */
    public void showTrumpSelector() {

        // guard
        if (trumpSelectorView != null) {
            // already shown
            return;
        }

        trumpSelectorView = new TrumpSelectorView(getContext());
        isHidingTrump = false;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        int trumpTop = (int) (getLocalPlayerCardY(0, 1) - (float)(getMiniCardHeight()) * (LARGE_CARD_SCALE - 1));
        // The final gravity is bottom and horizontally centered. The bottom margin of height minus
        // trumpTop puts the picker's bottom edge at the top of a scaled middle hand card.
        layoutParams.setMargins(0, 0, 0, getHeight() - trumpTop);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        trumpSelectorView.setLayoutParams(layoutParams);
        trumpSelectorView.setOnTrumpSelectorListener(new TrumpSelectorView.OnTrumpSelectorListener() {
            @Override
            public void trumpSelect(Trump trump) {
                // Flies a copy of the chosen icon from the button's on-screen spot to the top
                // center. The delegate hears onTrump only after that 500 ms flight ends, and the
                // copy is then removed.
                isHidingTrump = true;
                // animate the selected trump icon to the top center
                ImageView selectedView = trumpSelectorView.getButton(trump);
                // Position is the sum of the button's and its ancestors' offsets up to the root
                // view.
                int left = getRelativeLeft(selectedView);
                int top = getRelativeTop(selectedView);
                int width = selectedView.getWidth();
                int height = selectedView.getHeight();
                ImageView view = new ImageView(getContext());
                int trumpResId = trump.resourceId(CardFrontStyle.get());
                view.setImageDrawable(AppCompatResources.getDrawable(getContext(), trumpResId));
                view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                view.setBackground(null);
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setAdjustViewBounds(true);
                addView(view);
                view.setTranslationX(left);
                view.setTranslationY(top);
                // set image view tint
                int iconTint = Theme.get().getTextColor();
                view.setColorFilter(iconTint);

                float targetX = getBoardCenterX() - width / 2f;
                int targetY = dpToPx(10);
                // Scales the copy so it ends 40dp tall; for example a 120 px button on a density-3
                // screen ends at scale 1.
                float targetScale = (float)dpToPx(40) / (float)height;
                view.animate()
                        .translationX(targetX)
                        .translationY(targetY)
                        .scaleX(targetScale)
                        .scaleY(targetScale)
                        .setDuration(500)
                        .setInterpolator(new AccelerateInterpolator(2))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                playerPresenterDelegate.onTrump(trump);
                                removeView(view);
                            }
                        });

                // The picker fades while the copy flies, so the icon appears to leave the picker.
                hideTrumpSelector();
            }
        });
        addView(trumpSelectorView);

    }

    public void hideTrumpSelector() {

        // guard
        if (trumpSelectorView == null) {
            return;
        }

        // trumpSelectorView is only nulled when the fade ends, which keeps showTrumpSelector's
        // guard in effect until then.
        trumpSelectorView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(trumpSelectorView);
                trumpSelectorView = null;
            }
        });

    }

    /**
     * Ends the local bidding turn with the delegate's default bid, after hiding the bid controls
     * and re-fanning the hand. It needs bidPanel to exist.
     */
    public void cancelAndBid() {
        disableBidding();
        int defaultBid = playerPresenterDelegate.getDefaultBid();
        playerPresenterDelegate.onBid(defaultBid);
    }

    /**
     * Finishes the local discard automatically. A card still being dragged is kept as a discard if
     * there is room. The rest is filled first from the delegate's default discard, skipping
     * duplicates, and then from the least valued cards ranked under a Saras trump. Once
     * discardLimit is reached the button is disabled, the discards are laid out in the panel, and
     * after that animation the panel is removed and onDiscard is sent. Example: limit 4 with one
     * discard plus the dragged card makes 2, and a default list of three with one duplicate adds 2
     * more.
     */
    public void cancelDragAndDiscard() {
        if (!this.isDragEnabled) {
            return;
        }

        CardView wantedDrag = draggingCard;
        // disableDrag puts the dragged card back into the hand, which is why it is removed again
        // below.
        disableDrag();
        if (wantedDrag != null) {
            wantedDrag.bringToFront();
        }

        // discard less than limit
        if (model.discardedCards.size() < model.discardLimit && wantedDrag != null) {
            // move player's selected card to discard
            Card card = wantedDrag.card;
            model.handDeck.get(0).cards.remove(card);
            model.discardedCards.add(card);
        }
        // get default discard
        Deck preselectDiscard = playerPresenterDelegate.getDefaultDiscard(model.discardLimit);
        for (Card card: preselectDiscard.cards) {
            if (!model.discardedCards.contains(card) && model.discardedCards.size() < model.discardLimit) {
                model.discardedCards.add(card);
                model.handDeck.get(0).cards.remove(card);
            }
        }
        // if not enough, discard remaining least valuable cards
        while (model.discardedCards.size() < model.discardLimit) {
            // Rebuilt on each pass so that the card just discarded is no longer a candidate.
            Deck handDeck = new Deck(model.handDeck.get(0).cards);
            Card discardCard = handDeck.getLeastValuedCard(new Trump(Trump.Type.Saras), null);
            model.discardedCards.add(discardCard);
            model.handDeck.get(0).cards.remove(discardCard);
        }
        // disable discard button
        discardPanel.button.setEnabled(false);
        Deck discardDeck = new Deck(model.discardedCards);
        // make animation to show discarded cards
        arrangeDiscardedDeck(true, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hideDiscardPanel();
                // inform presenter
                System.out.println("Discarded cards: " + model.discardedCards);
                playerPresenterDelegate.onDiscard(discardDeck);
            }
        });
    }

    /**
     * Plays the local turn without waiting for a drop. A dragged card is kept only if it is valid;
     * otherwise the delegate's default card is used. The card leaves the hand, is recorded as seat
     * 0's play, moves to the down floor slot in 200 ms, and the delegate hears onPlay when the
     * move ends.
     */
    public void cancelDragAndPlay() {
        if (!this.isDragEnabled) {
            return;
        }

        CardView wantedDrag = draggingCard != null && playerPresenterDelegate.isValidPlay(draggingCard.card) ? draggingCard : null;
        disableDrag();

        // if user has not selected a card yet, we will pick a valid card and play it automatically
        if (wantedDrag == null) {
            Card defaultCard = playerPresenterDelegate.getDefaultPlay();
            wantedDrag = cardViews.get(defaultCard);
        }

        Card card = wantedDrag.card;
        model.handDeck.get(0).cards.remove(card);
        wantedDrag.setHighlighted(false);
        wantedDrag.bringToFront();
        model.playedCards.add(new Pair<Integer, Card>(0, wantedDrag.card));

        animate(wantedDrag, getFloorCardX(0), getFloorCardY(0), 0, 1, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playerPresenterDelegate.onPlay(card);
            }
        });


    }

    /**
     * Ordinals index profileViews, handDeck and wonDeck. The seats run counterclockwise on screen,
     * starting at the bottom.
     */
    public enum PlayerDirection {
        down,
        right,
        up,
        left
    }

    /**
     * The index advances before playing, so the first sound is card2 and the sequence then wraps
     * through card5 and back to card1.
     */
    private void playCardFlipSound() {
        if (soundManager != null) {
            soundIndex = (soundIndex + 1) % 5;

            if (soundIndex == 0) {
                soundManager.play(R.raw.card1);
            } else if (soundIndex == 1) {
                soundManager.play(R.raw.card2);
            } else if (soundIndex == 2) {
                soundManager.play(R.raw.card3);
            } else if (soundIndex == 3) {
                soundManager.play(R.raw.card4);
            } else if (soundIndex == 4) {
                soundManager.play(R.raw.card5);
            }
        }
    }

    /**
     * Moves a card from a seat's hand to the floor, recording it in playedCards first. Only a
     * face-down card (another seat's) plays the flip sound, and it is turned face up as it travels
     * in 200 ms. For the local seat the remaining hand is re-fanned at the same time to close the
     * gap.
     */
    public void play(Card card, PlayerDirection direction, Animator.AnimatorListener listener) {
        model.handDeck.get(direction.ordinal()).cards.remove(card);
        model.playedCards.add(new Pair<Integer, Card>(direction.ordinal(), card));

        int player = direction.ordinal();
        CardView cardView = cardViews.get(card);
        if (!cardView.isFacedUp()) {
            // play card sound
            playCardFlipSound();
        }
        cardView.setFacedUp(true, true);
        int x = getFloorCardX(player);
        int y = getFloorCardY(player);
        float a = getFloorCardAngle(player);
        if (direction == PlayerDirection.down) {
            // also rearrange the remaining hand
            animate(cardView, x, y, a, 1, listener);
            arrangeLocalPlayerDeck(true);
        } else {
            animate(cardView, x, y, a, 1, listener);
        }
    }

    /**
     * The shadow's new alpha is the share of the floor deck left after this deal, computed before
     * the cards are removed. For example, dealing 4 from 52 gives 48/52 ≈ 0.92. The cards then
     * move from the floor deck to the seat's hand and travel with a 75 ms stagger; seats other
     * than down end off-screen.
     */
    public void dealCards(Deck deck, PlayerDirection player, Animator.AnimatorListener listener) {
        // change shadow
        shadowView.animate().alpha(((float) model.floorDeck.size() - deck.size()) / model.floorDeck.size()).setDuration(CARD_DEAL_DURATION);

        // Remove cards from floor deck
        for(Card card : deck.cards) {
            model.floorDeck.cards.remove(card);
            model.handDeck.get(player.ordinal()).add(card);
        }

        updateCardsHighlight(false);

        // Animate to the new position
        if (player == PlayerDirection.down) {
            dealLocalCards(deck, listener);
        } else {

            AnimatorSet animatorSet = new AnimatorSet();
            float x = getPlayerOrigX(player);
            float y = getPlayerOrigY(player);
            List<Animator> animators = new ArrayList<>();
            long delay = 0;
            for (Card card : deck.cards) {
                CardView cardView = cardViews.get(card);
                animators.addAll(getAnimators(cardView, x, y, 0, 1, CARD_DEAL_DURATION, delay));
                delay += CARD_DEAL_DURATION / 4;
            }

            animatorSet.playTogether(animators);
            animatorSet.addListener(listener);
            animatorSet.start();
        }

    }

    /**
     * The hand already includes the dealt cards. Cards held before keep the first slots of the
     * enlarged fan in sorted order, and the new cards fill the later slots in deal order, each
     * flipping and rising when its delay starts. A final re-fan after the last delay plus 225 ms
     * puts everything into true sorted order. Example: 4 held plus 4 dealt gives delays 0, 75, 150
     * and 225, and the sort at 450 ms.
     */
    private void dealLocalCards(Deck dealtDeck, Animator.AnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        Trump trump = playerPresenterDelegate.getTrump();
        if (trump == null)
            trump = new Trump(Trump.Type.Saras);
        Deck tempDeck = model.handDeck.get(0).sorted(trump).reversed();
        int i = 0;
        List<Animator> animators = new ArrayList<>();
        for (Card card : tempDeck.cards) {
            if (dealtDeck.cards.contains(card)) {
                continue;
            }
            animators.addAll(getAnimators(cardViews.get(card),
                    getLocalPlayerCardX(i, tempDeck.size()),
                    getLocalPlayerCardY(i, tempDeck.size()),
                    getLocalPlayerCardAngle(i, tempDeck.size()) * 180f / 3.14f + 90,
                    LARGE_CARD_SCALE,
                    CARD_DEAL_DURATION, 0));
            i++;
        }

        long delay = 0;
        for (Card card : dealtDeck.cards) {
            CardView cardView = cardViews.get(card);
            animators.addAll(getAnimators(cardView,
                    getLocalPlayerCardX(i, tempDeck.size()),
                    getLocalPlayerCardY(i, tempDeck.size()),
                    getLocalPlayerCardAngle(i, tempDeck.size()) * 180f / 3.14f + 90,
                    LARGE_CARD_SCALE,
                    CARD_DEAL_DURATION, delay));
            // flip and bring to front when its animation starts
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                cardView.bringToFront();
                cardView.setFacedUp(true, true);
            }, delay);
            delay = delay + CARD_DEAL_DURATION / 4;
            i++;
        }

        animatorSet.playTogether(animators);
        animatorSet.addListener(listener);
        animatorSet.start();
        updateButtonsPosition();
        // arrange local player deck after everything got into place
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            arrangeLocalPlayerDeck(true);
        }, delay + (long)(CARD_DEAL_DURATION * 0.75));
    }

    /**
     * Stores the hokm in the model in either case; only a ruler other than the local player shows
     * the icon.
     */
    public void updateHokmView (PlayerDirection player, Trump hokm) {
        model.hokm = hokm;

        if (player == PlayerDirection.down) {
            hokmView.setVisibility(View.GONE);
        } else {
            int trumpResId = hokm.resourceId(CardFrontStyle.get());
            hokmView.setImageDrawable(AppCompatResources.getDrawable(getContext(), trumpResId));
            hokmView.setVisibility(View.VISIBLE);
            updateHokmViewPosition(player);
        }
    }

    private void updateHokmViewPosition(PlayerDirection player) {

        if (player == PlayerDirection.down) return;
        // locate hokm just below the corresponding profile view
        ProfileView profileView = profileViews[player.ordinal()];
        int profileWidth = profileView.getWidth();
        int profileHeight = profileView.getHeight();
        // The icon is a third of the profile width, so subtracting width/6 centers it under the
        // profile; it sits one twelfth of a width below the profile. Sizes read as 0 before
        // layout.
        hokmView.setTranslationX(profileView.getTranslationX() + profileWidth / 2f - profileWidth / 6f);
        hokmView.setTranslationY(profileView.getTranslationY() + profileHeight + profileWidth / 12f);

    }

    /**
     * The local seat gets a plain circle with no name and a border one eighth of the profile
     * width. Other seats get their avatar and name, with text alpha 0.5 when the player is online
     * and has a non-empty name, and 1 otherwise. The user id is kept as the view's tag for the
     * profile click handler.
     */
    public void updateProfile (PlayerDirection player, int avatarResId, String name, boolean isOnline, long userId) {
        ProfileView profileView = profileViews[player.ordinal()];
        if (player == PlayerDirection.down) {
            profileView.setProfileImageResource(R.drawable.whitecircle);
            profileView.setTitle("");
            profileView.setBorderWidth(getProfileViewWidth() / 8f);
        } else {
            profileView.setProfileImageResource(avatarResId);
            profileView.setTitle(name);
            profileView.updateTextAlpha(isOnline && name != null && name.length() > 0 ? 0.5f : 1);
        }
        profileView.setTag(userId); // save user id for later use

    }

    public void updateProfile (PlayerDirection player, int avatarResId, String name, boolean isOnline, long userId, Theme theme) {
        updateProfile(player, avatarResId, name, isOnline, userId);
        profileViews[player.ordinal()].setTheme(theme);
    }

    /**
     * Builds the bid panel once and marks the model as bidding. No animation runs, so the listener
     * is called straight away with a null animator.
     */
    public void showBidCards(Animator.AnimatorListener listener) {
        model.isBidding = true;

        if (bidPanel == null) {
            bidPanel = (BidPanel) inflate(getContext(), R.layout.bid_panel, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bidPanel.setLayoutParams(layoutParams);
            addView(bidPanel);
            bidPanel.setTheme(Theme.get());
        }


        if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }

    /**
     * Clears the bidding flag and removes the panel; the listener is again called at once with a
     * null animator.
     */
    public void hideBidCards(Animator.AnimatorListener listener) {
        model.isBidding = false;

        // remove bid panel
        if (bidPanel != null) {
            removeView(bidPanel);
            bidPanel = null;
        }

        // call listener
        if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }

    /**
     * Requires the bid panel to exist, for example from showBidCards or enableBidding.
     */
    public void showBid(int bid, PlayerDirection player, Animator.AnimatorListener listener) {
        // all handling is done in BidPanel.showBid
        bidPanel.showBid(bid, player);
        if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }

    public void hideDiscardPanel() {
        removeView(discardPanel);
        discardPanel = null;
    }

    /**
     * Opens a panel three cards wide and one card tall, centered on the board center by its
     * margins, and turns on dragging. Its button only acts when exactly discardLimit cards are
     * chosen. It then ends dragging, removes the panel, sweeps the discards into the local won
     * pile through clearBoard, and sends onDiscard after that sweep.
     */
    public void showDiscardPanel() {
        discardPanel = (DiscardPanel) inflate(getContext(), R.layout.discard_panel, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getDiscardPanelWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) (getBoardCenterX() - (float) getDiscardPanelWidth() / 2);
        layoutParams.topMargin = (int) (getBoardCenterY() - (float) getDiscardPanelHeight() / 2);
        discardPanel.setLayoutParams(layoutParams);
        addView(discardPanel);
        discardPanel.button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.discardedCards.size() != model.discardLimit) {
                    return; // Should never get here as discard button should be disabled then. Unless called from code.
                }

                disableDrag();

                // Hide discard panel
                hideDiscardPanel();

                // Clear board
                Deck deck = new Deck(model.discardedCards);
                clearBoard(deck, PlayerDirection.down, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        playerPresenterDelegate.onDiscard(deck);
                    }
                });

            }
        });

        discardPanel.applyTheme(Theme.get());

        enableDrag();
    }

    /**
     * Another seat's discard: the cards leave that hand, join the floor deck, and fly face down to
     * that seat's floor slot with a 75 ms stagger.
     */
    public void discardDeck(Deck deck, PlayerDirection player, Animator.AnimatorListener listener) {
        model.handDeck.get(player.ordinal()).cards.removeAll(deck.cards);
        model.floorDeck.cards.addAll(deck.cards);

        int p = player.ordinal();

        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        float x = getFloorCardX(p);
        float y = getFloorCardY(p);
        long delay = 0;

        for (Card card : deck.cards) {

            CardView cardView = cardViews.get(card);
            cardView.setFacedUp(false, true);
            cardView.bringToFront();
            animators.addAll(getAnimators(cardView, x, y, 0, 1, CARD_DEAL_DURATION, delay));
            delay += CARD_DEAL_DURATION / 4;

        }

        animatorSet.playTogether(animators);
        animatorSet.addListener(listener);
        animatorSet.start();

    }

    /**
     * Starts local bidding with bidValue as the opening value and maxBid as the ceiling. Plus adds
     * 5 while below maxBid and clamps the result to [bidValue, maxBid]. Minus subtracts 5, but at
     * or below the opening value it sets 95 instead. Example: opening 100 and max 165 gives 100 →
     * 105, and plus does nothing at 165. Reassigning the click listeners on each call keeps
     * earlier handlers from stacking.
     */
    public void enableBidding(int bidValue, int maxBid) {

        this.bidValue = bidValue;

        if (bidPanel == null) {
            showBidCards(null);
        }

        // init
        bidPanel.showBid(this.bidValue, PlayerDirection.down);
        bidPanel.showControls();

        bidPanel.decreaseButton.setOnClickListener(view -> {
            // Inside the lambdas, bare bidValue is the captured opening parameter and
            // this.bidValue is the value being edited.
            if (this.bidValue <= bidValue) {this.bidValue = 95;} else {
                this.bidValue -= 5;
            }
            bidPanel.showBid(this.bidValue, PlayerDirection.down);
        });

        bidPanel.increaseButton.setOnClickListener(view -> {
            if (this.bidValue < maxBid) {
                this.bidValue += 5;
                this.bidValue = Math.max(bidValue, Math.min(this.bidValue, maxBid));

                bidPanel.showBid(this.bidValue, PlayerDirection.down);
            }
        });

        bidPanel.bidButton.setOnClickListener(view -> {

            disableBidding();
            playerPresenterDelegate.onBid(this.bidValue);

        });

        // after bidButton is loaded and placed globally, decide if we should shift down cards
        int player0CardsTop = (int) (getLocalPlayerCardY(2, 10) - (float)(getMiniCardHeight()) * (LARGE_CARD_SCALE - 1));
        bidPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (bidPanel == null) {
                    return;
                }
                bidPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (bidPanel.bidButton.getBottom() > player0CardsTop) {

                    // shift down by bidButton.getBottom() - player0CardsTop
                    float shiftDown = bidPanel.bidButton.getBottom() - player0CardsTop;
                    for (Card card : model.handDeck.get(0).cards) {
                        CardView cardView = cardViews.get(card);
                        cardView.setTranslationY(cardView.getTranslationY() + shiftDown);
                    }

                }
            }
        });

    }

    /**
     * Requires bidPanel; the re-fan undoes any shift made while the bid controls were shown.
     */
    public void disableBidding() {
        bidPanel.hideControls();
        arrangeLocalPlayerDeck(true);
    }

    // activates play/discard state
    public void enableDrag() {
        // Enters play or discard state: playable cards are unmarked, the hand is re-fanned with
        // gaps, and each card now in hand gets drag callbacks. Cards added to the hand later get
        // no callbacks until enableDrag is called again.
        isDragEnabled = true;
        updateCardsHighlight(true);
        arrangeLocalPlayerDeck(true);
        for(Card card : model.handDeck.get(0).cards) {
            CardView cardView = cardViews.get(card);
            cardView.startDrag(new CardView.CardViewDragListener() {
                @Override
                public void startedDragging(CardView cardView) {

                    if (draggingCard != null) {
                        System.out.println("The last drag is not finished yet!");
                        return;
                    }

                    draggingCard = cardView;

                    Card card = cardView.card;
                    // Take the dragging card out of the hand and the discarded cards, and rearrange the rest
                    model.handDeck.get(0).cards.remove(card);
                    model.discardedCards.remove(card);
                    arrangeLocalPlayerDeck(true);
                    cardView.bringToFront();

                }

                @Override
                public void completedDragging(CardView cardView) {
                    completedDragForCard(cardView);
                }

            });

        }

    }

    /**
     * Leaves drag state and returns any card still in mid-drag to the hand before the re-fan, so
     * no card is lost. Drag is stopped on every card view, not only on those in the hand.
     */
    public void disableDrag() {
        isDragEnabled = false;
        updateCardsHighlight(false);

        if (draggingCard != null) {
            if (!model.handDeck.get(0).cards.contains(draggingCard.card)) {
                model.handDeck.get(0).cards.add(draggingCard.card);
            }  else {
                System.out.println("Duplicate card was about to be added to the hand");
            }
            draggingCard = null;
        }
        arrangeLocalPlayerDeck(true);

        for(CardView cardView : cardViews.values()) {
            cardView.stopDrag();
        }

    }

    public boolean isPlayMode() {
        return discardPanel == null;
    }

    public boolean isDiscardMode() {
        return discardPanel != null;
    }

    public boolean canDiscardMoreCards() {
        return isDiscardMode() && model.discardedCards.size() < model.discardLimit;
    }

    /**
     * Handles a drop. draggingCard is cleared first so that a new drag can start whatever the
     * outcome. A drop is rejected when the card lies less than one card height above the top of
     * the middle hand card, when the delegate rejects it, or when the discard row is full. A
     * rejected card returns to the hand and leaves the discards. An accepted drop either plays the
     * card to the down floor slot, with onPlay after the move, or adds it to the discards, where
     * the button is enabled at exactly discardLimit.
     */
    public void completedDragForCard(CardView cardView) {

        draggingCard = null;
        Card card = cardView.card;
        System.out.println("Completed drag for " + card);

        if (!isDragEnabled) {
            return;
        }

        float y = cardView.getTranslationY();
        if (y > getLocalPlayerCardY(0, 1) - getMiniCardHeight() || !playerPresenterDelegate.isValidPlay(card)
                || (isDiscardMode() && !canDiscardMoreCards())) {

            // Put back card where it was
            if (!model.handDeck.get(0).cards.contains(card)) {
                model.handDeck.get(0).cards.add(card);
            } else {
                System.out.println("Duplicate card was about to be added to the hand");
            }
            arrangeLocalPlayerDeck(true);

            if (isDiscardMode()) {
                model.discardedCards.remove(card);
                discardPanel.button.setEnabled(model.discardedCards.size() == model.discardLimit);
                arrangeDiscardedDeck(true, null);
            }

        } else {

            // Card is accepted (valid play)
            cardView.bringToFront();
            // An open message grid is raised again so the dropped card does not cover it.
            if (messageGridView != null && messageGridView.isExpanded) {
                messageGridView.bringToFront();
            }

            if (isPlayMode()) {
                // Play
                model.playedCards.add(new Pair<>(0, card));
                int floorX = getFloorCardX(0);
                int floorY = getFloorCardY(0);
                // draggingCard is already null here, so disableDrag does not put the played card
                // back into the hand.
                disableDrag();
                cardView.clearAnimation();
                animate(cardView, floorX, floorY, 0, 1, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        playerPresenterDelegate.onPlay(card);
                    }
                });
            } else if (isDiscardMode()) {
                model.discardedCards.add(card);
                discardPanel.button.setEnabled(model.discardedCards.size() == model.discardLimit);

                // Rearrange discard cards to provide feedback for user's selection
                arrangeDiscardedDeck(true, null);
            }

        }

    }

    /**
     * A card is marked only when it is in the local hand and either enabled is false or the
     * delegate rejects it. Outside drag state the whole local hand is therefore dimmed, and cards
     * in other places are never marked.
     */
    public void updateCardsHighlight(boolean enabled) {
        for (Card card: cardViews.keySet()) {
            CardView cardView = cardViews.get(card);
            // cards in the local hand are dimmed unless they can be played
            boolean canPlay = model.handDeck.size() == 0
                    || !model.handDeck.get(0).cards.contains(card)
                    || (enabled && playerPresenterDelegate.isValidPlay(card));
            cardView.setHighlighted(!canPlay);
        }
    }

    /**
     * Cards of the other seats are not fanned; they all sit at that seat's off-screen origin.
     */
    private void arrangePlayerDeck(Deck deck, PlayerDirection player, boolean animated) {

        if (player == PlayerDirection.down) {
            arrangeLocalPlayerDeck(deck, animated);
        } else {
            int x = getPlayerOrigX(player);
            int y = getPlayerOrigY(player);
            for (Card card : deck.cards) {
                CardView cardView = cardViews.get(card);
                cardView.setTranslationX(x);
                cardView.setTranslationY(y);
            }
        }
    }

    /**
     * Won piles share the seat's off-screen origin, so collected cards are out of sight.
     */
    private void arrangePlayerWonDeck(Deck deck, PlayerDirection player) {
        int x = getPlayerWonOrigX(player);
        int y = getPlayerWonOrigY(player);
        for (Card card : deck.cards) {
            CardView cardView = cardViews.get(card);
            cardView.setTranslationX(x);
            cardView.setTranslationY(y);
        }
    }

    /**
     * Re-fans hand deck 0, then shows the exit button and moves the buttons so they track the
     * hand's current height.
     */
    public void arrangeLocalPlayerDeck(boolean animated) {
        arrangeLocalPlayerDeck(model.handDeck.get(0), animated);
        showExitButton();
        updateButtonsPosition();
    }

    /**
     * Spreads the discards from the panel's left edge to its right edge minus one card: x = left +
     * i/(limit-1)·(panelWidth - cardWidth). Example: limit 4, panel 645 and card 215 give x
     * offsets 0, 143.3, 286.7 and 430. It reads the panel's laid-out bounds, so the panel must
     * already be measured.
     */
    private void arrangeDiscardedDeck(boolean animated, Animator.AnimatorListener listener) {
        List<Animator> animators = new ArrayList<Animator>();
        int i = 0;
        float xOffset = discardPanel.getWidth() - getMiniCardWidth();
        for(Card card : model.discardedCards) {
            CardView cardView = cardViews.get(card);
            float x = discardPanel.getLeft() + (float) i / (model.discardLimit - 1) * xOffset;
            float y = discardPanel.getTop();
            cardView.bringToFront();
            cardView.clearAnimation();
            animators.addAll(getAnimators(cardView, x, y, 0, 1));
            cardView.setFacedUp(true, animated);
            i++;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    /**
     * Lays the sorted, reversed hand on the arc, either animated or set directly, always face up
     * and at the large scale. An empty hand returns early, before the last-card lookup further
     * down.
     */
    private void arrangeLocalPlayerDeck(Deck deck, boolean animated) {

        if (deck.size() == 0) {
            return;
        }

        Trump sortingTrump = playerPresenterDelegate.getTrump();
        if (sortingTrump == null) {
            sortingTrump = new Trump(Trump.Type.Saras);
        }

        deck = deck.sorted(sortingTrump);
        deck.reverse();

        List<Animator> animators = new ArrayList<Animator>();
        // Number of card slots on the arc
        int n = deck.size();

        // while dragging in a single row, leave an extra slot after each playable card
        if (isDragEnabled && !doubleRow()) {

            for (Card card: deck.cards) {
                if (playerPresenterDelegate.isValidPlay(card)) {
                    n++;
                }
            }
            // no extra slot is needed after the last card
            Card lastCard = deck.cards.get(deck.cards.size() - 1);
            if (playerPresenterDelegate.isValidPlay(lastCard)) {
                n--;
            }


        }

        int i = 0;
        for(Card card : deck.cards) {
            CardView cardView = cardViews.get(card);
            if (cardView == null) {
                System.out.println("Not sure why!");
                continue;
            }
            float a = getLocalPlayerCardAngle(i, n) * 180f / 3.14f + 90;
            int x = getLocalPlayerCardX(i, n);
            int y = getLocalPlayerCardY(i, n);

            // Raising cards in sorted order makes each card overlap the one before it.
            cardView.bringToFront();
            if (animated) {
                cardView.clearAnimation();
                animators.addAll(getAnimators(cardView, x, y, a, LARGE_CARD_SCALE));
            } else {
                cardView.setTranslationX(x);
                cardView.setTranslationY(y);
                cardView.setRotation(a);
                cardView.setScaleX(LARGE_CARD_SCALE);
                cardView.setScaleY(LARGE_CARD_SCALE);
            }
            cardView.setFacedUp(true, animated);
            if (playerPresenterDelegate.isValidPlay(card) && isDragEnabled && !doubleRow()) {
                i += 1;
            }
            i += 1;
        }

        if (animated) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.start();
        }

        // Bring player's profile to front
        ProfileView profileView = profileViews[0];
        // Keeps the local profile drawn above the fanned cards.
        if (profileView != null) {
            profileView.bringToFront();
        }

    }

    /**
     * Fixed 200 ms move used for plays.
     */
    private void animate(CardView cardView, float x, float y, float a, float scale, Animator.AnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.playTogether(getAnimators(cardView, x, y, a, scale));
        animatorSet.addListener(listener);
        animatorSet.start();
    }

    /**
     * Sets no duration on the set, so the animators use their own default length.
     */
    private void animate(CardView cardView, float x, float y, Animator.AnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(getAnimators(cardView, x, y));
        animatorSet.addListener(listener);
        animatorSet.start();
    }

    /**
     * Returns a mutable LinkedList so that the overloads below can add rotation and scale
     * animators.
     */
    private List<Animator> getAnimators(CardView cardView, float x, float y) {
        LinkedList<Animator> animators = new LinkedList<Animator>();
        animators.add(ObjectAnimator.ofFloat(cardView, "translationX", x));
        animators.add(ObjectAnimator.ofFloat(cardView, "translationY", y));
        return animators;
    }

    private List<Animator> getAnimators(CardView cardView, float x, float y, float a, float scale) {
        List<Animator> animators = getAnimators(cardView, x, y);
        animators.add(ObjectAnimator.ofFloat(cardView, "rotation", a));
        animators.add(ObjectAnimator.ofFloat(cardView, "scaleX", scale));
        animators.add(ObjectAnimator.ofFloat(cardView, "scaleY", scale));
        return animators;
    }

    /**
     * Applies the same duration and delay to each animator; this is how deals and discards stagger
     * their cards inside one playTogether set.
     */
    private List<Animator> getAnimators(CardView cardView, float x, float y, float a, float scale, long duration, long delay) {
        List<Animator> animators = getAnimators(cardView, x, y, a, scale);
        for (Animator animator : animators) {
            animator.setDuration(duration);
            animator.setStartDelay(delay);
        }
        return animators;
    }

    /**
     * With double rows on and at least 7 cards, the first n/2 indices go to row 1, the outer row
     * farther from the pivot and so higher on screen. The rest go to row 0.
     */
    private int row(int i, int n) {
        return n >= 7 && doubleRow() && i < n / 2 ? 1 : 0;
    }

    /**
     * Example with n = 9: j = 4, so indices 0–3 are columns 0–3 of a 4-card row and indices 4–8
     * are columns 0–4 of a 5-card row.
     */
    private int col(int i, int n) {
        if (n >= 7 && doubleRow()) {
            int j = n / 2;
            return  i < j ? i : i - j;
        }
        return i;
    }

    /**
     * The first row holds n/2 slots and the second holds n - n/2, so for odd n the extra card goes
     * to row 0.
     */
    private int colCount(int i, int n) {
        if (n >= 7 && doubleRow()) {
            int j = n / 2;
            return  i < j ? j : n - j;
        }
        return n;
    }

    /**
     * Read from DeckStyle on each call, so a changed setting takes effect at the next arrangement.
     */
    private boolean doubleRow() {
        return DeckStyle.isDoubleRow(this.getContext());
    }

    private float getFloorCardAngle(int player) {
        return 0;
    }



    /**
     * Played cards form a cross around the board center; down and up are centered horizontally,
     * and right and left are one card width plus a gap away. The gap is floor(min(4, width/50)); a
     * 215 px card gives min(4, 4.3) = 4.
     */
    private int getFloorCardX(int player) {
        int boardCenterX = getBoardCenterX();
        int interval = (int) Math.floor(Math.min(4, (float)getMiniCardWidth() / 50));
        int intervalX = getMiniCardWidth() + interval;
        switch (player) {
            case 0: return boardCenterX - getMiniCardWidth() / 2; // down
            case 1: return boardCenterX - getMiniCardWidth() / 2 + intervalX; // right
            case 2: return boardCenterX - getMiniCardWidth() / 2; // up
            default: return boardCenterX - getMiniCardWidth() / 2 - intervalX; // left
        }
    }

    private int getFloorCardY(int player) {
        int boardCenterY = getBoardCenterY();

        // Gap of floor(min(2, width/100)); with 215 px this is 2. The down card's top is 2 below
        // center, the up card's bottom is 2 above it, and the side cards are centered vertically
        // with a 1 px lift.
        int interval = (int) Math.floor(Math.min(2, (float)getMiniCardWidth() / 100));

        switch (player) {
            case 0: return boardCenterY + interval; // down
            case 1: // right
            case 3: return (int) (boardCenterY - (float)getMiniCardHeight() / 2 - (float)interval / 2); // left
            default: return boardCenterY - getMiniCardHeight() - interval; // up
        }
    }

    private int getMiniCardWidth() {
        return cardWidth;
    }

    private int getMiniCardHeight() {
        return cardHeight;
    }

    /**
     * Three cards wide and one tall; arrangeDiscardedDeck spreads the discards across this width.
     */
    private int getDiscardPanelWidth() {
        return getMiniCardWidth() * 3;
    }
    private int getDiscardPanelHeight() {
        return getMiniCardHeight();
    }

    private int getBoardCenterX() {
        return getBoardCenterX(getWidth());
    }

    private int getBoardCenterY() {
        return getBoardCenterY(getHeight());
    }

    public static int getBoardCenterX(int width) {
        return width / 2;
    }

    /**
     * Sits above the middle to leave room for the hand. Example: height 1800 at density 3 gives
     * 600 + 180 = 780.
     */
    public static int getBoardCenterY(int height) {
        return height / 3 + dpToPx(60);
    }


    private int getDeckOrigX() {
        return getBoardCenterX() - getMiniCardWidth() / 2;
    }

    private int getDeckOrigY() {
        return getBoardCenterY() - getMiniCardHeight() / 2;
    }

    private int getLocalPlayerCenterX() {
        return getBoardCenterX();
    }

    private int getLocalPlayerCenterY() {
        // The pivot lies three and a quarter card heights below the bottom edge, so the middle
        // card's center is 0.75 card heights above that edge. Example: height 1800 and card 300
        // give a pivot at 2775, a center at 1575 and an unscaled top at 1425.
        return (int) (getHeight() - (float) getMiniCardHeight() * 0.75f + getLocalPlayerCardCenterLength(0));
    }

    /**
     * Every seat except down has its origin just past its own screen edge: right at x = width,
     * left at minus one card width, and up at minus one card height. Down lies centered on the
     * deck.
     */
    private int getPlayerOrigX(PlayerDirection player) {
        switch (player){
            case down: return getDeckOrigX();
            case right: return getWidth();
            case up: return getDeckOrigX();
            case left: return -getMiniCardWidth();
            default: return getDeckOrigX();
        }
    }

    private int getPlayerOrigY(PlayerDirection player) {
        switch (player){
            case down: return getHeight();
            case right: return getDeckOrigY();
            case up: return -getMiniCardHeight();
            case left: return getDeckOrigY();
            default: return getDeckOrigY();
        }
    }

    private int getPlayerWonOrigX(PlayerDirection player) {
        return getPlayerOrigX(player);
    }

    private int getPlayerWonOrigY(PlayerDirection player) {
        return getPlayerOrigY(player);
    }

    private int getProfileViewWidth() {
        return getProfileViewWidth(getWidth(), getHeight());
    }

    private int getProfileViewHeight() {
        return getProfileViewHeight(getWidth(), getHeight());
    }

    /**
     * Square profiles at a seventh of the smaller side, capped at 50dp. Example: 1080 px wide at
     * density 3 gives min(150, 154) = 150.
     */
    public static int getProfileViewWidth(int width, int height) {
        int maxWidth = dpToPx(50);
        return Math.min(maxWidth, Math.min(width, height) / 7);
    }

    public static int getProfileViewHeight(int width, int height) {
        return getProfileViewWidth(width, height); // square
    }

    private int getProfileOriginX(PlayerDirection player) {
        return getProfileOriginX(player, getWidth(), getHeight());
    }

    private int getProfileOriginY(PlayerDirection player) {
        return getProfileOriginY(player, getWidth(), getHeight());
    }

    public static int getProfileOriginX(PlayerDirection player, int width, int height) {
        int margin = dpToPx(10);
        switch (player){
            case down: return getBoardCenterX(width) - getProfileViewWidth(width, height) / 2;
            case right: return width - getProfileViewWidth(width, height) - margin;
            case up: return getBoardCenterX(width) - getProfileViewWidth(width, height) / 2;
            case left: return margin;
            default: return getBoardCenterX(width) - getProfileViewWidth(width, height) / 2;
        }
    }

    /**
     * The down profile starts 10dp below the bottom edge, the up profile 65dp from the top, and
     * the side profiles are centered on the board's center line.
     */
    public static int getProfileOriginY(PlayerDirection player, int width, int height) {
        int margin = dpToPx(10);
        switch (player){
            case down: return height + margin;
            case up: return margin + dpToPx(55);
            default: return getBoardCenterY(height) - getProfileViewHeight(width, height) / 2;
        }
    }

    /**
     * Uses the system display density and truncates, so for example 40dp at density 2.75 gives
     * 110.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Adds the view's left offset, minus its scroll, for the view and each ancestor, stopping at
     * the child of the root view.
     */
    private static int getRelativeLeft(View myView) {
        if (myView == null) return 0;
        else if (myView.getParent() == myView.getRootView()) return myView.getLeft() - myView.getScrollX();
        else return myView.getLeft() - myView.getScrollX() + getRelativeLeft((View) myView.getParent());
    }
    /**
     * Same walk as getRelativeLeft, but summing top offsets minus vertical scroll.
     */
    private static int getRelativeTop(View myView) {
        if (myView == null) return 0;
        else if (myView.getParent() == myView.getRootView()) return myView.getTop() - myView.getScrollY();
        else return myView.getTop() - myView.getScrollY() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Reset to false when a trump selector is created and set to true as soon as a trump is
     * tapped.
     */
    public boolean isHidingTrump = false;
}
