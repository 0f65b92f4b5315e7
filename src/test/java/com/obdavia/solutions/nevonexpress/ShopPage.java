package com.obdavia.solutions.nevonexpress;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import shopfront.ShopServer;

/**
 * Plays the WebView's part, which Robolectric's WebView does not: a page the app asked for is
 * fetched from the shop server stand-in (keeping the session cookie as a WebView does), added to
 * the history, its start and finish reach the app's WebViewClient, and the HTML the app's
 * JavaScript asks for reaches ExpressInterface.showHTML.
 */
final class ShopPage {

    static final String SHOP = "https://shopfront.example/";

    private final ShopServer server;
    private String cookie;

    ShopPage(ShopServer server) {
        this.server = server;
    }

    /** Loads the page the WebView was last asked for and returns its address. */
    String load(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        String html = url.contains("AppDataAPI.php") ? fetch(url) : "<body></body>";
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        if (shadowOf(web).getLastLoadedUrl().contains("ExpressInterface.showHTML")) {
            Object page = shadowOf(web).getJavascriptInterface("ExpressInterface");
            Method showHTML = page.getClass().getMethod("showHTML", String.class);
            showHTML.setAccessible(true);
            showHTML.invoke(page, html.replaceAll("</?html>", ""));
        }
        idle();
        return url;
    }

    /** The WebView signed in on an earlier run: it holds the session cookie. */
    void signedIn(String email, String password) throws Exception {
        fetch(SHOP + "AppDataAPI.php?type=1&id=" + email + "&pass=" + password + "586");
    }

    private String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + url.substring(SHOP.length())).openConnection();
        if (cookie != null) connection.setRequestProperty("Cookie", cookie);
        String set = connection.getHeaderField("Set-Cookie");
        if (set != null) cookie = set.split(";")[0];
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }
}
