/*
 * Builds a themed dialog with a title, one confirm button and either a text message or a
 * caller-supplied view, using the update_connection_timeout layout. Callers chain the builder's
 * setters, which only record values, then call create(), which inflates the layout, copies the
 * recorded values into it and wires the click listener. Every value is read only at create() time,
 * so a setter called after create() does not change a dialog that has already been returned.
 */
package com.ym.jitv.View.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ym.jitv.R;

/**
 * Adds only constructors to Dialog; all of the content setup happens in
 * ConnectionTimeoutBuilder.create(), which uses the two-argument form with R.style.Dialog.
 */
public class ConnectionTimeoutDialog extends Dialog {

    public ConnectionTimeoutDialog(Context context, int theme) {
        super(context, theme);
    }

    public ConnectionTimeoutDialog(Context context) {
        super(context);
    }

    /**
     * Holds the pending text, view and listeners for one dialog. Every field stays null until it
     * is set, and create() uses null to decide which parts to hide or skip.
     */
    public static class ConnectionTimeoutBuilder {
        private Context context;
        private String  positiveText;
        private String  negativeText;
        private String  message1;
        private String  title;
        private View    contentView;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;



        public ConnectionTimeoutBuilder(Context context) {
            this.context = context;
        }

        public com.ym.jitv.View.dialog.ConnectionTimeoutDialog.ConnectionTimeoutBuilder setMessage1(String message) {
            this.message1 = message;
            return this;
        }

        /**
         * Resolves the resource immediately with the builder's context. The cast throws
         * ClassCastException if getText returns a CharSequence that is not a String, as it can for
         * styled text.
         */
        public com.ym.jitv.View.dialog.ConnectionTimeoutDialog.ConnectionTimeoutBuilder setMessage1(int message) {
            this.message1 = (String) context.getText(message);
            return this;
        }

        public com.ym.jitv.View.dialog.ConnectionTimeoutDialog.ConnectionTimeoutBuilder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public com.ym.jitv.View.dialog.ConnectionTimeoutDialog.ConnectionTimeoutBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * A view given here is shown only when message1 is still null at create() time.
         */
        public com.ym.jitv.View.dialog.ConnectionTimeoutDialog.ConnectionTimeoutBuilder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * The text and the listener are stored together because create() attaches the listener
         * only when the text is non-null.
         */
        public com.ym.jitv.View.dialog.ConnectionTimeoutDialog.ConnectionTimeoutBuilder setPositiveButton(int positiveText,
                                                                          DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public com.ym.jitv.View.dialog.ConnectionTimeoutDialog.ConnectionTimeoutBuilder setPositiveButton(String positiveText,
                                                                          DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public com.ym.jitv.View.dialog.ConnectionTimeoutDialog.ConnectionTimeoutBuilder setNegativeButton(int negativeText,
                                                                          DialogInterface.OnClickListener listener) {
            this.negativeText = (String)context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public com.ym.jitv.View.dialog.ConnectionTimeoutDialog.ConnectionTimeoutBuilder setNegativeButton(String negativeText,
                                                                          DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }


        /**
         * Each call builds a new dialog from the current builder state, so two calls give two
         * separate dialogs that share the same listener objects.
         */
        public com.ym.jitv.View.dialog.ConnectionTimeoutDialog create() {
            Log.e("CustomLowVersionUpda","LayoutInflater inflater = (LayoutInflater) context.getSystemServ");
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Log.e("CustomLowVersionUpda", "instantiate the dialog with the custom Theme");
            // instantiate the dialog with the custom Theme
            final com.ym.jitv.View.dialog.ConnectionTimeoutDialog dialog = new com.ym.jitv.View.dialog.ConnectionTimeoutDialog(context,
                    R.style.Dialog);
            Log.e("CustomLowVersionUpda", "View layout = inflater.inflate(R.layout.update_connection_time");
            // Inflating with a null root drops the root's XML layout params, so the next call
            // attaches the view with an explicit FILL_PARENT width and WRAP_CONTENT height.
            View layout = inflater.inflate(R.layout.update_connection_timeout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            Log.e("CustomLowVersionUpda","((TextView) layout.findViewById(R.id.title)");
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            // set positive button text and listener
            Log.e("CustomLowVersionUpda", "if (positiveButtonText != null)");
            // If text is set but no listener is given, the button shows its label and this code
            // attaches no click handler. If no text is set, the confirm button is hidden.
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The listener receives this dialog and BUTTON_POSITIVE.
                                    // Nothing here dismisses the dialog, so the listener must call
                                    // dismiss() if the dialog should close.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                Log.e("CustomLowVersionUpda","if no confirm button just set the visibility to GONE");
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
           // message1 takes priority over contentView. A custom view replaces the children of the
           // content container only when message1 is null, and if both are null the inflated
           // layout's own text stays as it is.
           Log.e("CustomLowVersionUpda", "set the content message");
            // set the content message
            if (message1 != null) {
                ((TextView) layout.findViewById(R.id.message1))
                        .setText(message1);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            Log.e("CustomLowVersionUpda", "dialog.setContentView(layout);");
            // Makes the same inflated layout the dialog's content. The lookups above were made on
            // the inflated view directly, so they do not depend on this call.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
