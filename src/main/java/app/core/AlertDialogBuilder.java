/*
 * Collects a dialog's title, message, buttons, custom view and cancelability in a Params object,
 * then turns them into an appcompat AlertDialog in one pass. Callers set fields directly on
 * Builder.params, then call create for a dialog or show to create and display it. Each create call
 * builds a new dialog from the params as they stand at that moment.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Dialog builder whose callers fill in {@link Builder#params} field by field; appcompat's
 * AlertDialog.Builder builds and shows the dialog from them.
 */
public final class AlertDialogBuilder {

    private AlertDialogBuilder() {
    }

    /** What a dialog is built from. Unset fields leave that part out. */
    public static final class Params {
        public final Context context;
        public CharSequence title;
        public CharSequence message;
        /**
         * Defaults to true, so the back key dismisses the dialog unless a caller sets this to
         * false.
         */
        public boolean cancelable = true;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        /** The dialog's third (neutral) button, used by dialogs with a single button. */
        public CharSequence buttonText;
        public DialogInterface.OnClickListener buttonListener;
        public View view;
        public int viewLayoutResId;
        public boolean viewSpacingSpecified;

        Params(Context context) {
            this.context = context;
        }
    }

    public static final class Builder {
        public final Params params;

        public Builder(Context context) {
            params = new Params(context);
        }

        public AlertDialog create() {
            AlertDialog.Builder builder = new AlertDialog.Builder(params.context);
            if (params.title != null) {
                builder.setTitle(params.title);
            }
            if (params.message != null) {
                builder.setMessage(params.message);
            }
            // A button is added only when its text is set, so a listener without text is ignored;
            // text with a null listener gives a button that only dismisses the dialog.
            if (params.positiveButtonText != null) {
                builder.setPositiveButton(params.positiveButtonText, params.positiveButtonListener);
            }
            if (params.negativeButtonText != null) {
                builder.setNegativeButton(params.negativeButtonText, params.negativeButtonListener);
            }
            if (params.buttonText != null) {
                builder.setNeutralButton(params.buttonText, params.buttonListener);
            }
            // A View wins over a layout resource when both are set; a viewLayoutResId of 0 means
            // no layout.
            if (params.view != null) {
                builder.setView(params.view);
            } else if (params.viewLayoutResId != 0) {
                builder.setView(params.viewLayoutResId);
            }
            builder.setCancelable(params.cancelable);
            return builder.create();
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
