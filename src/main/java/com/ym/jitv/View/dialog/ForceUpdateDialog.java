/*
 * Builds a one-button dialog from the forceupdatedialog layout, with a title, a second title, a
 * primary message or custom view, and an optional second message. The setters store values;
 * create() inflates the layout and fills it. create() also keeps references to the confirm button,
 * the progress bar, the progress text and the forceUpdate_Layout container, and the getters hand
 * these out so callers can change them while the dialog is showing. The getters return null until
 * create() has run, and after a later create() they point only into the newest dialog.
 */
package com.ym.jitv.View.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ym.jitv.R;

public class ForceUpdateDialog extends Dialog {

    public ForceUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public ForceUpdateDialog(Context context) {
        super(context);
    }

    /**
     * Stores the pending values and, after create(), the view references exposed by the getters.
     */
    public static class ForceUpdateBuilder {
        private Context context;
        private String  positiveText;
        private String  message1;
        private String  title;
        private String  message2;
        private String  secondTitle;
        private View    contentView;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private Button positiveButton = null;

        private ProgressBar progressBar = null;
        private TextView progressText = null;
        private FrameLayout updateLayout = null;

        /**
         * All four getters return null until create() has run.
         */
        public Button getPositiveButton(){
            return this.positiveButton;
        }
        public ProgressBar getProgressBar(){
            return this.progressBar;
        }
        public TextView getProgressText(){
            return this.progressText;
        }
        public View getUpdateLayout(){
            return this.updateLayout;
        }

        public ForceUpdateBuilder(Context context) {
            this.context = context;
        }

        public com.ym.jitv.View.dialog.ForceUpdateDialog.ForceUpdateBuilder setMessage1(String message) {
            this.message1 = message;
            return this;
        }

        public com.ym.jitv.View.dialog.ForceUpdateDialog.ForceUpdateBuilder setMessage1(int message) {
            this.message1 = (String) context.getText(message);
            return this;
        }

        public com.ym.jitv.View.dialog.ForceUpdateDialog.ForceUpdateBuilder setMessage2(String message) {
            this.message2 = message;
            return this;
        }

        public com.ym.jitv.View.dialog.ForceUpdateDialog.ForceUpdateBuilder setMessage2(int message) {
            this.message2 = (String) context.getText(message);
            return this;
        }



        /**
         * Shown in second_title. create() always calls setText on that view, so a null value
         * leaves it empty.
         */
        public com.ym.jitv.View.dialog.ForceUpdateDialog.ForceUpdateBuilder setSecondTitle(int title) {
            this.secondTitle = (String) context.getText(title);
            return this;
        }

        public com.ym.jitv.View.dialog.ForceUpdateDialog.ForceUpdateBuilder setSecondTitle(String title) {
            this.secondTitle = title;
            return this;
        }

        public com.ym.jitv.View.dialog.ForceUpdateDialog.ForceUpdateBuilder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public com.ym.jitv.View.dialog.ForceUpdateDialog.ForceUpdateBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public com.ym.jitv.View.dialog.ForceUpdateDialog.ForceUpdateBuilder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * The cast to String throws ClassCastException if getText returns a CharSequence that is
         * not a String. The listener is attached only when this text is non-null.
         */
        public com.ym.jitv.View.dialog.ForceUpdateDialog.ForceUpdateBuilder setPositiveButton(int positiveText,
                                                                          DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        public com.ym.jitv.View.dialog.ForceUpdateDialog.ForceUpdateBuilder setPositiveButton(String positiveText,
                                                                          DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }


        /**
         * Each call creates a new dialog and overwrites the stored view references, so the getters
         * describe only the dialog returned last.
         */
        public com.ym.jitv.View.dialog.ForceUpdateDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final com.ym.jitv.View.dialog.ForceUpdateDialog dialog = new com.ym.jitv.View.dialog.ForceUpdateDialog(context,
                    R.style.Dialog);
            // A null root drops the root's XML layout params, so explicit FILL_PARENT and
            // WRAP_CONTENT params are supplied on the next line.
            View layout = inflater.inflate(R.layout.forceupdatedialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.second_title)).setText(secondTitle);
            // set positive button text and listener
            this.positiveButton = (Button)layout.findViewById(R.id.positiveButton);
            // These references are stored before the positiveText check, so the getters work
            // whether or not a confirm button was configured. When positiveText is null, the
            // stored button is the one hidden below.
            this.progressBar = (ProgressBar)layout.findViewById(R.id.update_progress);
            this.progressText = (TextView)layout.findViewById(R.id.update_progressText);
            this.updateLayout = (FrameLayout)layout.findViewById(R.id.forceUpdate_Layout);

            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // A label without a listener leaves the button visible, and this code attaches no
                // handler to it.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The listener receives the dialog and BUTTON_POSITIVE.
                                    // Nothing here dismisses the dialog, so the listener must do
                                    // so if the dialog should close.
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

            // Set separately from the message1/contentView choice. A null value keeps the layout's
            // own text.
            if (message2 != null){
                ((TextView) layout.findViewById(R.id.message2))
                        .setText(message2);
            }

            // Makes the same inflated layout the whole dialog content. The lookups above used the
            // inflated view directly.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
