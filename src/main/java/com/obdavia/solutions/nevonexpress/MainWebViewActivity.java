/*
 * Hosts the shop front in a WebView under a bottom navigation bar, switching between web pages and
 * native fragments in one shared container area. On start it loads a session-check endpoint; when
 * that page finishes, its HTML is passed back through a JavaScript bridge, which updates the
 * stored session flag and loads the home or search page. Navigation taps, sign-in dialog results
 * and the connectivity dialog's Reload button share state: functionCalled records which action to
 * retry, prevurl holds the last accepted URL, and isBackPressed picks between replaying prevurl
 * and re-running the recorded action. Links followed inside a page either go to an external app or
 * pass through getURL's host allowlist, which falls back to the search page.
 */
package com.obdavia.solutions.nevonexpress;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obdavia.solutions.nevonexpress.contact.ContactUsFragment;
import com.obdavia.solutions.nevonexpress.dialogs.InputDialog;
import com.obdavia.solutions.nevonexpress.dialogs.InternetDialog;
import com.obdavia.solutions.nevonexpress.dialogs.LoadingDialog;
import com.obdavia.solutions.nevonexpress.helper.Function;
import com.obdavia.solutions.nevonexpress.helper.Utility;
import com.obdavia.solutions.nevonexpress.rest_api.APIClientError;
import com.obdavia.solutions.nevonexpress.utility.MySingleton;
import com.obdavia.solutions.nevonexpress.utility.PreferenceManager;
import com.obdavia.solutions.nevonexpress.utility.Utils;

import java.util.Locale;


/**
 * Implements the Contact Us fragment's bulk-buy callback, so that fragment can switch this
 * activity to the bulk-buy web page.
 */
public class MainWebViewActivity extends AppCompatActivity implements ContactUsFragment.BulkBuySelectedListener{
    private static final String TAG = "Navigation";
    /**
     * Used both when asking for storage permission and when matching the answer in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 101;
    public static final int PREFERENCE_UPDATE = 111;

    private static final String CART_URL = "https://shopfront.example/ViewCart.php";

    private static String OBDAVIA_ORDERS = "https://shopfront.example/MyOrders.php";
    private static String OBDAVIA_SEARCH = "https://shopfront.example/mfirst.php";


    /**
     * Resting scale of the tabs, read from the what's-new tab in onCreate and applied on both axes
     * by resetScale.
     */
    private float dScaleX = 0;
    private int heightN = 0;
    private int widthN = 0;


    private WebView mWebViews;
    private FrameLayout frameLayout;
    private LinearLayout lay_whats_new, lay_orders, lay_portal, lay_contact_us;
    private TextView lay_projects;
    TextView urltext;
    /**
     * Id of the most recently handled navigation action, set at the top of
     * performActionBottomNavigation.
     */
    int currentSelectedId = -1;
    boolean isFirst = false;

    private LoadingDialog mLoadingDialog;
    private InputDialog mInputAlertDialog;

    private Handler mWebViewHandler;

    boolean isAFinished = false;
    boolean isPFinished = false;

    /**
     * Last URL accepted by getURL for a page load or followed link. Reload replays it when
     * isBackPressed is true, and onBackPressed stores the back target here when offline.
     */
    private String prevurl = "";

    /**
     * True makes Reload replay prevurl; false makes it re-run the action in functionCalled. The
     * back-navigation path sets it true, while the connectivity failures on the other paths set it
     * false.
     */
    private boolean isBackPressed = true;

    /**
     * Set by CallBulkBuy and consumed by onBackPressed, so back leaves the bulk-buy page for the
     * fragment container instead of walking web history.
     */
    private boolean isBulkBuySelected = false;

    private EditText mEditText;
    private SignInDialog signInDialog;

    private ExpressViewModel mExpressViewModel;
    private ExpressJavaInterface mExpressInterface;


