/*
 * Runs the main web-view screen under Robolectric against a local shop server whose address
 * reaches the app through a system property. ShopPage performs the page loads that Robolectric's
 * WebView does not. The tests follow the session check, which is the type=3 API page, and the
 * sign-in dialog and its outcomes. They also cover the bottom bar's search, orders, cart, contact
 * and tools entries, offline handling through the internet dialog, back navigation,
 * storage-permission downloads, and the link filter in getURL. setUp gives every test a fresh
 * server, property and ShopPage, and tearDown clears them. start replaces any running activity, so
 * a second start acts as a new launch that keeps saved preferences and ShopPage's session cookie.
 */
package com.obdavia.solutions.nevonexpress;

import static com.obdavia.solutions.nevonexpress.ShopPage.SHOP;
import static com.obdavia.solutions.nevonexpress.ShopPage.await;
import static com.obdavia.solutions.nevonexpress.ShopPage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.calculator.u_converter.UnitArea;
import com.google.android.material.R.id;
import com.obdavia.solutions.nevonexpress.dialogs.InputDialog;
import com.obdavia.solutions.nevonexpress.dialogs.InternetDialog;
import com.obdavia.solutions.nevonexpress.dialogs.LoadingDialog;
import com.obdavia.solutions.nevonexpress.ocr.QRBarcodeActivity;
import com.obdavia.solutions.nevonexpress.utility.MySingleton;
import com.obdavia.solutions.nevonexpress.utility.PreferenceManager;
import com.velverio.controller.BTconnection;
import com.velverio.controller.helper.UITestActivity;
import com.velverio.controller.usb.UsbTerminalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopfront.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MainWebViewActivityTest {

    private ShopServer server;
    private ShopPage page;
    /**
     * This is the controller of the current activity, kept so start can pause, stop and destroy it
     * before building the next one.
     */
    private ActivityController<MainWebViewActivity> running;
    private MainWebViewActivity activity;
    private WebView web;

    @Before
    public void setUp() {
        // The property is set before any activity is built, so the app's first request already
        // goes to this test's server.
        server = ShopServer.start();
        System.setProperty(MySingleton.SERVER_SETTING, server.url());
        page = new ShopPage(server);
    }

    @After
    public void tearDown() {
        // The property is cleared so the next test's setUp sets the address of its own server.
        System.clearProperty(MySingleton.SERVER_SETTING);
        server.stop();
    }

    private void start(Intent intent) {
        // The previous activity is torn down first so only one activity is live. Preferences it
        // wrote stay for the new one.
        if (running != null) running.pause().stop().destroy();
        running = Robolectric.buildActivity(MainWebViewActivity.class, intent).setup();
        activity = running.get();
        web = activity.findViewById(R.id.navigation_webview);
    }

    /** Starts the app and plays the session page and the page it leads to. */
    private void startAndCheckSession() throws Exception {
        start(null);
        // The first load must be the session check. Loading it through ShopPage runs the app's
        // page callbacks and JavaScript interface, which ask for the next page; the second load
        // plays that page.
        assertEquals(SHOP + "AppDataAPI.php?type=3", page.load(web));
        page.load(web);
    }

    private String url() {
        // This reports the last address the app asked the WebView to load, not what ShopPage
        // pushed into history.
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Robolectric keeps dismissed dialogs in its shown list, so isShowing filters out old ones.
     * Null means none of that type is on screen.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (type.isInstance(dialog) && dialog.isShowing()) return dialog;
        return null;
    }

    private static String snackbar(Dialog dialog) {
        // Idling first lets posted work show the snackbar before its text is read.
        idle();
        return ((TextView) dialog.findViewById(id.snackbar_text)).getText().toString();
    }

    private void signIn(String email, String password) {
        // This expects the sign-in dialog to be showing; if it is not, dialog is null and the next
        // line throws.
        Dialog dialog = shown(SignInDialog.class);
        ((EditText) dialog.findViewById(R.id.sign_in_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.sign_in_password)).setText(password);
        dialog.findViewById(R.id.sign_in_button).performClick();
    }

    /** Searches from the bottom bar's search dialog. */
    private void search(String text) {
        // lay_whats_new opens the input dialog that the search text goes into.
        activity.findViewById(R.id.lay_whats_new).performClick();
        Dialog input = shown(InputDialog.class);
        ((EditText) input.findViewById(R.id.dialog_input_text)).setText(text);
        input.findViewById(R.id.input_search).performClick();
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first active network seen is remembered. Going offline sets null, and going back
        // online must restore that same object.
        NetworkInfo network = manager.getActiveNetworkInfo() != null ? manager.getActiveNetworkInfo() : connected;
        connected = network;
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    private NetworkInfo connected;

    @Test
    public void startWithoutSessionClearsTheUserAndAsksToSignIn() throws Exception {
        start(null);
        // A user is stored before the session check answers, so the check's no-session answer must
        // clear these values.
        PreferenceManager.SaveUserCredentials(activity, "7", "Old", "1", "old@example.com", "x", "y", true);
        PreferenceManager.SetInternalSession(activity, true);
        page.load(web);
        // A no-session answer signs the user out, clears the internal session and user id, shows
        // the sign-in dialog, and leaves the product page loaded.
        assertNotNull(shown(SignInDialog.class));
        assertFalse(PreferenceManager.isUserLoggedIn(activity));
        assertFalse(PreferenceManager.getInternalSession(activity));
        assertEquals("", PreferenceManager.getUserId(activity));
        assertEquals(SHOP + "mfirst.php", url());
    }

    @Test
    public void signInWithKnownUserSavesTheUserAndTheNextStartFindsTheSession() throws Exception {
        startAndCheckSession();
        signIn("asha@example.com", "asha123");
        assertNull(shown(SignInDialog.class));
        await(() -> url().contains("type=1"));
        // The email is percent-encoded and the password is sent with 586 appended.
        assertEquals(SHOP + "AppDataAPI.php?type=1&id=asha%40example.com&pass=asha123586", url());
        assertEquals("asha@example.com", PreferenceManager.getUserId(activity));
        assertTrue(PreferenceManager.isUserLoggedIn(activity));
        page.load(web);
        assertEquals(SHOP + "mfirst.php", url());

        // The second start is a new launch. ShopPage still holds the cookie, so the session check
        // finds the user, skips the sign-in dialog and shows the product page.
        startAndCheckSession();
        assertNull(shown(SignInDialog.class));
        assertTrue(PreferenceManager.getInternalSession(activity));
        // urltext shows the address of the loaded page.
        assertEquals(SHOP + "mfirst.php", ((TextView) activity.findViewById(R.id.urltext)).getText().toString());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void signInSendsAnyPasswordWhole() throws Exception {
        // his password holds &, # and +; his city and state are blank, the answer's last fields
        startAndCheckSession();
        signIn("ravi@example.com", "r&d #7+");
        await(() -> url().contains("type=1"));
        // The characters &, #, + and space become %26, %23, %2B and %20, so none of them splits or
        // ends the query. A raw + would be read as a space by form decoding.
        assertEquals(SHOP + "AppDataAPI.php?type=1&id=ravi%40example.com&pass=r%26d%20%237%2B586", url());
        assertTrue(PreferenceManager.isUserLoggedIn(activity));
    }

    @Test
    public void signInWithWrongPasswordShowsInvalidCredentialsAndOkClearsThem() throws Exception {
        startAndCheckSession();
        signIn("asha@example.com", "wrong");
        // The sign-in answer arrives through the looper, so await idles it until the alert
        // appears.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid Credentials", shadowOf(alert).getTitle().toString());
        // OK clears the stored password and opens the sign-in dialog again, while the product page
        // stays loaded.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(PreferenceManager.isUserLoggedIn(activity));
        assertEquals("", PreferenceManager.getUserPass(activity));
        assertNotNull(shown(SignInDialog.class));
        assertEquals(SHOP + "mfirst.php", url());
    }

    @Test
    public void signInWithTheServerUnreachableShowsTheInternetDialogWhoseReloadSignsIn() throws Exception {
        startAndCheckSession();
        // With the server stopped the request fails. The internet dialog shows and no loading
        // dialog is left on screen.
        server.stop();
        signIn("asha@example.com", "asha123");
        await(() -> shown(InternetDialog.class) != null);
        Dialog dialog = shown(InternetDialog.class);
        assertNull(shown(LoadingDialog.class));

        // A new server gets a new address, so the property is set again before Reload repeats the
        // sign-in with the same email and password.
        server = ShopServer.start();
        System.setProperty(MySingleton.SERVER_SETTING, server.url());
        dialog.findViewById(R.id.errorButtonReload).performClick();
        assertFalse(dialog.isShowing());
        await(() -> url().contains("type=1"));
        assertEquals(SHOP + "AppDataAPI.php?type=1&id=asha%40example.com&pass=asha123586", url());
    }

    @Test
    public void signInRefusesAnEmptyField() throws Exception {
        startAndCheckSession();
        // An empty field keeps the dialog open with a snackbar and sends nothing, so the user
        // stays signed out.
        signIn("asha@example.com", "");
        Dialog dialog = shown(SignInDialog.class);
        assertNotNull(dialog);
        assertEquals("Enter your email and password", snackbar(dialog));
        assertFalse(PreferenceManager.isUserLoggedIn(activity));
    }

    @Test
    public void skipLoadsTheProductPageWithoutLogin() throws Exception {
        startAndCheckSession();
        // Skip closes the dialog and shows the product page without storing a user.
        shown(SignInDialog.class).findViewById(R.id.sign_in_skip).performClick();
        idle();
        assertNull(shown(SignInDialog.class));
        assertEquals(SHOP + "mfirst.php", url());
        assertFalse(PreferenceManager.isUserLoggedIn(activity));
    }

    @Test
    public void searchLoadsTheResultsAndRefusesEmptyText() throws Exception {
        // signedIn gets a session cookie before launch, so the session check passes and no sign-in
        // dialog covers the bottom bar.
        page.signedIn("asha@example.com", "asha123");
        startAndCheckSession();
        activity.findViewById(R.id.lay_whats_new).performClick();
        Dialog dialog = shown(InputDialog.class);
        // Search with empty text keeps the dialog open with a snackbar.
        dialog.findViewById(R.id.input_search).performClick();
        assertEquals("Enter search text", snackbar(dialog));
        ((EditText) dialog.findViewById(R.id.dialog_input_text)).setText(" arduino uno board ");
        dialog.findViewById(R.id.input_search).performClick();
        assertNull(shown(InputDialog.class));
        // The text is trimmed before encoding: the outer spaces are dropped and the inner ones
        // become %20.
        assertEquals(SHOP + "msearch.php?stext=arduino%20uno%20board", url());
    }

    @Test
    public void ordersAndCartOpenWithSessionElseAskToSignIn() throws Exception {
        startAndCheckSession();
        shown(SignInDialog.class).findViewById(R.id.sign_in_skip).performClick();
        // Without a session, orders (lay_portal) and cart (navigation_project) each open the
        // sign-in dialog and leave the product page loaded.
        activity.findViewById(R.id.lay_portal).performClick();
        assertNotNull(shown(SignInDialog.class));
        assertEquals(SHOP + "mfirst.php", url());
        shown(SignInDialog.class).findViewById(R.id.sign_in_skip).performClick();
        activity.findViewById(R.id.navigation_project).performClick();
        assertNotNull(shown(SignInDialog.class));
        assertEquals(SHOP + "mfirst.php", url());

        // Signing in through ShopPage and relaunching gives these tabs the session they need.
        page.signedIn("asha@example.com", "asha123");
        startAndCheckSession();
        activity.findViewById(R.id.lay_portal).performClick();
        assertEquals(SHOP + "MyOrders.php", url());
        activity.findViewById(R.id.navigation_project).performClick();
        assertEquals(SHOP + "ViewCart.php", url());
        assertNull(shown(SignInDialog.class));
    }

    @Test
    public void bulkBuyDownloadsAfterPermissionAndBackReturnsToContactUs() throws Exception {
        page.signedIn("asha@example.com", "asha123");
        startAndCheckSession();
        // The contact tab fills its container from the server's answer, so await waits until the
        // bulk-buy card is shown.
        activity.findViewById(R.id.lay_contact).performClick();
        idle();
        View container = activity.findViewById(R.id.navigation_container);
        await(() -> container.findViewById(R.id.card_bulk_buy).isShown());
        container.findViewById(R.id.card_bulk_buy).performClick();
        // Tapping bulk buy hides the container and loads the bulk-buy page in the web view.
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(SHOP + "mBulk-Buy-Electronics-&-Mechanical-Components.php", url());

        String file = SHOP + "files/bulk-price-list.pdf";
        // The download listener is called directly, as a file link on the page would call it.
        // Without storage permission it asks for the permission.
        shadowOf(web).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 10);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // refused for good: not asked again until the next download
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        // A second download asks again.
        shadowOf(web).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 10);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting the permission and reporting it under the activity's own REQUEST_CODE queues
        // exactly one download. The file goes into a Download folder under the file name from the
        // link.
        activity.onRequestPermissionsResult(MainWebViewActivity.REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        assertEquals(file, queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertTrue(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).endsWith("/Download/bulk-price-list.pdf"));
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());

        // Back from the bulk-buy page shows the contact container again and hides the web view. It
        // also removes the download listener and keeps the activity open.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertNull(shadowOf(web).getDownloadListener());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheInternetDialogAndReloadRepeatsTheSessionCheck() throws Exception {
        start(null);
        setOnline(false);
        // onPageStarted is called by hand because only ShopPage loads pages. While offline it
        // shows the internet dialog.
        shadowOf(web).getWebViewClient().onPageStarted(web, url(), null);
        Dialog dialog = shown(InternetDialog.class);
        // Reload while still offline keeps the dialog up. Once online, Reload closes it and
        // repeats the session check from the start.
        dialog.findViewById(R.id.errorButtonReload).performClick();
        assertTrue(dialog.isShowing());
        setOnline(true);
        dialog.findViewById(R.id.errorButtonReload).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(SHOP + "AppDataAPI.php?type=3", url());
        assertEquals(SHOP + "AppDataAPI.php?type=3", page.load(web));
        assertNotNull(shown(SignInDialog.class));
    }

    @Test
    public void reloadActsAfterContactUsShowedItsOwnInternetDialog() throws Exception {
        // Contact Us shows its own internet dialog when the server is down. A page start while
        // offline must then show a second dialog, and that dialog's Reload must still reload the
        // search the web view last had.
        startAndCheckSession();
        shown(SignInDialog.class).findViewById(R.id.sign_in_skip).performClick();
        server.stop();
        activity.findViewById(R.id.lay_contact).performClick();
        await(() -> shown(InternetDialog.class) != null);
        Dialog contactUs = shown(InternetDialog.class);

        search("relay");
        setOnline(false);
        shadowOf(web).getWebViewClient().onPageStarted(web, url(), null);
        idle();
        // The newest dialog must be a different instance from the one Contact Us showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InternetDialog && dialog != contactUs && dialog.isShowing());
        setOnline(true);
        dialog.findViewById(R.id.errorButtonReload).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(SHOP + "msearch.php?stext=relay", url());
    }

    @Test
    public void backGoesBackInHistoryOfflineReloadLoadsThePageBeforeAndBackFinishesAtTheFirstPage() throws Exception {
        page.signedIn("asha@example.com", "asha123");
        startAndCheckSession();
        search("servo motor sg90");
        page.load(web);
        setOnline(false);
        // Back while offline shows the internet dialog instead of going back in history.
        activity.onBackPressed();
        Dialog dialog = shown(InternetDialog.class);
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        setOnline(true);
        // Reload loads the page before the search, the product page, and the loading dialog stays
        // up until ShopPage finishes that load.
        dialog.findViewById(R.id.errorButtonReload).performClick();
        assertEquals(SHOP + "mfirst.php", url());
        assertNotNull(shown(LoadingDialog.class));
        page.load(web);
        assertNull(shown(LoadingDialog.class));
        // History now holds the session page, the product page, the search and the product page
        // again. The first two presses go back. The third press faces the session page, so the
        // activity finishes instead.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFinishesWhenThePageBeforeIsTheShopApi() throws Exception {
        start(null);
        // History is filled directly so that the page before the current one is the API page. Back
        // then finishes without calling goBack.
        shadowOf(web).pushEntryToHistory(SHOP + "AppDataAPI.php?type=3");
        shadowOf(web).pushEntryToHistory(SHOP + "mfirst.php");
        activity.onBackPressed();
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyShopAndPaymentLinksAreLoaded() {
        start(null);
        // getURL returns shop-host links, links on its m. subdomain and the listed payment links
        // unchanged.
        String[] allowed = {SHOP + "ViewCart.php", "http://m.shopfront.example/a", "https://www.paypal.com/pay",
                "https://secure.paytm.in/x", "https://instamojo.com/@shop"};
        for (String link : allowed) assertEquals(link, activity.getURL(link));
        String[] refused = {"https://shopfront.example.evil.com/", "https://evilpaypal.com/", "ftp://shopfront.example/",
                "javascript:alert(1)", "https://localhost/", null};
        // Look-alike hosts, another scheme, a javascript link, localhost and null all come back as
        // the product page instead.
        for (String link : refused) assertEquals(SHOP + "mfirst.php", activity.getURL(link));
    }

    @Test
    public void toolsTabOpensEachToolsScreen() throws Exception {
        startAndCheckSession();
        shown(SignInDialog.class).findViewById(R.id.sign_in_skip).performClick();
        // lay_orders opens the Tools tab, which hides the web view and sets the title to Tools.
        activity.findViewById(R.id.lay_orders).performClick();
        idle();
        assertEquals("Tools", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, web.getVisibility());
        // each entry's screen, and the title it shows as opened (the converters' and Bluetooth's from the extra)
        Object[][] tools = {
                {R.id.tools_resistor, obdavia.solutions.resistorcalculator.MainActivity.class, "Nevon Express"},
                {R.id.tools_area, UnitArea.class, "Area"},
                {R.id.tools_length, UnitArea.class, "Length"},
                {R.id.tools_weight, UnitArea.class, "Weight"},
                {R.id.tools_temperature, UnitArea.class, "Temperature"},
                {R.id.tools_qr_bar, QRBarcodeActivity.class, "Generate QR/Bar Code"},
                {R.id.tools_heart_rate, com.velverio.controller.MainActivity.class, "Nevon Express"},
                {R.id.tools_bt_remote, BTconnection.class, "Bluetooth Remote"},
                {R.id.tools_bt_serial, BTconnection.class, "Bluetooth Serial"},
                {R.id.tools_usb_serial, UsbTerminalActivity.class, "USB Serial"},
                {R.id.tools_usb_log, UITestActivity.class, "Nevon Express"}};
        // Each click must start exactly the listed class. Building that class from the same intent
        // checks the title it shows, which the converters and the Bluetooth screens take from the
        // intent's extra.
        for (Object[] tool : tools) {
            activity.findViewById((Integer) tool[0]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) tool[1]).getName(), intent.getComponent().getClassName());
            AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(
                    ((Class<?>) tool[1]).asSubclass(AppCompatActivity.class), intent).setup().get();
            assertEquals(tool[2], screen.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void handedOnSearchFollowsTheSignInDialogWhicheverTheAnswer() throws Exception {
        // productSearched in the launch intent waits until the sign-in dialog closes, by skip or
        // by a sign-in, and is then searched. The space is encoded as %20 and the dot is kept.
        Intent handOff = new Intent().putExtra("productSearched", "4.7 ohm");
        String search = SHOP + "msearch.php?stext=4.7%20ohm";
        start(handOff);
        page.load(web);
        shown(SignInDialog.class).findViewById(R.id.sign_in_skip).performClick();
        idle();
        assertEquals(search, url());

        // The second start is a new launch with the same intent, this time signing in. The extra
        // load plays the page after the sign-in answer.
        start(handOff);
        page.load(web);
        signIn("asha@example.com", "asha123");
        await(() -> url().contains("type=1"));
        page.load(web);
        assertEquals(search, url());
    }

    @Test
    public void checkPriceFromTheResistorCalculatorShowsTheShopSearch() throws Exception {
        page.signedIn("asha@example.com", "asha123");
        startAndCheckSession();
        activity.findViewById(R.id.lay_orders).performClick();
        idle();
        activity.findViewById(R.id.tools_resistor).performClick();
        obdavia.solutions.resistorcalculator.MainActivity resistor = Robolectric.buildActivity(
                obdavia.solutions.resistorcalculator.MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View screen = resistor.getSupportFragmentManager().getFragments().get(0).getView();
        // The cards are looked up by resource name. Four taps choose two bands, a multiplier and a
        // tolerance, and the result reads 47 KΩ ±5 %.
        for (String card : new String[]{"cardBand1_4", "cardBand2_7", "cardMul3", "cardTot10"})
            screen.findViewById(resistor.getResources().getIdentifier(card, "id", activity.getPackageName())).performClick();
        assertEquals("47 KΩ ±5 %", ((TextView) screen.findViewById(obdavia.solutions.resistorcalculator.R.id.textResultView)).getText().toString());
        screen.findViewById(obdavia.solutions.resistorcalculator.R.id.textThreePrice).performClick();
        // The price button starts the main screen with an intent. Starting it from that intent
        // runs the session check first and then the search for 47 ohm.
        start(shadowOf(resistor).getNextStartedActivity());
        assertEquals(SHOP + "AppDataAPI.php?type=3", page.load(web));
        assertEquals(SHOP + "msearch.php?stext=47%20ohm", url());
    }
}
