// Stand-in for androidx.appcompat.app.AlertDialog (AndroidX appcompat), built on the framework AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

    AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            dialog = new AlertDialog(context, themeResId);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener l) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(textId), l);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener l) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(textId), l);
            return this;
        }

        public Builder setIcon(int iconId) {
            dialog.setIcon(iconId);
            return this;
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        /**
         * Returns the single dialog built in the constructor on every call, unlike AndroidX, where
         * each create() builds a new dialog.
         */
        public AlertDialog create() {
            return dialog;
        }

        public AlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
