/*
 * Keeps at most one preloaded rewarded ad for the app and shows it with a reward listener. loadAd
 * starts a single request and its callback stores the ad; show uses up that ad, forwards
 * full-screen events only to the most recent caller, and sets a five-second fallback that reports
 * failure if the SDK neither shows nor fails the ad. Dismissal clears the ad and loads the next
 * one. Unlike the interstitial manager, loading here does not consult the server configuration and
 * load failures are not logged.
 */
package com.torretor.cards.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torretor.cards.CardsApplication;
import com.torretor.cards.R;
import com.torretor.cards.model.config.Settings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdManager {

    /**
     * True only while an unshown ad is held; showing, failure, dismissal or the timeout each reset
     * it.
     */
    public boolean isAdLoaded() {

        return ad != null;
    }

    /**
     * Built lazily on first use; every later call returns the same object.
     */
    public static RewardedAdManager sharedInstance() {

        if (instance == null) {

            instance = new RewardedAdManager(CardsApplication.getContext());
        }

        return instance;
    }

    private static RewardedAdManager instance;

    private RewardedAdManager(Context context) {

        // Only the application context is kept, so this singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    private Context context;

    private RewardedAd ad;

    /**
     * Runs the show timeout on the main thread; clearing it with a null token drops every post on
     * this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Events are forwarded only while they belong to this callback, so a later show or the timeout
     * silences earlier callers.
     */
    private FullScreenContentCallback lastCallback;

    private boolean isRequestingAd = false;

    public void loadAd() {

        Log.d("RewardedAdManager", "Loading ads");

        // One held ad and one pending request at most; calls during a load return here.
        if (this.ad != null || isRequestingAd) {

            return;
        }

        Bundle bundle = new Bundle();
        // The "npa" extra asks the AdMob adapter for non-personalized ads when the user setting
        // disables them.
        if (!Settings.isShowPersonalizedAdEnabled(this.context)) {

            bundle.putString("npa", "1");
        }

        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();

        RewardedAdLoadCallback adLoadCallback =
                new RewardedAdLoadCallback() {

                    @Override
                    public void onAdLoaded(RewardedAd _ad) {

                        ad = _ad;

                        isRequestingAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        // A failed load leaves no ad and clears the flag without retrying; the
                        // next loadAd call tries again.
                        ad = null;

                        isRequestingAd = false;
                    }
                };

        // Raised before the request so overlapping calls are rejected by the check above.
        isRequestingAd = true;

        RewardedAd.load(this.context, this.context.getString(R.string.ad_rewarded_id), adRequest, adLoadCallback);
    }

    public void show(Activity activity, final FullScreenContentCallback callback, OnUserEarnedRewardListener rewardListener) {


        if (this.ad == null) {

            // No ad ready: the caller is failed at once with a null AdError, as the timeout does.
            callback.onAdFailedToShowFullScreenContent(null);

            return;
        }

        lastCallback = callback;

        // Set before show so no event is missed; it captures this call's callback for the checks
        // below.
        this.ad.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                        super.onAdFailedToShowFullScreenContent(adError);

                        ad = null;

                        handler.removeCallbacksAndMessages(null);
                        if (callback != null) {
                            // Drops events whose callback has been replaced or cleared by the
                            // timeout, so each caller gets one outcome.
                            if (lastCallback != callback) {

                                return;
                            }

                            lastCallback = null;

                            callback.onAdFailedToShowFullScreenContent(adError);
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                        super.onAdShowedFullScreenContent();

                        ad = null;

                        handler.removeCallbacksAndMessages(null);

                        if (callback != null) {
                            // lastCallback stays set after showing so the dismissal can still
                            // reach this caller.
                            if (lastCallback != callback) {

                                return;
                            }

                            callback.onAdShowedFullScreenContent();
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {

                        ad = null;

                        handler.removeCallbacksAndMessages(null);

                        if (callback != null && lastCallback == callback) {

                            lastCallback = null;

                            callback.onAdDismissedFullScreenContent();
                        }

                        // Only a dismissal triggers the next load automatically.
                        loadAd();
                    }
                });

        // After 5000 ms with no show, failure or dismissal event, the caller is failed and
        // lastCallback is cleared, so any later SDK event is kept from this caller.
        this.handler.postDelayed(() -> {

            lastCallback = null;
            this.ad = null;

            callback.onAdFailedToShowFullScreenContent(null);
        }, 5000);

        // The reward listener goes straight to the SDK; this class neither checks nor records the
        // reward.
        this.ad.show(activity, rewardListener);
    }

}
