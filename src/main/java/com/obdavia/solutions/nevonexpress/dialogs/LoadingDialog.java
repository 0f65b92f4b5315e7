/*
 * A non-cancelable loading dialog that plays an animated SVG in a loop. The view and the listeners
 * are set up in onCreate, which runs inside the first show before the show callback fires, so the
 * first show already starts the animation. The state listener restarts the animation each time it
 * reaches STATE_FINISHED, and dismissing the dialog resets it so the next show begins from the
 * start.
 */
package com.obdavia.solutions.nevonexpress.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaredrummler.android.widget.AnimatedSvgView;
import com.obdavia.solutions.nevonexpress.R;

public class LoadingDialog extends Dialog {

    private Context mAppContext;
    /**
     * Null until onCreate has run, which is why both listeners check it.
     */
    private AnimatedSvgView animatedSvgView;

    public LoadingDialog(@NonNull Context context) {
        super(context);
        this.mAppContext = context;
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mAppContext = context;
    }

    protected LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mAppContext = context;
    }


    /**
     * Restarting on STATE_FINISHED makes the trace animation repeat for as long as the dialog is
     * shown.
     */
    private AnimatedSvgView.OnStateChangeListener animatinState = new AnimatedSvgView.OnStateChangeListener() {
        @Override
        public void onStateChange(int state) {
            switch (state) {
                case AnimatedSvgView.STATE_FINISHED:
                    animatedSvgView.start();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        setCancelable(false);


        animatedSvgView = findViewById(R.id.animated_svg_view);
        // Both trace colours are the same maroon, so the whole trace is drawn in one colour.
        animatedSvgView.setTraceColors(new int[]{
                mAppContext.getResources().getColor(R.color.maroon),
                mAppContext.getResources().getColor(R.color.maroon)
        });

        animatedSvgView.setOnStateChangeListener(animatinState);
        setOnShowListener(mShowListener);
        setOnDismissListener(mDismissListener);

    }

    private OnShowListener mShowListener = new OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
            // Guards against the listener firing before onCreate has found the view.
            if (animatedSvgView!=null) {
                animatedSvgView.start();
            }
        }
    };

    private OnDismissListener mDismissListener = new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {

            if (animatedSvgView != null) {
                // The reset puts the animation back at its start, so it does not carry on from
                // where it stopped at the next show.
                animatedSvgView.reset();
            }
        }
    };
}
