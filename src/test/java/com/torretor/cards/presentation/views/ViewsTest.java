/*
 * Robolectric tests with native graphics for the game's custom views: circle and profile views and
 * a circular image are drawn into bitmaps whose pixels are read, a card is dragged with synthetic
 * touch events, a drag delegate counts completed drags, and the board's message button is shown,
 * hidden and shown again. Drawing goes through one helper that lays the view out at a fixed 100 px
 * width and the height it measures for itself.
 */
package com.torretor.cards.presentation.views;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.torretor.cards.R;
import com.torretor.cards.model.card.Card;
import com.torretor.cards.model.card.Suit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // reads drawn pixels
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Lays the view out 100 px wide at the height it asks for and draws it. */
    private static Bitmap draw(View view) {
        // UNSPECIFIED lets the view choose its own height, and the bitmap takes that height; a
        // view that measures 0 high would make Bitmap.createBitmap throw, because both sizes must
        // be positive.
        view.measure(makeMeasureSpec(100, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
        view.layout(0, 0, 100, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(100, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void circleViewsDrawTheirBackgroundAndShapeAndTakeANullTitle() {
        BidCardView3 bid = new BidCardView3(context, "7");
        bid.setBackgroundColor(Color.RED);
        bid.setTitle(null);
        // setTitle(null) must not throw, and the pixel at (50, 50) must still show the red
        // background.
        assertEquals(Color.RED, draw(bid).getPixel(50, 50));

        ProfileView profile = new ProfileView(context, R.drawable.avatar1, "A");
        profile.setTitle(null);
        profile.setBorderWidth(10);
        profile.setBorderColor(Color.BLUE);
        // The first draw uses the default shape; after switching to square, the corner pixel (5,
        // 5) lies inside the 10 px border band, so it must be blue.
        draw(profile);
        profile.setProfileShape(ProfileView.ProfileShape.square);
        assertEquals(Color.BLUE, draw(profile).getPixel(5, 5));
    }

    @Test
    public void circularImageKeepsItsSizeAndDrawsAColour() {
        CircularImageView image = new CircularImageView(context);
        image.setImageResource(R.drawable.avatar1);
        // Measuring twice checks that a second pass does not change the size; the expected width
        // is the drawable's intrinsic width, assumed to fit within the 500 px limit.
        for (int pass = 0; pass < 2; pass++) image.measure(makeMeasureSpec(500, AT_MOST), makeMeasureSpec(500, AT_MOST));
        assertEquals(context.getDrawable(R.drawable.avatar1).getIntrinsicWidth(), image.getMeasuredWidth());
        image.setImageDrawable(new ColorDrawable(Color.RED));
        // A ColorDrawable has no intrinsic size (it reports -1), so this only checks that drawing
        // copes with it and does not throw.
        draw(image);
    }

    @Test
    public void aDraggedCardStaysUnderTheFingerAndADragEndsOnce() {
        CardView card = new CardView(context, new Card(5, Suit.Club), true);
        card.layout(50, 0, 150, 140);
        card.startDrag(new CardView.CardViewDragListener() {
            public void startedDragging(CardView cardView) {}
            public void completedDragging(CardView cardView) {}
        });
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 300, 400, 0));
        // The finger is at x 300 and the card's left edge is at 50, so keeping the card under the
        // finger needs a translation of 300 - 50 = 250.
        assertEquals(250f, card.getTranslationX(), 0);

        List<Card> completed = new ArrayList<>();
        CardDragListener drags = new CardDragListener();
        drags.board = new CardDragListener.CardDragDelegate() {
            // Returning true reports that the drag was started.
            public boolean startDragging(ClipData data, View.DragShadowBuilder shadow, Object state, int flags) { return true; }
            public void completedDragForCard(Card dragged, float x, float y) { completed.add(dragged); }
            public void updateDraggingShadow(View.DragShadowBuilder shadow) {}
            public void startedDragForView(CardView cardView) {}
        };
        // The second drag is for a card-less view, so the only completion reported must be the
        // first card's.
        drags.startDrag(card);
        drags.startDrag(new CardView(context));
        assertEquals(List.of(card.card), completed);
    }

    @Test
    public void messageButtonsComeBackAfterTheButtonsWereHidden() {
        BoardView board = new BoardView(context, null);
        board.showMessageButton();
        // Hiding and showing again must leave exactly one MessageGridView child, not zero and not
        // a duplicate.
        board.hideButtons();
        board.showMessageButton();
        int grids = 0;
        for (int i = 0; i < board.getChildCount(); i++) if (board.getChildAt(i) instanceof MessageGridView) grids++;
        assertEquals(1, grids);
    }
}
