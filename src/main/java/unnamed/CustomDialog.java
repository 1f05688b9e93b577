/*
 * An AlertDialog with a fluent builder. The builder creates the dialog at once, each setter
 * changes that dialog directly and returns the builder, and show() displays the dialog and returns
 * it so the caller can dismiss it later.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's message dialog with up to two buttons, built through CustomDialogBuilder.
 */
public class CustomDialog extends AlertDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class CustomDialogBuilder {
        private final CustomDialog dialog;

        public CustomDialogBuilder(Context context) {
            dialog = new CustomDialog(context);
        }

        public CustomDialogBuilder setMessage(int messageId) {
            // The text is resolved through the dialog's own context, so messageId must be a string
            // resource.
            dialog.setMessage(dialog.getContext().getString(messageId));
            return this;
        }

        public CustomDialogBuilder setPositiveButton(String text, OnClickListener listener) {
            // A second call replaces this button's text and listener, because it uses the same
            // button slot.
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public CustomDialogBuilder setNegativeButton(String text, OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public CustomDialogBuilder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public CustomDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
