// Stand-in for com.google.ads.consent.ConsentForm (Google consent SDK): a framework dialog with one button per ads option.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private Context context;
    private ConsentFormListener listener;
    private boolean personalized;
    private boolean nonPersonalized;

    private ConsentForm() {
    }

    public void load() {
        // Reports loaded at once; the SDK first loads the form into a web view.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormLoaded());
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("How should ads be chosen for you?")
                .setCancelable(false);
        if (personalized) {
            builder.setPositiveButton("Personalised ads", (d, w) -> close(ConsentStatus.PERSONALIZED));
        }
        if (nonPersonalized) {
            builder.setNegativeButton("Non-personalised ads", (d, w) -> close(ConsentStatus.NON_PERSONALIZED));
        }
        builder.show();
        listener.onConsentFormOpened();
    }

    private void close(ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
        // userPrefersAdFree is always false; the SDK can report true when an ad-free option is
        // offered.
        listener.onConsentFormClosed(status, false);
    }

    public static class Builder {
        private final ConsentForm form = new ConsentForm();

        public Builder(Context context, URL privacyPolicyURL) {
            form.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            form.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            form.personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            form.nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return form;
        }
    }
}
