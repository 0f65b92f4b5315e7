/*
 * A non-cancelable dialog shown when there is no network. Reload asks Utility whether a connection
 * exists and only then calls a listener bound through the static bindInternetClick. The dialog
 * does not dismiss itself. The exit button is hidden, and pressing back twice in a row finishes
 * the host activity, with a toast on the first press.
 */
package com.obdavia.solutions.nevonexpress.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obdavia.solutions.nevonexpress.R;
import com.obdavia.solutions.nevonexpress.helper.Utility;

public class InternetDialog extends Dialog {

    private Context mAppContext;
    private Button buttonReload;
    private static InternetClick internetClick;
    /**
     * Tracks the first of two back presses. A reload tap resets it, so the two presses must come
     * without a reload between them.
     */
    private boolean clickedOnce = false;

    public InternetDialog(final Context context) {
        super(context);
        this.mAppContext = context;
    }

    public InternetDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mAppContext = context;
    }

    protected InternetDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mAppContext = context;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internet_error_dialog);
        setCancelable(false);

        buttonReload = findViewById(R.id.errorButtonReload);

        buttonReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickedOnce = false;

                // With no connection the tap does nothing visible, and the dialog stays up for
                // another try.
                if (Utility.checkInternetConnection(mAppContext)) {
                    internetClick.onReloadClick(view);

                }
            }
        });

        // The exit button is hidden because exiting is done with the double back press.
        findViewById(R.id.errorButtonExit).setVisibility(View.GONE);
    }

    public static void bindInternetClick(InternetClick click) {
        internetClick = click;
    }


    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, this super call does not close it.
        super.onBackPressed();
        if (clickedOnce) {
            // If the constructor was given a non-Activity context, the cast fails and the
            // exception is only printed.
            try {
                ((Activity) mAppContext).finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mAppContext, "Click again to exit", Toast.LENGTH_SHORT).show();
            clickedOnce = true;
        }
    }

    public interface InternetClick {
        void onReloadClick(View view);
    }
}
