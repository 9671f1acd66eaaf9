/*
 * Shows the player's league table. onCreate shows the cached league name and icon at once, then an
 * asynchronous task fetches the league; its callback either shows an error or empty message, or
 * builds the adapter, scrolls near the player's rank and starts a once-per-second deadline
 * countdown on a main-thread handler. The adapter lays out users in ranked order and inserts one
 * banner row at the promotion limit and another before the demotion zone, so adapter positions and
 * user indices differ by up to two and are mapped in getItemCount and onBindViewHolder.
 */
package com.torretor.cards.presentation.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torretor.cards.R;
import com.torretor.cards.managers.LanguageManager;
import com.torretor.cards.managers.net.user.GetLeagueDataTask;
import com.torretor.cards.model.League;
import com.torretor.cards.model.player.LocalPlayer;
import com.torretor.cards.presentation.views.ProfileView;

import java.util.ArrayList;
import java.util.List;

public class LeagueRankingActivity extends ImmersiveActivity {
    private TextView emptyMessageView;

    private RecyclerAdapter adapter;

    private RecyclerView recyclerView;
    private ImageView leagueImage;
    private TextView leagueTitle;
    private TextView leagueDeadline;
    private ProgressBar progressBar;

    /**
     * Bound to the main looper, so the countdown runnable updates views on the UI thread; onStop
     * clears every callback posted to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());




    /**
     * Set only once a league with a positive id loads; onRestart uses it to restart the countdown
     * that onStop cancelled.
     */
    private Runnable deadlineRefresher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_league_ranking);

        recyclerView = findViewById(R.id.recyclerView);
        emptyMessageView = findViewById(R.id.emptyMessageView);
        leagueImage = findViewById(R.id.leagueIcon);
        leagueTitle = findViewById(R.id.leagueTitle);
        leagueDeadline = findViewById(R.id.leagueDeadline);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.backButton).setOnClickListener((view) -> {
            finish();
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Preload the cached league data
        leagueTitle.setText(GetLeagueDataTask.getCachedLeagueName());
        leagueImage.setImageResource(GetLeagueDataTask.getCachedLeagueIcon());
        // Kept hidden while the request runs so no message shows beside the progress bar.
        emptyMessageView.setVisibility(View.GONE);

        new GetLeagueDataTask(this, (league, statusCode) -> {
            progressBar.setVisibility(View.GONE);
            // Null and id -1 both return early with the server error, keeping the cached title and
            // icon. Id 0 shows the empty message with its existing text and sets no adapter, but
            // still updates title and icon below.
            if(league == null) {
                // error
                emptyMessageView.setText(R.string.message_error_server_unavailable);
                emptyMessageView.setVisibility(View.VISIBLE);
                return;
            } else if(league.id == -1) {
                emptyMessageView.setText(R.string.message_error_server_unavailable);
                emptyMessageView.setVisibility(View.VISIBLE);
                return;
            } else if (league.id == 0) {
                emptyMessageView.setVisibility(View.VISIBLE);
            } else {
                emptyMessageView.setVisibility(View.GONE);
                adapter = new RecyclerAdapter(this, league, 33000);
                recyclerView.setAdapter(adapter);
                // scroll to position
                linearLayoutManager.scrollToPositionWithOffset(league.rank, recyclerView.getHeight()/4);
            }


            leagueTitle.setText(league.getName());
            leagueImage.setImageResource(league.getIcon());
            // Only real leagues (id > 0) get a countdown. It rewrites the text every second until
            // onStop removes all callbacks; onRestart posts it again.
            if(league.id > 0) {
                leagueDeadline.setText(league.getDeadlineString(this));
                deadlineRefresher = () -> {
                    leagueDeadline.setText(league.getDeadlineString(this));
                    handler.postDelayed(deadlineRefresher, 1000);
                };
                handler.post(deadlineRefresher);
            }
        }).execute();


    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only reposted when a countdown exists, that is, after a league with a positive id has
        // loaded.
        if (deadlineRefresher != null) handler.post(deadlineRefresher);
    }

    @Override
    public void onStop() {
        super.onStop();

        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Caches a row's child views so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ProfileView avatarView;
        TextView nameView;
        TextView rankView;
        TextView scoreView;
        ImageView promoIcon;

        ViewHolder(View itemView, TextView rankView, ProfileView avatarView,
                   TextView nameView, TextView scoreView, ImageView promoIcon) {
            super(itemView);
            this.rankView = rankView;
            this.avatarView = avatarView;
            this.nameView = nameView;
            this.scoreView = scoreView;
            this.promoIcon = promoIcon;
        }
    }

    /**
     * Turns the league's user list into rows with promotion and danger zone banners. With
     * promotionLimit 3, demotionLimit 2, maxSize 10 and ten users there are twelve rows: users 0
     * to 2 at positions 0 to 2, the promotion banner at 3, users 3 to 7 at positions 4 to 8, the
     * danger banner at 9, and users 8 and 9 at positions 10 and 11.
     */
    static class RecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {
        Context context;
        League league;
        List<League.User> users;
        long localPlayerScore;
        long localPlayerScoreFinal;
        int localPlayerId;
        ColorMatrixColorFilter colorFilter;


        RecyclerAdapter(Context context, League league, int localPlayerScore) {
            this.context = context;
            this.localPlayerId = LocalPlayer.get().getUid();
            this.league = league;
            // A separate list, so later changes to league.users do not alter the rows.
            this.users = new ArrayList<>(league.users);
            this.localPlayerScore = localPlayerScore;

            for (League.User user : users) {
                if (user.uid == localPlayerId) {
                    localPlayerScoreFinal = user.score;
                }
            }

            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            colorFilter = new ColorMatrixColorFilter(matrix);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The cast requires the row layout's root to be a ConstraintLayout.
            ConstraintLayout v = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_scoreboard_item, parent, false);

            TextView rankView = v.findViewById(R.id.rankView);
            ProfileView avatarView =  v.findViewById(R.id.avatarView);
            avatarView.setBorderColor(Color.BLACK);
            TextView displayNameView = v.findViewById(R.id.displayNameView);
            TextView scoreText = v.findViewById(R.id.scoreText);
            ImageView promoIcon = v.findViewById(R.id.leaguePromoIcon);

            return new ViewHolder(v, rankView, avatarView, displayNameView, scoreText, promoIcon);
        }


        @Override
        public int getItemCount() {
            int size = users.size();
            // A banner is counted only when the list extends past its limit: the promotion banner
            // needs more users than promotionLimit, the danger banner more users than maxSize
            // minus demotionLimit. In the class example both hold, giving ten users plus two.
            if(league.promotionLimit > 0 && league.promotionLimit < users.size()) {
                size++;
            }
            if(league.demotionLimit > 0 && (league.maxSize - league.demotionLimit) < users.size()) {
                size++;
            }
            return size;
        }

        private int getUserIndex(int position) {
            // Subtracts one for each banner above this position. In the class example position 10
            // is past both the promotion limit 3 and the bound 8, so it maps to user 8; position 8
            // passes only the first check and maps to user 7.
            int userIndex = position;
            if(league.promotionLimit > 0 && position > league.promotionLimit) {
                userIndex--;
            }
            if(league.demotionLimit > 0 && position > league.maxSize - league.demotionLimit) {
                userIndex--;
            }
            return userIndex;
        }

        private boolean isPromoPosition(int position) {
            // Positions up to promotionLimit count; the banner itself sits at promotionLimit, but
            // onBindViewHolder returns before asking, so only the user rows above it get the icon.
            return (league.promotionLimit > 0 && position <= league.promotionLimit);
        }

        private boolean isDemotePosition(int position) {
            // Removes the promotion banner's offset before comparing, so in the class example
            // positions 9 and up match; 9 is the danger banner, which leaves the users at 10 and
            // 11 marked.
            int p = position;
            if(league.promotionLimit > 0) {
                p--;
            }
            return (league.demotionLimit > 0 && p >= league.maxSize - league.demotionLimit);
        }

        private int getListPosition(int position) {
            int listPos = position;
            if(league.promotionLimit > 0 && position > league.promotionLimit) {
                listPos++;
            }
            if(league.demotionLimit > 0 && position > league.maxSize - league.demotionLimit) {
                listPos++;
            }
            return listPos;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Rows are recycled, so the background, text color and view visibility changed by
            // banners or by the local-player highlight are reset on each bind.
            holder.itemView.setBackgroundColor(Color.WHITE);

            // The promotion banner takes the row at exactly promotionLimit and hides all user
            // views.
            if(league.promotionLimit > 0 && position == league.promotionLimit) {
                holder.nameView.setTextColor(Color.WHITE);
                holder.nameView.setText("▲ PROMOTION ZONE ▲");
                holder.avatarView.setVisibility(View.GONE);
                holder.scoreView.setVisibility(View.GONE);
                holder.rankView.setVisibility(View.GONE);
                holder.promoIcon.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(0xFF00E86C);
                return;
            }

            // Without a promotion banner the danger banner sits at maxSize minus demotionLimit;
            // with one it moves down a row to make room for that banner.
            if(league.demotionLimit > 0 && ((position == league.maxSize - league.demotionLimit && league.promotionLimit == 0) ||
                    (position == league.maxSize - league.demotionLimit + 1 && league.promotionLimit > 0))) {
                holder.nameView.setTextColor(Color.BLACK);
                holder.nameView.setText("▼ DANGER ZONE ▼");
                holder.avatarView.setVisibility(View.GONE);
                holder.scoreView.setVisibility(View.GONE);
                holder.rankView.setVisibility(View.GONE);
                holder.promoIcon.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(0xFFFFD500);
                return;
            }

            int userIndex = getUserIndex(position);
            League.User user = users.get(userIndex);

            holder.avatarView.setVisibility(View.VISIBLE);
            holder.scoreView.setVisibility(View.VISIBLE);
            holder.rankView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(Color.BLACK);
            holder.avatarView.setBorderColor(Color.BLACK);

            // Rank is userIndex plus one, so banner rows do not count toward rank; position 4 in
            // the class example shows rank 4.
            holder.rankView.setText(LanguageManager.getNumber(context, userIndex + 1));
            holder.scoreView.setText(LanguageManager.getNumber(context, user.score));


            if(isPromoPosition(position)) {
                holder.promoIcon.setImageResource(R.drawable.promote);
                holder.promoIcon.setVisibility(View.VISIBLE);
            } else if(isDemotePosition(position)) {
                holder.promoIcon.setImageResource(R.drawable.demote);
                holder.promoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.promoIcon.setVisibility(View.GONE);
            }


            // The local player's row is found by matching uid, not by name.
            if(user.uid == localPlayerId){
                holder.itemView.setBackgroundColor(0xFFEEEEEE);
            }

            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refresh();
                }
            });
            holder.avatarView.setProfileImageResource(user.getAvatarResourceId());
            holder.nameView.setText(user.name);

        }

        public void refresh() {
        }
    }
}
