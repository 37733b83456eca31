/*
 * Stand-in for the SpotsDialog library's loading dialog (dmax.dialog, not served by any
 * registry): an AlertDialog with a spinning progress indicator and a message.
 */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog extends AlertDialog {
    private SpotsDialog(Context context, CharSequence message, boolean cancelable) {
        super(context);
        setView(new ProgressBar(context));
        setMessage(message);
        setCancelable(cancelable);
    }

    public static class Builder {
        private Context context;
        private CharSequence message;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            return new SpotsDialog(context, message, cancelable);
        }
    }
}
