/*
 * Builds a two-button dialog from the updatedialog layout on a transparent window. It shows a
 * title, a second title, a primary message or custom view, an optional second message, a progress
 * area and a never-notify checkbox. The setters store values; create() inflates the layout, fills
 * it, wires both button listeners and keeps references to the buttons and progress views for the
 * getters. The checkbox writes its state into the builder's neverNotify field, so a caller reads
 * isNeverNotify() on the same builder, for example inside a button listener, to get the choice.
 * Until create() runs, the getters return null and isNeverNotify() returns false.
 */
package com.ym.jitv.View.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ym.jitv.R;

/**
 * Besides its own builder, this class is also instantiated by ContinueSearchBuilder.create(), so
 * an UpdateDialog is not always built from the updatedialog layout.
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public UpdateDialog(Context context) {
        super(context);
    }

    /**
     * Holds the pending values and, after create(), the views and checkbox state that the getters
     * expose.
     */
    public static class UpdateDialogBuilder {
        private Context context;
        private String positiveText;
        private String message1;
        private String title;
        private String message2;
        private String secondTitle;
        private String negativeText;
        private View contentView;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        /**
         * The buttons are typed as TextView, so any TextView with these ids works. Both getters
         * return null before create().
         */
        public TextView getPositiveButton() {
            return positiveButton;
        }

        public TextView getNegativeButton() {
            return negativeButton;
        }

        private TextView positiveButton;
        private TextView negativeButton;

        private ProgressBar progressBar = null;
        private TextView progressText = null;
        private FrameLayout progressLayout = null;
        /**
         * Starts false and changes only through the checkbox listener, which fires on a change and
         * not on the initial state. Reusing the builder for another create() keeps the last value.
         */
        private boolean neverNotify;

        public ProgressBar getProgressBar() {
            return this.progressBar;
        }

        public TextView getProgressText() {
            return this.progressText;
        }

        public View getProgressLayout() {
            return this.progressLayout;
        }

        /**
         * Reflects the checkbox at the moment of the call. Read it after the user acts, for
         * example in a button listener.
         */
        public boolean isNeverNotify() {
            return neverNotify;
        }

        public UpdateDialogBuilder(Context context) {
            this.context = context;
        }

        public com.ym.jitv.View.dialog.UpdateDialog.UpdateDialogBuilder setMessage1(String message) {
            this.message1 = message;
            return this;
        }

        public com.ym.jitv.View.dialog.UpdateDialog.UpdateDialogBuilder setMessage1(int message) {
            this.message1 = (String) context.getText(message);
            return this;
        }

        public com.ym.jitv.View.dialog.UpdateDialog.UpdateDialogBuilder setMessage2(String message) {
            this.message2 = message;
            return this;
        }

        public com.ym.jitv.View.dialog.UpdateDialog.UpdateDialogBuilder setMessage2(int message) {
            this.message2 = (String) context.getText(message);
            return this;
        }

        public com.ym.jitv.View.dialog.UpdateDialog.UpdateDialogBuilder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public com.ym.jitv.View.dialog.UpdateDialog.UpdateDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public com.ym.jitv.View.dialog.UpdateDialog.UpdateDialogBuilder setSecondTitle(int title) {
            this.secondTitle = (String) context.getText(title);
            return this;
        }

        public com.ym.jitv.View.dialog.UpdateDialog.UpdateDialogBuilder setSecondTitle(String title) {
            this.secondTitle = title;
            return this;
        }

        public com.ym.jitv.View.dialog.UpdateDialog.UpdateDialogBuilder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * The cast to String throws ClassCastException if the resource is not returned as a
         * String. The listener is attached only when this text is non-null.
         */
        public com.ym.jitv.View.dialog.UpdateDialog.UpdateDialogBuilder setPositiveButton(int positiveText,
                                                                                          DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public com.ym.jitv.View.dialog.UpdateDialog.UpdateDialogBuilder setPositiveButton(String positiveText,
                                                                                          DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * A null label hides the cancel button in create(). A null listener leaves the button
         * visible with no handler.
         */
        public com.ym.jitv.View.dialog.UpdateDialog.UpdateDialogBuilder setNegativeButton(int negativeText,
                                                                                          DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public com.ym.jitv.View.dialog.UpdateDialog.UpdateDialogBuilder setNegativeButton(String negativeText,
                                                                                          DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }


        /**
         * Each call creates a new dialog and overwrites the stored references and the listener
         * targets, so the getters and isNeverNotify() track only the latest dialog.
         */
        public com.ym.jitv.View.dialog.UpdateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final com.ym.jitv.View.dialog.UpdateDialog dialog = new com.ym.jitv.View.dialog.UpdateDialog(context,
                    R.style.Dialog);
            // set bg color tranparent
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // A null root drops the root's XML layout params, so explicit FILL_PARENT and
            // WRAP_CONTENT params are supplied when the view is attached.
            View layout = inflater.inflate(R.layout.updatedialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.second_title)).setText(secondTitle);

            // The layout must contain checkbox_nevernotify, because the next line calls a method
            // on the result without a null check.
            CheckBox checkBox_neverNotify = (CheckBox)layout.findViewById(R.id.checkbox_nevernotify);
            checkBox_neverNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Log.e("CustomUpdateDialog", "====>>>>>onCheckedChanged: " + isChecked);
                    // Writes into the enclosing builder rather than the dialog, which is why
                    // callers query the builder to get the choice.
                    neverNotify = isChecked;
                }
            });

            // set positive button text and listener
            this.positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
            // All of these references are stored before the text checks, so the getters return the
            // views even when a button ends up hidden.
            this.negativeButton = (TextView) layout.findViewById(R.id.negativeButton);
            this.progressBar = (ProgressBar) layout.findViewById(R.id.update_progress);
            this.progressText = (TextView) layout.findViewById(R.id.update_progressText);
            this.progressLayout = (FrameLayout) layout.findViewById(R.id.progressBarLayout);

            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // A label without a listener leaves the button visible, and this code attaches no
                // handler to it.
                if (positiveListener != null) {
                    layout.findViewById(R.id.positiveButton)
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The listener receives the dialog and BUTTON_POSITIVE.
                                    // Nothing here dismisses the dialog, so the listener must call
                                    // dismiss() if it should close.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }

            // set negative button text and listener
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                // This mirrors the confirm button: the cancel listener is attached only when both
                // the label and the listener are set.
                if (negativeListener != null) {
                    layout.findViewById(R.id.negativeButton)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // BUTTON_NEGATIVE lets one listener serve both buttons and
                                    // tell them apart by the which argument.
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }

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

            // Applied whatever the message1/contentView choice was. A null value keeps the
            // layout's default text.
            if (message2 != null) {
                ((TextView) layout.findViewById(R.id.message2))
                        .setText(message2);
            }

            // Makes the inflated layout the dialog's whole content. The view references stored
            // above were taken from this same layout.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
