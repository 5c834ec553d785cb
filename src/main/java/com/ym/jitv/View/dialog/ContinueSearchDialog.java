/*
 * Builds a two-button dialog from the upnp_continue_search layout that cannot be cancelled. It
 * shows a title, a primary message or custom view, and an optional second message. The setters
 * only store values; create() inflates the layout, fills it, wires the confirm and cancel
 * listeners and returns the result. The returned object is an UpdateDialog rather than a
 * ContinueSearchDialog, so callers hold it through that type. Because the back key and outside
 * touches do not dismiss it, the button listeners have to close it.
 */
package com.ym.jitv.View.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ym.jitv.R;

/**
 * Adds only constructors to Dialog; ContinueSearchBuilder.create() instantiates UpdateDialog
 * instead of this class.
 */
public class ContinueSearchDialog extends Dialog {

    public ContinueSearchDialog(Context context, int theme) {
        super(context, theme);
    }

    public ContinueSearchDialog(Context context) {
        super(context);
    }

    /**
     * Stores the pending values for one dialog. A null field tells create() to hide that button or
     * leave that text as it is in the layout.
     */
    public static class ContinueSearchBuilder {
        private Context context;
        private String  positiveText;
        private String  negativeText;
        private String  message1;
        private String  title;
        private String  message2;
        private View    contentView;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;



        public ContinueSearchBuilder(Context context) {
            this.context = context;
        }

        public com.ym.jitv.View.dialog.ContinueSearchDialog.ContinueSearchBuilder setMessage1(String message) {
            this.message1 = message;
            return this;
        }

        /**
         * The cast to String throws ClassCastException if the resource comes back as a
         * CharSequence that is not a String, for example styled text.
         */
        public com.ym.jitv.View.dialog.ContinueSearchDialog.ContinueSearchBuilder setMessage1(int message) {
            this.message1 = (String) context.getText(message);
            return this;
        }

        /**
         * message2 fills its own TextView whatever create() decides between message1 and
         * contentView.
         */
        public com.ym.jitv.View.dialog.ContinueSearchDialog.ContinueSearchBuilder setMessage2(String message) {
            this.message2 = message;
            return this;
        }

        public com.ym.jitv.View.dialog.ContinueSearchDialog.ContinueSearchBuilder setMessage2(int message) {
            this.message2 = (String) context.getText(message);
            return this;
        }

        public com.ym.jitv.View.dialog.ContinueSearchDialog.ContinueSearchBuilder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public com.ym.jitv.View.dialog.ContinueSearchDialog.ContinueSearchBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The view is used only when message1 is null, and it replaces every child of the content
         * container.
         */
        public com.ym.jitv.View.dialog.ContinueSearchDialog.ContinueSearchBuilder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public com.ym.jitv.View.dialog.ContinueSearchDialog.ContinueSearchBuilder setPositiveButton(int positiveText,
                                                                          DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public com.ym.jitv.View.dialog.ContinueSearchDialog.ContinueSearchBuilder setPositiveButton(String positiveText,
                                                                          DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Resolves the label immediately. The listener is kept only for use in create(), which
         * attaches it when the label is non-null.
         */
        public com.ym.jitv.View.dialog.ContinueSearchDialog.ContinueSearchBuilder setNegativeButton(int negativeText,
                                                                          DialogInterface.OnClickListener listener) {
            this.negativeText = (String)context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        public com.ym.jitv.View.dialog.ContinueSearchDialog.ContinueSearchBuilder setNegativeButton(String negativeText,
                                                                          DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        
        /**
         * Builds an UpdateDialog with R.style.Dialog, but with this file's own layout. The fields
         * and getters of UpdateDialogBuilder play no part here.
         */
        public com.ym.jitv.View.dialog.UpdateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final com.ym.jitv.View.dialog.UpdateDialog dialog = new com.ym.jitv.View.dialog.UpdateDialog(context,
                    R.style.Dialog);
            // A null root discards the root's XML layout params, which is why explicit width and
            // height params are passed when the view is attached.
            View layout = inflater.inflate(R.layout.upnp_continue_search, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            // set positive button text and listener
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // A label without a listener leaves the button visible with no handler attached by
                // this code.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The listener receives the UpdateDialog and BUTTON_POSITIVE.
                                    // Nothing here dismisses the dialog, so the listener has to do
                                    // that itself.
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
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                // The same rule applies as for the confirm button: a null label hides the cancel
                // button, and a null listener leaves it without a handler.
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Passes BUTTON_NEGATIVE so a single listener shared by both
                                    // buttons can tell which one was clicked.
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

            // Applied after the message1/contentView choice. With no message2, the TextView keeps
            // the layout's own text.
            if (message2 != null){
                ((TextView) layout.findViewById(R.id.message2))
                        .setText(message2);
            }

            dialog.setContentView(layout);
            // With cancelable set to false, neither the back key nor a touch outside the dialog
            // dismisses it.
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            return dialog;
        }
    }
}
