/*
 * Shows a sign-in form that only its two buttons can close. Sign In trims both fields and requires
 * both to be non-empty. It then stores the email, a logged-in flag and the password, clears the
 * password field, dismisses the dialog and calls the static listener with isSkipped false. If
 * storing throws, only onFailure is called and the dialog stays open. Skip dismisses the dialog
 * and calls onSuccess with isSkipped true, storing nothing.
 */
package com.obdavia.solutions.nevonexpress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.obdavia.solutions.nevonexpress.utility.PreferenceManager;

/**
 * A non-cancelable sign-in dialog. Sign In stores the email and password through PreferenceManager
 * and hands the product page to the listener; Skip goes on without a login.
 */
public class SignInDialog extends Dialog {

    /**
     * Passed to the listener by both buttons, so the caller gets the same page whether the user
     * signed in or skipped.
     */
    private static final String PRODUCT_URL = "https://shopfront.example/mfirst.php";
    /**
     * The context passed to the constructor; PreferenceManager is called with it.
     */
    private Context mAppContext;
    /**
     * Static, so one listener is shared by every instance. bindDialogInterface must be called
     * before Sign In or Skip is tapped.
     */
    private static DialogSignIn mDialogSignIn;

    public SignInDialog(@NonNull Context context) {
        super(context);
        this.mAppContext = context;
    }

    public SignInDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mAppContext = context;
    }

    protected SignInDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mAppContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_in);
        // Back presses and taps outside the dialog are ignored, so Sign In and Skip are the only
        // ways to leave it.
        setCancelable(false);

        final EditText email = findViewById(R.id.sign_in_email);
        final EditText password = findViewById(R.id.sign_in_password);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mail = email.getText().toString().trim();
                String pass = password.getText().toString().trim();
                // Checked after trim, so a field holding only spaces counts as empty and just
                // shows the Snackbar.
                if (mail.length() == 0 || pass.length() == 0) {
                    Snackbar.make(view, "Enter your email and password", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Marked logged in, so loadURL calls the login API with these credentials.
                    PreferenceManager.SaveUserCredentials(mAppContext, "", "", "", mail, "", "", true);
                    PreferenceManager.setUserPass(mAppContext, pass);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returns before dismiss, so the dialog stays on screen and the user can try
                    // again.
                    mDialogSignIn.onFailure();
                    return;
                }
                // Clears the typed password from the field before the dialog closes.
                password.setText("");
                dismiss();
                mDialogSignIn.onSuccess(false, PRODUCT_URL);
            }
        });

        findViewById(R.id.sign_in_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Dismisses without touching the stored credentials, so whatever PreferenceManager
                // already holds is left as it is.
                mDialogSignIn.onSuccess(true, PRODUCT_URL);
            }
        });
    }

    /**
     * Replaces any listener bound earlier, for every SignInDialog instance.
     */
    public static void bindDialogInterface(DialogSignIn dialogSignIn) {
        mDialogSignIn = dialogSignIn;
    }

    /**
     * isSkipped is true only when the user pressed Skip, and url is always PRODUCT_URL. onFailure
     * is called only when saving the credentials throws.
     */
    public interface DialogSignIn {
        void onSuccess(boolean isSkipped, String url);

        void onFailure();
    }
}
