/*
 * A non-cancelable dialog that takes a search string. The save button checks that the field is not
 * empty, clears it and hands the text to a listener registered through the static
 * bindVersionClick. The dialog stays open after saving, and the cancel button is the only way to
 * close it.
 */
package com.obdavia.solutions.nevonexpress.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.snackbar.Snackbar;
import com.obdavia.solutions.nevonexpress.R;

public class InputDialog extends Dialog {

    public static final String TAG = "InputDialog";
    private Context mAppContext;
    /**
     * Static, so one listener is shared by every instance and the most recent bindVersionClick
     * wins. It must be bound before save is tapped.
     */
    private static AppVersionInterface mAppInterface;

    public InputDialog(@NonNull Context context) {
        super(context);
        this.mAppContext = context;
    }

    public InputDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mAppContext = context;
    }

    protected InputDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mAppContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version);
        // Back presses and outside touches do not close the dialog; only the cancel button
        // dismisses it.
        setCancelable(false);

        final EditText input = findViewById(R.id.dialog_input_text);
        AppCompatButton save = findViewById(R.id.input_search);
        AppCompatButton cancel = findViewById(R.id.input_cancel);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows a short Snackbar and does not call the listener.
                if (input.length() == 0){
                    Snackbar.make(view,"Enter search text",Snackbar.LENGTH_SHORT).show();
                    return;
                }
                String text = input.getText().toString();
                // The field is cleared before the callback, so the next search starts from an
                // empty box.
                input.setText("");
                mAppInterface.onSearchString(text);
                
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check avoids dismissing a dialog that is already hidden.
                if (isShowing())
                    dismiss();
            }
        });

    }



    public static void bindVersionClick(AppVersionInterface appVersionInterface) {
        mAppInterface = appVersionInterface;
    }

    public interface AppVersionInterface {
        void onSearchString(String queryText);
    }
}
