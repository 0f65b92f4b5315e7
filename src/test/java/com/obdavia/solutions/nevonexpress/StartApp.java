package com.obdavia.solutions.nevonexpress;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdavia.solutions.nevonexpress.utility.MySingleton;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import shopfront.ShopServer;

/**
 * Starts the app: the shop server stand-in, then the launcher under Robolectric, pointed at the
 * stand-in. Robolectric's WebView loads nothing, so ShopPage plays the session page and the page
 * it leads to. Prints what the screen shows: each visible view's id, class and text. Not a test
 * (its name does not end in Test); run it with
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start();
        System.setProperty(MySingleton.SERVER_SETTING, server.url());
        try {
            MainWebViewActivity activity = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();
            WebView web = activity.findViewById(R.id.navigation_webview);
            ShopPage page = new ShopPage(server);
            page.load(web);
            page.load(web);
            print(activity);
        } finally {
            System.clearProperty(MySingleton.SERVER_SETTING);
            server.stop();
        }
    }

    /** Prints the activity's visible views, then those of each dialog on screen. */
    static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        Set<Dialog> dialogs = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialogs.add(dialog)) {
                System.out.println("Dialog: " + dialog.getClass().getSimpleName());
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "-";
        try {
            if (view.getId() != View.NO_ID) id = view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            id = "#" + Integer.toHexString(view.getId());
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + " " + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
