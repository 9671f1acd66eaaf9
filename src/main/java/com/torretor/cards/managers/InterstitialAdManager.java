/*
 * Keeps at most one preloaded interstitial ad for the whole app and shows it on request.
 * loadInterstitialAd starts a single load when the server configuration allows ads, and its
 * callback stores the result in interstitialAd. showInterstitial uses up that ad, forwards the
 * SDK's full-screen events to the caller's callback, and sets a five-second fallback that reports
 * failure if the SDK neither shows nor fails the ad. Dismissal clears the ad and starts the next
 * load. The load flag, the ad and the last callback are plain fields with no locking.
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
import com.torretor.cards.model.config.ServerConfig;
import com.torretor.cards.model.config.Settings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdManager {

    /**
     * True only while a loaded ad waits to be shown; a show, a failure to show, a dismissal or the
     * timeout each set the field back to null.
     */
    public boolean isInterstitialAdLoaded() {

        return interstitialAd != null;
    }

    /**
     * Created on the first call from the application's context; every later call returns that same
     * object.
     */
    public static InterstitialAdManager sharedInstance() {

        if (instance == null) {
            instance = new InterstitialAdManager(CardsApplication.getContext());
        }

        return instance;
    }

    private static InterstitialAdManager instance;

    private InterstitialAdManager(Context context) {

        // Holds the application context rather than the one passed in, so the long-lived singleton
        // keeps no reference to an Activity.
        this.context = context.getApplicationContext();
    }

    private Context context;

    private InterstitialAd interstitialAd;

    /**
     * Runs the show timeout on the main thread; removeCallbacksAndMessages(null) on it cancels
     * every pending post, not just that timeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Callback from the most recent show call; SDK events reach a caller only while its callback
     * is still this one, so a newer show or the timeout silences an older caller.
     */
    private FullScreenContentCallback lastInterstitialCallback;

    public void loadInterstitialAd() {

        Log.d("AdManager", "Loading ads");
        System.out.println("Loading ads2");

        // When the server configuration forbids ads, nothing is requested and
        // isInterstitialAdLoaded stays false.
        if (!ServerConfig.getInstance().canShowAd()) {

            return;
        }

        // Keeps at most one ad held and at most one request in flight; repeat calls during a load
        // return here.
        if (this.interstitialAd != null || isRequestingInterstitialAd) {

            return;
        }

        Bundle bundle = new Bundle();
        // The "npa" extra asks the AdMob adapter for non-personalized ads when the user has turned
        // personalized ads off.
        if (!Settings.isShowPersonalizedAdEnabled(this.context)) {

            bundle.putString("npa", "1");
        }

        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();

        InterstitialAdLoadCallback interstitialAdLoadCallback =
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd _ad) {

                        super.onAdLoaded(_ad);

                        // Clearing the flag lets later calls load again once this ad has been
                        // consumed.
                        isRequestingInterstitialAd = false;

                        interstitialAd = _ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        super.onAdFailedToLoad(loadAdError);

                        Log.w("AdManager", "Failed to load ad with error: " + loadAdError);

                        interstitialAd = null;

                        // A failed load is only logged; no retry is scheduled, so the next
                        // explicit call starts a fresh request.
                        isRequestingInterstitialAd = false;
                    }
                };

        // Set before load starts so a second call made while the request is pending is turned away
        // by the check above.
        isRequestingInterstitialAd = true;

        InterstitialAd.load(this.context, this.context.getString(R.string.ad_unit_id), adRequest, interstitialAdLoadCallback);
    }

    public void showInterstitial(Activity activity, final FullScreenContentCallback callback) {


        if (this.interstitialAd == null) {

            // With no ad ready the caller gets an immediate failure with a null AdError, the same
            // signal the timeout sends.
            callback.onAdFailedToShowFullScreenContent(null);

            return;
        }

        lastInterstitialCallback = callback;

        // The forwarding callback is installed before show so no early event is missed; it closes
        // over this call's callback for the staleness checks below.
        this.interstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                        super.onAdFailedToShowFullScreenContent(adError);

                        interstitialAd = null;

                        handler.removeCallbacksAndMessages(null);
                        if (callback != null) {
                            // An event for a callback that has been replaced or cleared by the
                            // timeout is dropped, so each caller hears at most one ending.
                            if (lastInterstitialCallback != callback) {

                                return;
                            }

                            lastInterstitialCallback = null;

                            callback.onAdFailedToShowFullScreenContent(adError);
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                        super.onAdShowedFullScreenContent();

                        interstitialAd = null;

                        handler.removeCallbacksAndMessages(null);

                        if (callback != null) {
                            // Showing leaves lastInterstitialCallback set so the later dismissal
                            // still matches and reaches this caller.
                            if (lastInterstitialCallback != callback) {

                                return;
                            }

                            callback.onAdShowedFullScreenContent();
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {

                        interstitialAd = null;

                        handler.removeCallbacksAndMessages(null);

                        if (callback != null && lastInterstitialCallback == callback) {

                            lastInterstitialCallback = null;

                            callback.onAdDismissedFullScreenContent();
                        }

                        // Dismissal is the only path that loads the next ad automatically;
                        // failures to show do not.
                        loadInterstitialAd();
                    }
                });

        // If no show, failure or dismissal event arrives within 5000 ms, the caller is told the
        // show failed and the stored callback is cleared, so any later SDK event for this show no
        // longer reaches it.
        this.handler.postDelayed(() -> {

            lastInterstitialCallback = null;
            this.interstitialAd = null;

            callback.onAdFailedToShowFullScreenContent(null);
        }, 5000);

        // Called after the timeout is set, so an event delivered during show cancels it.
        this.interstitialAd.show(activity);
    }

    private boolean isRequestingInterstitialAd = false;
}
