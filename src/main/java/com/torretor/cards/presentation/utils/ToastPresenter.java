/*
 * Builds and shows long-duration custom toasts with an icon, a title and an optional subtitle.
 * makeToast inflates the toast layout, fills it and returns the Toast without showing it. The
 * six-argument showToast calls it and shows the result, and the four-argument form places it at
 * the bottom with no offset. showToastCenter repeats the same steps with the toast_center layout
 * and shows the toast itself.
 */
package com.torretor.cards.presentation.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.torretor.cards.R;

public class ToastPresenter {
    public static void showToast(Activity activity, int icon, String title, String subtitle) {
        // Defaults to the bottom of the screen with no vertical offset.
        showToast(activity, icon, title, subtitle, Gravity.BOTTOM, 0);
    }

    public static Toast makeToast(Activity activity, int icon, String title, String subtitle, int gravity, int yOffset) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The activity's content view serves only as the inflation parent so layout parameters
        // resolve; attachToRoot is false, so nothing is added to the activity.
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        View toastView = inflater.inflate(R.layout.toast, viewGroup, false);
        toastView.setBackgroundResource(R.drawable.dialog_background);
        ((ImageView) toastView.findViewById(R.id.icon)).setImageDrawable(AppCompatResources.getDrawable(activity, icon).mutate());
        ((TextView) toastView.findViewById(R.id.title)).setText(title);
        TextView subtitleView = toastView.findViewById(R.id.subtitle);
        // A null or empty subtitle hides the subtitle row with GONE so it takes no space;
        // otherwise its text is set.
        if (subtitle == null || subtitle.length() == 0)
            subtitleView.setVisibility(View.GONE);
        else
            subtitleView.setText(subtitle);
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setView(toastView);
        // The horizontal offset is always 0; only yOffset moves the toast away from the gravity
        // edge.
        toast.setGravity(gravity, 0, yOffset);
        toast.setDuration(Toast.LENGTH_LONG);
        return toast;
    }

    public static void showToast(Activity activity, int icon, String title, String subtitle, int gravity, int yOffset) {
        // The caller gets no handle on the Toast here; use makeToast to keep one.
        Toast toast = makeToast(activity, icon, title, subtitle, gravity, yOffset);
        toast.show();
    }

    public static void showToastCenter(Activity activity, int icon, String title, String subtitle, int gravity, int yOffset) {
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        // Same steps as makeToast but with the toast_center layout, and the Toast is shown here
        // instead of returned.
        View toastView = inflater.inflate(R.layout.toast_center, viewGroup, false);
        toastView.setBackgroundResource(R.drawable.dialog_background);
        ((ImageView) toastView.findViewById(R.id.icon)).setImageDrawable(AppCompatResources.getDrawable(activity, icon));
        ((TextView) toastView.findViewById(R.id.title)).setText(title);
        TextView subtitleView = toastView.findViewById(R.id.subtitle);
        if (subtitle == null || subtitle.length() == 0)
            subtitleView.setVisibility(View.GONE);
        else
            subtitleView.setText(subtitle);
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setView(toastView);
        toast.setGravity(gravity, 0, yOffset);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
