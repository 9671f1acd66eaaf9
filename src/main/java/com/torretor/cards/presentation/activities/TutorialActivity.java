/*
 * Shows a list of tutorial cards, passed in the launching intent under SCREENS_KEY, one at a time,
 * and slides between them. onCreate binds the views, parks the card one screen height above its
 * place and reads the list; onResume then animates it down. Each visible button carries its screen
 * step as a tag. handleAction adds that step to currentScreen and slides the card out sideways,
 * mirrored when LanguageManager reports Farsi. It then either finishes, if the index has left the
 * list, or refills the card through updateScreen and slides it in from the opposite edge.
 */
package com.torretor.cards.presentation.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretor.cards.R;
import com.torretor.cards.managers.LanguageManager;
import com.torretor.cards.model.OnCompletionListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends ImmersiveActivity {
    public static String SCREENS_KEY = "SCREENS_KEY";

    /**
     * One tutorial card, made of resource ids. A title or text of 0 hides that view, and each
     * button's delta action is added to the current screen index when it is pressed.
     */
    public static class TutorialModel implements Serializable {
        public static int NO_ACTION = 0;
        public static int PREV_ACTION = -1;
        public static int NEXT_ACTION = 1;
        /**
         * Adding 1000 to any valid index lands past the end of any list of up to 1000 screens, so
         * handleAction animates out and finishes.
         */
        public static int EXIT_ACTION = 1000;
        int image;
        int title;
        int text;
        int prevButtonTitle;
        int prevButtonDeltaAction;
        int nextButtonTitle;
        int nextButtonDeltaAction;

        /**
         * Yes/No card with no body text. The caller picks each answer's step: for example
         * NEXT_ACTION on Yes advances one card, and EXIT_ACTION on No leaves the tutorial.
         */
        public static TutorialModel createConfirmation(int image, int title, int prevButtonAction, int nextButtonAction) {
            TutorialModel model = new TutorialModel();
            model.image = image;
            model.title = title;
            model.text = 0;
            model.prevButtonTitle = R.string.dialog_btn_no;
            model.prevButtonDeltaAction = prevButtonAction;
            model.nextButtonTitle = R.string.dialog_btn_yes;
            model.nextButtonDeltaAction = nextButtonAction;
            return model;
        }

        public static TutorialModel createForm(int image, int title, int text) {
            // Default card in the middle of a sequence: it has a Back button and a Next label.
            return createForm(image, title, text, true, false);
        }

        /**
         * With hasPrev false the back button is hidden through NO_ACTION and its title stays 0.
         * isLast only swaps the label to Done. Both cases step +1, so on the last card the index
         * runs past the end and the activity finishes.
         */
        public static TutorialModel createForm(int image, int title, int text, boolean hasPrev, boolean isLast) {
            TutorialModel model = new TutorialModel();
            model.image = image;
            model.title = title;
            model.text = text;
            if (hasPrev) {
                model.prevButtonTitle = R.string.tutorial_btn_prev;
                model.prevButtonDeltaAction = PREV_ACTION;
            } else {
                model.prevButtonDeltaAction = NO_ACTION;
            }
            if (isLast) {
                model.nextButtonTitle = R.string.tutorial_btn_done;
                model.nextButtonDeltaAction = NEXT_ACTION;
            } else {
                model.nextButtonTitle = R.string.tutorial_btn_next;
                model.nextButtonDeltaAction = NEXT_ACTION;
            }
            return model;
        }
    }

    private View cardView;
    private Button prevButton;
    private Button nextButton;
    private TextView titleView;
    private TextView textView;
    private ImageView imageView;
    private List<TutorialModel> screens;
    /**
     * Index into screens, starting at 0. It may step outside the list, which updateScreen and
     * handleAction treat as the end of the tutorial.
     */
    private int currentScreen;
    /**
     * Used as the horizontal slide distance, so a card leaves the screen completely before its
     * content changes.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        cardView = findViewById(R.id.card);
        prevButton = findViewById(R.id.prevButton);
        nextButton = findViewById(R.id.nextButton);
        titleView = findViewById(R.id.titleView);
        textView = findViewById(R.id.textView);
        imageView = findViewById(R.id.imageView);

        prevButton.setOnClickListener(button -> prevPressed());
        nextButton.setOnClickListener(button -> nextPressed());

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Starting one screen height above makes the translationY(0) animation in onResume drop
        // the card into view.
        cardView.setTranslationY(-screenHeight);

        // The extra must be present and hold an ArrayList of TutorialModel, because updateScreen
        // reads screens.size() right away.
        screens = (ArrayList<TutorialModel>) getIntent().getSerializableExtra(SCREENS_KEY);

        updateScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume. After the first time translationY is already 0, so nothing
        // visibly moves.
        cardView.animate().translationY(0);
    }

    private void updateScreen() {
        // An empty list, or an index moved out of range, closes the activity instead of binding a
        // card.
        if (currentScreen >= screens.size() || currentScreen < 0) {
            finish();
            return;
        }

        TutorialModel model = screens.get(currentScreen);
        imageView.setImageResource(model.image);
        if (model.title == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getString(model.title));
        }
        if (model.text == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(getString(model.text));
        }

        if (model.prevButtonDeltaAction == TutorialModel.NO_ACTION) {
            prevButton.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            prevButton.setText(getString(model.prevButtonTitle));
            // The tag holds the step that prevPressed reads back. A hidden button keeps its old
            // tag, but it cannot be tapped.
            prevButton.setTag(model.prevButtonDeltaAction);
        }

        if (model.nextButtonDeltaAction == TutorialModel.NO_ACTION) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(model.nextButtonTitle);
            nextButton.setTag(model.nextButtonDeltaAction);
        }
    }

    void prevPressed() {
        handleAction((int) prevButton.getTag());
    }

    void nextPressed() {
        handleAction((int) nextButton.getTag());
    }

    /**
     * Trace for a left-to-right language: Next (+1) gives delta = -screenWidth, so the old card
     * exits left and the new one enters from the right. Back (-1) does the reverse. In Farsi both
     * directions flip.
     */
    void handleAction(int deltaScreen) {
        currentScreen += deltaScreen;
        int delta;
        if (LanguageManager.isFarsi()) {
            if (deltaScreen > 0) {
                delta = screenWidth;
            } else {
                delta = -screenWidth;
            }
        } else {
            if (deltaScreen < 0) {
                delta = screenWidth;
            } else {
                delta = -screenWidth;
            }
        }
        if (currentScreen >= screens.size() || currentScreen < 0) {
            // Leaving the list skips updateScreen, which would call finish anyway. The card just
            // slides away before the activity closes.
            animateOut(delta, this::finish);
            return;
        }
        animateOut(delta, () -> {
            updateScreen();
            // Jumps the card to the opposite edge with no animation, so animateIn brings the new
            // content in from that side.
            cardView.setTranslationX(-delta);
            animateIn();
        });
    }

    void animateIn() {
        // translationY is also driven to 0 in case the initial drop-in animation has not finished.
        cardView.animate().translationX(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(150);
        cardView.animate().translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(150);
    }

    /**
     * cardView.animate() returns the same animator every time, so the end listener is cleared once
     * it fires. Otherwise the following animateIn would run the completion callback a second time.
     */
    void animateOut(int delta, OnCompletionListener listener) {
        ViewPropertyAnimator animator = cardView.animate();
        animator.setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(150);
        animator.translationX(delta).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animator.setListener(null);
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });

    }
}