    /**
     * Shared handler for client errors. It dismisses the loading dialog, then puts Reload into
     * retry-action mode and shows the internet dialog only when Utility.checkConnection accepts
     * the error text.
     */
    private APIClientError mErrorListener = new APIClientError() {
        @Override
        public void onClientError(String error) {

            if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
            Log.d(TAG, "onClientError: " + (error == null ? "Error Null" : error));

            if (Utility.checkConnection(error)) {
                isBackPressed = false;
                if (internetDialog != null && !internetDialog.isShowing())
                    internetDialog.show();
            }
        }
    };
    /**
     * Kept across the permission request so onRequestPermissionsResult can start the download once
     * access is granted.
     */
    private String mDownloadURL;
    /**
     * Last query from the search input dialog. Reload for PRODUCT_SEARCH reruns it, or reopens the
     * search tab while it is empty.
     */
    private String mSearchString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drawer_navigation);

        mExpressViewModel = ViewModelProviders.of(this).get(ExpressViewModel.class);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().hide();

        // Must run before CheckUserSession, because dialogshow silently does nothing while
        // mLoadingDialog is still null.
        prepareDialogs();

        lay_whats_new = findViewById(R.id.lay_whats_new);
        lay_orders = findViewById(R.id.lay_orders);
        lay_portal = findViewById(R.id.lay_portal);
        lay_contact_us = findViewById(R.id.lay_contact);
        lay_projects = findViewById(R.id.lay_project);
        frameLayout = findViewById(R.id.navigation_container);
        mWebViews = findViewById(R.id.navigation_webview);
        urltext = findViewById(R.id.urltext);

        // Installs the WebView client whose onPageFinished drives the session check, so it has to
        // precede CheckUserSession.
        setUpWebView();

        FloatingActionButton floatingActionButton = findViewById(R.id.navigation_project);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performActionBottomNavigation(v.getId(), true);
            }
        });


        // Read before any setScale call, so it holds the unselected scale that resetScale
        // restores.
        dScaleX = lay_whats_new.getScaleX();

        heightN = lay_whats_new.getLayoutParams().height;
        widthN = lay_whats_new.getLayoutParams().width;

        Log.d("LayoutParams", heightN + "\n" + lay_whats_new.getLayoutParams().width);


        // The four tabs share one listener; the floating cart button gets its own above.
        LinearLayout[] linearLayouts = {lay_whats_new, lay_orders, lay_portal, lay_contact_us};

        for (LinearLayout linearLayout : linearLayouts)
            setOnClickListener(linearLayout);

        // Check User Session

        CheckUserSession();
    }

    /**
     * Records SESSION_CHECK for Reload and sets isSessionCheck, so the next onPageFinished passes
     * the page HTML to the bridge instead of running normal handling. It then shows the loading
     * dialog and loads the type=3 endpoint.
     */
    private void CheckUserSession(){

        functionCalled = Function.SESSION_CHECK;

        isSessionCheck = true;

        dialogshow();

        mWebViewHandler = new Handler(Looper.getMainLooper());

        mWebViews.loadUrl("https://shopfront.example/AppDataAPI.php?type=3");
    }


    private void setUpWebView() {



        signInDialog = new SignInDialog(MainWebViewActivity.this
                , R.style.AppTheme);
        signInDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.colorGrayTransparent)));
        // The result listener is bound through a class-level call rather than on the signInDialog
        // instance.
        SignInDialog.bindDialogInterface(dialogSignIn);
        isFirst = true;
        isAFinished = false;
        isPFinished = false;


        /**
         * mWebViews Settings
         */
        mWebViews.getSettings().setJavaScriptEnabled(true);
        mWebViews.getSettings().setSupportZoom(true);

        mExpressInterface = new ExpressJavaInterface(mWebViews);
        mWebViews.addJavascriptInterface(mExpressInterface, "ExpressInterface");


        mWebViews.getSettings().setLoadWithOverviewMode(true);
        mWebViews.getSettings().setUseWideViewPort(true);
        mWebViews.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebViews.setBackgroundColor(Color.WHITE);


        mWebViews.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        mWebViews.getSettings().setLoadWithOverviewMode(true);
        mWebViews.getSettings().setUseWideViewPort(true);

        mWebViews.setInitialScale(100);
        // With this mode, cached copies of resources are used whenever present, even expired ones,
        // and the network only when nothing is cached.
        mWebViews.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebViews.setWebViewClient(new ExpressViewClient());

        Log.d(TAG, "onCreate: Longest Word : " + Utils.LongestWord("This"));
    }


    private void setOnClickListener(LinearLayout linearLayout) {
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performActionBottomNavigation(v.getId(), true);
            }
        });
    }


    /**
     * Each case shows exactly one of the WebView and the fragment container, sets the action bar,
     * records functionCalled for Reload, and updates the tab highlight. Orders and cart load
     * directly when the user is logged in or the internal session flag is set; otherwise the
     * sign-in dialog opens and loadURL goes to the search page.
     */
    private void performActionBottomNavigation(int id, boolean check) {

        currentSelectedId = id;

        switch (id) {


            case R.id.lay_whats_new: {

                if (frameLayout.getVisibility() == View.VISIBLE)
                    frameLayout.setVisibility(View.GONE);

                if (mWebViews.getVisibility() == View.GONE)
                    mWebViews.setVisibility(View.VISIBLE);

                getSupportActionBar().hide();

                // The search input dialog opens over the search page loading behind it; the query
                // comes back through mInputInterface.
                functionCalled = Function.PRODUCT_SEARCH;

                if(mInputAlertDialog != null && !mInputAlertDialog.isShowing())
                    mInputAlertDialog.show();
                mWebViews.loadUrl(OBDAVIA_SEARCH);

                setScale(lay_whats_new);
                resetScale(true, lay_orders, lay_portal, lay_contact_us);

                break;
            }

            case R.id.lay_orders: {

                if (frameLayout.getVisibility() == View.GONE)
                    frameLayout.setVisibility(View.VISIBLE);

                if (mWebViews.getVisibility() == View.VISIBLE)
                    mWebViews.setVisibility(View.GONE);

                getSupportActionBar().show();
                getSupportActionBar().setTitle("Tools");

                // Clearing web history here means a back press while Tools shows finds canGoBack
                // false and finishes the activity.
                mWebViews.clearHistory();
                loadFragment(new ToolsFragment());

                setScale(lay_orders);
                resetScale(true, lay_whats_new, lay_portal, lay_contact_us);

                break;
            }

            case R.id.lay_portal: {

                getSupportActionBar().hide();

                if (frameLayout.getVisibility() == View.VISIBLE)
                    frameLayout.setVisibility(View.GONE);

                if (mWebViews.getVisibility() == View.GONE)
                    mWebViews.setVisibility(View.VISIBLE);

                functionCalled = Function.ORDERS;

                Log.d(TAG, "performActionBottomNavigation: " + PreferenceManager.isUserLoggedIn(this) + "\n"
                        + PreferenceManager.getInternalSession(this));

                // Either stored flag is enough; when neither is set, showSignInDialog and then
                // loadURL run, and showSignInDialog's isShowing guard keeps the second call from
                // reopening the dialog.
                if (PreferenceManager.isUserLoggedIn(this) || PreferenceManager.getInternalSession(this)) {
                    dialogshow();
                    mWebViews.loadUrl(OBDAVIA_ORDERS);
                } else {
                    showSignInDialog();
                    loadURL(OBDAVIA_SEARCH);
                }

                setScale(lay_portal);
                resetScale(true, lay_whats_new, lay_orders, lay_contact_us);

                break;
            }

            case R.id.lay_contact: {

                getSupportActionBar().show();
                getSupportActionBar().setTitle("Contact Us");

                if (frameLayout.getVisibility() == View.GONE)
                    frameLayout.setVisibility(View.VISIBLE);

                if (mWebViews.getVisibility() == View.VISIBLE)
                    mWebViews.setVisibility(View.GONE);


                loadFragment(new ContactUsFragment());

                setScale(lay_contact_us);
                resetScale(true, lay_whats_new, lay_orders, lay_portal);

                break;
            }

            // The floating cart button is not one of the four highlighted tabs. Its label is
            // turned white, and resetScale gets false so that label stays white while all four
            // tabs are reset.
            case R.id.navigation_project: {

                if (frameLayout.getVisibility() == View.VISIBLE)
                    frameLayout.setVisibility(View.GONE);

                if (mWebViews.getVisibility() == View.GONE)
                    mWebViews.setVisibility(View.VISIBLE);

                getSupportActionBar().hide();

                functionCalled = Function.MY_CART;

                Log.d(TAG, "performActionBottomNavigation: " + PreferenceManager.isUserLoggedIn(this) + "\n"
                        + PreferenceManager.getInternalSession(this));

                if (PreferenceManager.isUserLoggedIn(this) || PreferenceManager.getInternalSession(this)){
                    dialogshow();
                    mWebViews.loadUrl(CART_URL);
                }else {
                    showSignInDialog();
                    loadURL(OBDAVIA_SEARCH);
                }



                lay_projects.setTextColor(getResources().getColor(R.color.colorWhite));
                resetScale(false, lay_whats_new, lay_orders, lay_portal, lay_contact_us);
                break;
            }

        }

    }


    /**
     * The first loop restores dScaleX and tints direct ImageView and TextView children light gray;
     * the second loop then tints the same children gray, so colorGray is what remains. The cart
     * label is greyed only when resetCartLabel is true.
     */
    private void resetScale(boolean resetCartLabel, LinearLayout... linearLayouts) {

        for (LinearLayout linearLayout : linearLayouts) {
            linearLayout.setScaleX(dScaleX);
            linearLayout.setScaleY(dScaleX);

            for (int i = 0; i < linearLayout.getChildCount(); i++) {

                View view = linearLayout.getChildAt(i);

                if (view instanceof ImageView) {

                    ((ImageView) view).setColorFilter(ContextCompat.getColor(this, R.color.colorLightGray), PorterDuff.Mode.SRC_IN);

                } else if (view instanceof TextView) {

                    ((TextView) view).setTextColor(getResources().getColor(R.color.colorLightGray));
                }
            }
        }

        for (LinearLayout linearLayout : linearLayouts) {
            for (int i = 0; i < linearLayout.getChildCount(); i++) {

                View view = linearLayout.getChildAt(i);

                if (view instanceof ImageView) {

                    ((ImageView) view).setColorFilter(ContextCompat.getColor(this, R.color.colorGray), PorterDuff.Mode.SRC_IN);

                } else if (view instanceof TextView) {

                    ((TextView) view).setTextColor(getResources().getColor(R.color.colorGray));

                }
            }
        }

        if (resetCartLabel) {

            lay_projects.setTextColor(getResources().getColor(R.color.colorGray));
        }

    }

    /**
     * Enlarges the selected tab to 1.15 on both axes and tints its direct image and text children
     * white; nested views are left as they are.
     */
    public void setScale(LinearLayout linearLayout) {

        float scale = 1.15F;


        linearLayout.setScaleX(scale);
        linearLayout.setScaleY(scale);


        for (int i = 0; i < linearLayout.getChildCount(); i++) {

            View view = linearLayout.getChildAt(i);

            if (view instanceof ImageView) {

                ((ImageView) view).setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_IN);

            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(getResources().getColor(R.color.white));
            }
        }
    }


    private void loadFragment(Fragment fragment) {
        // load fragment
        if (fragment != null) {
            // Replaces whatever fragment the container holds; commit() schedules the transaction
            // instead of running it at once.
            getSupportFragmentManager().beginTransaction().replace(R.id.navigation_container, fragment).commit();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * When logged in, the url argument is ignored and callLoginApi runs. Otherwise an
     * AppDataAPI.php url reloads prevurl instead of itself, and any other url is filtered into
     * prevurl first. For example, loadURL(OBDAVIA_SEARCH) while signed out stores and loads the
     * search page, then shows the sign-in dialog. When offline, Reload is put into retry-action
     * mode.
     */
    private void loadURL(String url) {

        isFirst = true;
        isPFinished = false;
        isAFinished = false;

        if (PreferenceManager.isUserLoggedIn(getApplicationContext())) {

            callLoginApi();

        } else {

            if (url.contains("AppDataAPI.php")) {

                if (getConnection())
                    mWebViews.loadUrl(prevurl);
                else {
                    isBackPressed = false;
                    if (internetDialog != null && !internetDialog.isShowing())
                        internetDialog.show();

                }
            } else {
                prevurl = getURL(url);
                if (getConnection())
                    mWebViews.loadUrl(prevurl);
                else {
                    isBackPressed = false;
                    if (internetDialog != null && !internetDialog.isShowing())
                        internetDialog.show();

                }
            }
            showSignInDialog();
        }
    }

    /**
     * Records LOGIN for Reload and shows the loading dialog before a GET built from the stored id
     * and password.
     */
    private void callLoginApi() {

        functionCalled = Function.LOGIN;

        dialogshow();


        try {
            // "##" is replaced before "#" so the one-character placeholder does not eat the
            // two-character one. Uri.encode turns any '#' in the id into %23, so the second
            // replace only reaches the password placeholder.
            String loginURL = "https://shopfront.example/AppDataAPI.php?type=1&id=##&pass=#"
                    .replace("##", Uri.encode(PreferenceManager.getUserId(this).trim()))
                    .replace("#", Uri.encode(PreferenceManager.getUserPass(this).trim() + "586"));

            Log.d(TAG, "callLoginApi: EXPRESS_URL built");

            StringRequest stringRequest = new StringRequest(Request.Method.GET, loginURL, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {


                    Log.d(TAG, "onResponse: Response :" + response);

                    // On a rejected login, OK stores empty credentials with the flag false before
                    // calling loadURL, which checks isUserLoggedIn to choose its branch.
                    if (response.contains("Invalid")) {

                        if(mLoadingDialog != null && mLoadingDialog.isShowing())
                            mLoadingDialog.dismiss();

                        new AlertDialog.Builder(MainWebViewActivity.this, R.style.AppTheme_Alert)
                                .setCancelable(false)
                                .setTitle("Invalid Credentials")
                                .setMessage("You have entered incorrect Credentials, Please enter your correct credentials")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        PreferenceManager.SaveUserCredentials(MainWebViewActivity.this, "", "", "", "", "", "", false);

                                        PreferenceManager.setUserPass(MainWebViewActivity.this, "");

                                        dialogshow();

                                        loadURL(OBDAVIA_SEARCH);
                                    }
                                }).create().show();
                    } else {

                        // Expects at least six comma-separated fields; limit -1 keeps trailing
                        // empty ones, so "a,b,c,d,e," still gives six.
                        String[] userFields = response.split(",", -1);

                        PreferenceManager.SaveUserCredentials(MainWebViewActivity.this, userFields[0].trim(), userFields[1].trim(),
                                userFields[2].trim(), userFields[3].trim(), userFields[4].trim(), userFields[5].trim(), true);

                        if (getConnection()){
                            // The WebView then loads the same login URL. Because it names
                            // AppDataAPI.php, onPageStarted hides the WebView and onPageFinished
                            // clears history and loads the home page.
                            mWebViews.loadUrl(getURL(loginURL));
                        }else {
                            isBackPressed = false;

                            if(internetDialog != null && !internetDialog.isShowing())
                                internetDialog.show();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d(TAG, "onErrorResponse: Error : " + (error == null ? "Something Went Wrong" : error));
                    // Volley errors reach the shared handler as their string form, so
                    // checkConnection sees the same text as other client errors.
                    mErrorListener.onClientError(String.valueOf(error));

                }
            });


            MySingleton.getInstance(this).getRequestQueue().add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loading dialog is dismissed first so it does not sit over the sign-in dialog; the
     * isShowing check keeps repeated calls from showing it twice.
     */
    private void showSignInDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();

        if (!signInDialog.isShowing()) {
            signInDialog.show();
        }

    }

    /**
     * Skipping sign-in goes to the home page without credentials; otherwise loadURL runs with the
     * URL the dialog supplies.
     */
    private SignInDialog.DialogSignIn dialogSignIn = new SignInDialog.DialogSignIn() {
        @Override
        public void onSuccess(boolean isSkipped, String url) {


            Log.d(TAG, "onSuccess: isSkipped :" + isSkipped);

            if (isSkipped) {
                loadUrlWithoutLogin();
            } else {
                loadURL(url);
            }

        }

        @Override
        public void onFailure() {
            if (signInDialog.isShowing())
                signInDialog.dismiss();

            Toast.makeText(MainWebViewActivity.this, "Something went wrong, Try Again", Toast.LENGTH_SHORT).show();
        }
    };

    private void loadUrlWithoutLogin() {
        // Posting puts the load on the WebView's UI-thread queue, whichever thread calls this.
        mWebViews.post(new Runnable() {
            @Override
            public void run() {

                prevurl = getURL(homeURL());

                dialogshow();

                if (getConnection())
                    mWebViews.loadUrl(prevurl);
                else {
                    isBackPressed = false;
                    if (internetDialog != null && !internetDialog.isShowing())
                        internetDialog.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Bulk-buy mode is left first: the download listener is removed and history cleared, then
        // the fragment container, which still holds the earlier fragment, is shown again.
        if (isBulkBuySelected) {

            isBulkBuySelected = false;

            mWebViews.setDownloadListener(null);
            mWebViews.clearHistory();
            getSupportActionBar().show();

            if (frameLayout.getVisibility() == View.GONE)
                frameLayout.setVisibility(View.VISIBLE);

            if (mWebViews.getVisibility() == View.VISIBLE)
                mWebViews.setVisibility(View.GONE);
        } else {
            if (mWebViews.canGoBack()) {
                // Looks at the entry before the current one. If it is the session API page, the
                // activity finishes instead of going back to it.
                WebBackForwardList webBackForwardList = mWebViews.copyBackForwardList();

                String url = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1).getUrl();

                if (!url.contains("AppDataAPI.php")) {

                    if (getConnection())
                        mWebViews.goBack();
                    else {
                        // Offline: the back target goes into prevurl with isBackPressed true, so
                        // Reload loads it directly.
                        isBackPressed = true;
                        prevurl = url;

                        if (internetDialog != null && !internetDialog.isShowing())
                            internetDialog.show();
                    }
                } else {
                    finish();
                }
            } else
                finish();

        }
    }


    /** The product page, or the search that the resistor calculator's Check Price handed on. */
    private String homeURL() {
        // Uses the intent extra "productSearched" when present; after trimming, each whitespace
        // character becomes %20, so " 10k resistor " gives stext=10k%20resistor. Other characters
        // are passed through unencoded.
        String searched = getIntent().getStringExtra("productSearched");
        return searched == null ? OBDAVIA_SEARCH
                : "https://shopfront.example/msearch.php?stext=" + searched.trim().replaceAll("\\s", "%20");
    }

    /**
     * Any URL rejected by isAllowedLink, including null, is replaced by the search page.
     */
    public String getURL(String link) {
        return isAllowedLink(link) ? link : OBDAVIA_SEARCH;
    }

    /**
     * Accepts only http or https with a host. The lowercased host must be the shop host or one of
     * its subdomains, or else its second-to-last label must be one of three listed names. For host
     * a.b.c the labels are [a, b, c], and b is checked; a single-label host is refused.
     */
    private static boolean isAllowedLink(String link) {
        if (link == null) return false;
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) return false;
        if (!scheme.equalsIgnoreCase("https") && !scheme.equalsIgnoreCase("http")) return false;
        host = host.toLowerCase(Locale.ROOT);
        if (host.equals("shopfront.example") || host.endsWith(".shopfront.example")) return true;
        String[] labels = host.split("\\.");
        if (labels.length < 2) return false;
        String name = labels[labels.length - 2];
        return name.equals("instamojo") || name.equals("paytm") || name.equals("paypal");
    }


    /**
     * True only between CheckUserSession and the bridge callback. While it is set, onPageFinished
     * skips normal handling, including dismissing the loading dialog.
     */
    boolean isSessionCheck = false;

    /**
     * Object exposed to page JavaScript. Its methods run on a WebView background thread, which is
     * why loadDefaultPage moves UI work onto the main thread.
     */
    private class ExpressJavaInterface{

        private WebView mWebView;

        public ExpressJavaInterface(WebView mWebView){
            this.mWebView = mWebView;
        }

        @JavascriptInterface
        public void showHTML(String html) {


            Log.d(TAG, "showHTML: " + html);

            // Cleared first, so the home page loaded next is handled normally by onPageFinished.
            isSessionCheck = false;

            // Page text containing "not set" means no server session: stored credentials are
            // emptied and the internal flag is turned off. In every other case both branches set
            // the internal flag to true.
            if (html.contains("not set")) {
                Log.d(TAG, "showHTML: Session Timed Out");

                PreferenceManager.SaveUserCredentials(MainWebViewActivity.this,
                        "", "", "", "", "", "", false);
                PreferenceManager.SetInternalSession(MainWebViewActivity.this, false);

            } else {

                if(PreferenceManager.isUserLoggedIn(MainWebViewActivity.this)) {

                    PreferenceManager.SetInternalSession(MainWebViewActivity.this, true);

                }else {
                    PreferenceManager.SetInternalSession(MainWebViewActivity.this, true);
                }

            }

            loadDefaultPage(mWebView);

        }

    }



    /**
     * The sign-in dialog appears only when neither stored flag is set; the WebView's history is
     * cleared and the home page loaded through post, both on the UI thread.
     */
    private void loadDefaultPage(WebView mWebViews){
        MainWebViewActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!PreferenceManager.isUserLoggedIn(MainWebViewActivity.this)
                        && !PreferenceManager.getInternalSession(MainWebViewActivity.this))
                    showSignInDialog();
            }
        });

        mWebViews.post(new Runnable() {
            @Override
            public void run() {
                mWebViews.clearHistory();
                mWebViews.loadUrl(getURL(homeURL()));
                Log.d(TAG, "showHTML: Session Available");
            }
        });
    }


    public class ExpressViewClient extends WebViewClient {


        /**
         * Always returns true, so the WebView never follows a link on its own and this method
         * decides each one. API and ordinary links pass through getURL, and ordinary ones are also
         * kept in prevurl. Skype, WhatsApp, tel and mailto links go to an external app when one
         * resolves the intent, and are dropped otherwise.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d(TAG, "shouldOverrideUrlLoading: " + url);

            if (url.contains("AppDataAPI.php")) {

                view.loadUrl(getURL(url));
            } else if (url.contains("skype:") || url.contains("whatsapp") || url.startsWith("tel:") || url.contains("mailto")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } else {
                prevurl = getURL(url);
                view.loadUrl(prevurl);
            }

            CookieManager mCookieManager = CookieManager.getInstance();
            mCookieManager.setAcceptCookie(true);


            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Online: the WebView is hidden while an API page loads so its raw response is not
            // shown; onPageFinished reveals it on the next ordinary page. Offline: the search
            // dialog is closed and the internet dialog opened in retry-action mode.
            if (getConnection()) {


                if (url.contains("AppDataAPI.php")) {

                    Log.d(TAG, "SOUL: VISIBLE -> GONE " + view.getVisibility());

                    if (mWebViews.getVisibility() == View.VISIBLE)
                        mWebViews.setVisibility(View.GONE);

                }
            } else {
                isBackPressed = false;

                if (mInputAlertDialog != null && mInputAlertDialog.isShowing())
                    mInputAlertDialog.dismiss();

                if (internetDialog != null && !internetDialog.isShowing())
                    internetDialog.show();
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            urltext.setText(url);

            if(isSessionCheck){
                // Injects script that hands the full inner HTML of the html element to the
                // bridge's showHTML.
                mWebViews.loadUrl("javascript:window.ExpressInterface.showHTML(document.getElementsByTagName('html')[0].innerHTML);");
            }else {
                // API pages are never left visible: history is cleared and the home page loaded,
                // so back cannot return to the API response.
                if (url.contains("AppDataAPI.php")) {
                    view.clearHistory();
                    view.loadUrl(getURL(homeURL()));
                } else {

                    Log.d(TAG, "SOUL: GONE -> VISIBLE " + view.getVisibility());

                    if (view.getVisibility() == View.GONE)
                        view.setVisibility(View.VISIBLE);

                    if(mLoadingDialog != null && mLoadingDialog.isShowing())
                        mLoadingDialog.dismiss();
                }
            }


        }
    }


    public void dialogshow() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing())
            mLoadingDialog.show();
    }

    private InternetDialog internetDialog;
    /**
     * First set by CheckUserSession in onCreate; every action that Reload can retry sets it before
     * loading.
     */
    private Function functionCalled;


    public boolean getConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A network that is connected or still connecting counts as online.
            isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
        }
        return isConnected;
    }

    @Override
    protected void onDestroy() {
        // Exceptions from the dialog are only logged, so super.onDestroy always runs.
        try {
            if (signInDialog.isShowing())
                signInDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    private InternetDialog.InternetClick reloadClick = new InternetDialog.InternetClick() {
        @Override
        public void onReloadClick(View v) {

            // Replay mode reloads prevurl; otherwise the recorded action re-runs, and an empty
            // search string reopens the search tab instead of searching.
            if (isBackPressed) {
                if(internetDialog != null && internetDialog.isShowing()) internetDialog.dismiss();

                dialogshow();

                mWebViews.loadUrl(prevurl);
            } else {
                if(internetDialog != null && internetDialog.isShowing()) internetDialog.dismiss();

                switch (functionCalled) {

                    case SESSION_CHECK:
                        CheckUserSession();
                        break;
                    case LOGIN:

                        callLoginApi();

                        break;
                    case PRODUCT_SEARCH:

                        if (mSearchString != null && mSearchString.length() > 0) {
                            loadSearchURL(mSearchString);
                        } else performActionBottomNavigation(R.id.lay_whats_new, false);
                        break;
                    case MY_CART:
                        performActionBottomNavigation(R.id.navigation_project, false);

                        break;

                    case ORDERS:
                        performActionBottomNavigation(R.id.lay_portal, false);

                        break;

                    case BULK_BUY:

                        CallBulkBuy();
                        break;

                }

            }

        }
    };

    /**
     * Receives the query from the input dialog, keeps it for Reload, and runs the search.
     */
    private InputDialog.AppVersionInterface mInputInterface = new InputDialog.AppVersionInterface() {
        @Override
        public void onSearchString(String queryText) {

            if (mInputAlertDialog != null && mInputAlertDialog.isShowing()) mInputAlertDialog.dismiss();

            mSearchString = queryText;

            loadSearchURL(queryText);

        }
    };

    private void prepareDialogs(){

        internetDialog = new InternetDialog(MainWebViewActivity.this, R.style.AppTheme);
        internetDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        InternetDialog.bindInternetClick(reloadClick);
        // Contact Us binds its own Reload to the shared listener: take it back whenever ours shows
        internetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InternetDialog.bindInternetClick(reloadClick);
            }
        });



        /** LoadingDialog: shown while a page is loading and blocks interaction until it is dismissed */

        mLoadingDialog = new LoadingDialog(MainWebViewActivity.this, R.style.AppTheme);
        mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoadingDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.transparent)));

        // The search input dialog's callback is bound through a class-level call, like the other
        // dialogs.
        mInputAlertDialog = new InputDialog(this, R.style.AppTheme);
        mInputAlertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.darkTransparent)));
        InputDialog.bindVersionClick(mInputInterface);

    }


    private void loadSearchURL(String searchText){

        try {
            // Uri.encode escapes spaces and reserved characters, so "10k resistor" becomes
            // "10k%20resistor". The result is loaded without getURL and leaves prevurl unchanged.
            searchText = Uri.encode(searchText.trim());

            Log.d(TAG, "loadSearchURL: " + searchText);

            String endPointSearch = "https://shopfront.example/msearch.php?stext=##";
            String searchURL = endPointSearch.replace("##",searchText);

            dialogshow();
            mWebViews.loadUrl(searchURL);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Installed only by CallBulkBuy and removed again by onBackPressed, so downloads are handled
     * only on the bulk-buy page.
     */
    private DownloadListener mDownloadListenr = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {

            Log.d(TAG, "onDownloadStart: " + url);

            mDownloadURL = url;

            if (WeHavePermission()) {
                downloadUrl(mDownloadURL);
            } else {
                ActivityCompat.requestPermissions(MainWebViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
            }

        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When access is granted, the stored URL is downloaded. When it is refused but a rationale
        // may still be shown, it is requested again; when refused permanently, nothing happens.
        switch (requestCode) {
            case REQUEST_CODE: {
                if (WeHavePermission()) {
                    downloadUrl(mDownloadURL);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                }

                break;
            }
        }

    }

    /**
     * The file name is guessed from the URL alone and saved to the public Downloads folder, with a
     * notification while downloading and after completion. The toast appears even when no
     * DownloadManager is available.
     */
    private void downloadUrl(String url) {

        DownloadManager.Request request = new DownloadManager
                .Request(Uri.parse(url));

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null));

        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        if (manager != null)
            manager.enqueue(request);


        Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();

    }


    @Override
    public void onBulkBuySelected() {
        // Recorded first so Reload can re-run the bulk-buy load after a connectivity failure.
        functionCalled = Function.BULK_BUY;
        CallBulkBuy();
    }


    private boolean WeHavePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void CallBulkBuy() {

        isBulkBuySelected = true;

        getSupportActionBar().hide();
        if (frameLayout.getVisibility() == View.VISIBLE)
            frameLayout.setVisibility(View.GONE);

        if (mWebViews.getVisibility() == View.GONE)
            mWebViews.setVisibility(View.VISIBLE);

        dialogshow();


        String BULK_BUY_URL = "https://shopfront.example/mBulk-Buy-Electronics-&-Mechanical-Components.php";

        // The download listener is attached before the page loads, so files linked from the
        // bulk-buy page go to DownloadManager.
        mWebViews.setDownloadListener(mDownloadListenr);
        mWebViews.loadUrl(BULK_BUY_URL);
    }
}
