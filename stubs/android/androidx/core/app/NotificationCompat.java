// Stand-in for androidx.core.app.NotificationCompat (AndroidX core), built on the framework's Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder b;

        public Builder(Context context, String channelId) {
            // Uses the API 26 framework constructor, so unlike NotificationCompat this needs API
            // 26 or higher.
            b = new Notification.Builder(context, channelId);
        }

        public Builder setContentTitle(CharSequence title) {
            b.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            b.setContentText(text);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            b.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            b.setSmallIcon(icon);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            b.setContentIntent(intent);
            return this;
        }

        public Builder setChannelId(String channelId) {
            b.setChannelId(channelId);
            return this;
        }

        public Notification build() {
            return b.build();
        }
    }
}
