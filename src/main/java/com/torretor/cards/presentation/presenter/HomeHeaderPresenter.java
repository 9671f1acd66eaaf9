/*
 * Inflates the home header layout and fills its three areas from a HomeHeaderModel. Each area's
 * button gets its own listener. The left area shows a text and the league icon, the middle a
 * ProfileView with name and avatar, and the right a text with a chip icon. getView only inflates,
 * so populate must run on the view for anything to show.
 */
package com.torretor.cards.presentation.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretor.cards.R;
import com.torretor.cards.managers.net.user.GetLeagueDataTask;
import com.torretor.cards.presentation.model.HomeHeaderModel;
import com.torretor.cards.presentation.views.ProfileView;

public class HomeHeaderPresenter extends Presenter<HomeHeaderModel> {
    public HomeHeaderPresenter(Context context) {
        super(context);
    }

    @Override
    public View getView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing false keeps the view detached; parent only supplies layout parameters, so the
        // caller must add the view itself.
        return inflater.inflate(R.layout.home_header, parent, false);
    }

    @Override
    public void populate(View view, HomeHeaderModel homeHeaderModel) {
        view.findViewById(R.id.leftButton).setOnClickListener(homeHeaderModel.leftClickListener);
        ((TextView) view.findViewById(R.id.leftText)).setText(homeHeaderModel.leftText);
        // The left image ignores the model and takes the league icon cached by GetLeagueDataTask.
        int leagueIconResId = GetLeagueDataTask.getCachedLeagueIcon();
        ((ImageView) view.findViewById(R.id.leftImage)).setImageResource(leagueIconResId);

        view.findViewById(R.id.middleButton).setOnClickListener(homeHeaderModel.middleClickListener);
        // The middle area is a ProfileView, so title and avatar go through its own setters rather
        // than a TextView and ImageView.
        ProfileView profile = view.findViewById(R.id.profile);
        profile.setTitle(homeHeaderModel.middleText);
        profile.setProfileImageResource(homeHeaderModel.avatarId);

        // The right image is always the chip drawable, whatever the model holds.
        view.findViewById(R.id.rightButton).setOnClickListener(homeHeaderModel.rightClickListener);
        ((TextView) view.findViewById(R.id.rightText)).setText(homeHeaderModel.rightText);
        ((ImageView) view.findViewById(R.id.rightImage)).setImageResource(R.drawable.ic_chip);
    }
}
