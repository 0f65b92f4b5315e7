/*
 * Checks the Contact Us tab of the main screen and the map it opens, against a local shop server
 * whose clock each test sets. openContactUs sets the server time and builds the activity once, or
 * switches tabs away and back. It then taps Contact Us and waits for a new list with rows. The
 * row, text, icon and dialog helpers then read what the tab shows. Edits to the server's JSON
 * between openings show up in the next answer. The map test drives permission, the GPS resolution
 * and a simulated fix until the directions intent starts.
 */
package com.obdavia.solutions.nevonexpress.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavia.solutions.nevonexpress.MainWebViewActivity;
import com.obdavia.solutions.nevonexpress.R;
import com.obdavia.solutions.nevonexpress.contact.location.MapsActivity;
import com.obdavia.solutions.nevonexpress.utility.MySingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.function.BooleanSupplier;

import shopfront.ShopServer;

/** The Contact Us tab, its rows' actions and the map it opens, against the shop server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h760dp") // a phone's height: the hours, the rows and the bulk-buy card fit
public class ContactUsTest {

    private ShopServer server;
    private MainWebViewActivity activity;

    @Before
    public void startServer() {
        // The property is set before the activity is built so its requests reach this server.
        // stopServer clears it after each test.
        server = ShopServer.start();
        System.setProperty(MySingleton.SERVER_SETTING, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(MySingleton.SERVER_SETTING);
    }

    /**
     * Each round idles the looper and sleeps 10 ms, for up to 1500 rounds. The final assert makes
     * a condition that never holds fail the test instead of passing silently.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private ListView list() {
        return activity.findViewById(R.id.contact_us_list);
    }

    private boolean listed() {
        // An adapter alone is not enough: rows exist only after layout, so a child count above
        // zero shows the list is drawn.
        return list() != null && list().getAdapter() != null && list().getChildCount() > 0;
    }

    /** Opens the Contact Us tab at the server time given and waits for the server's answer. */
    private void openContactUs(LocalDateTime now) throws InterruptedException {
        server.setTime(now);
        // The old list is remembered so the wait needs a new ListView, not the one left from an
        // earlier opening. Switching to lay_whats_new first makes the tab rebuild from the new
        // answer.
        ListView before = activity == null ? null : list();
        if (activity == null) {
            activity = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();
        } else {
            activity.findViewById(R.id.lay_whats_new).performClick();
        }
        activity.findViewById(R.id.lay_contact).performClick();
        waitFor(() -> list() != before && listed());
    }

    /** Scrolls the list to the row and gives its view. */
    private View row(int position) {
        list().setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // ListView holds views only for visible rows, so the child index is the position minus the
        // first visible position.
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int statusIcon() {
        // getCreatedFromResId gives the drawable resource the icon was set from, which is compared
        // with the open and closed icons.
        return shadowOf(((ImageView) activity.findViewById(R.id.contact_office_status_icon)).getDrawable()).getCreatedFromResId();
    }

    private String shownDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or dismissed latest dialog gives null, and so does one without an alertTitle
        // view.
        TextView title = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void contactUsShowsTheServersRowsStatusHoursAndNotice() throws Exception {
        // At 11:00 on a weekday the office is open, so the status is Online with the open icon.
        // The half-day row and the alert come from that day's notice.
        openContactUs(LocalDateTime.of(2025, 12, 24, 11, 0)); // a Wednesday with a half-day notice

        // Each row is the title, the value and the action label. The Find Us row has an empty
        // value.
        String[][] rows = {{"Call", "+91 20 4000 1234", "Talk To Sales"}, {"Chat", "+91 98765 43210", "Chat with Sales"},
                {"Chat", "shopfront.sales", "Chat with Sales"}, {"Find Us", "", "Get Directions"}};
        // The adapter holds exactly these rows, one for each contact entry in the answer.
        assertEquals(rows.length, list().getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = row(i);
            assertEquals(rows[i][0], text(row, R.id.contact_us_title));
            assertEquals(rows[i][1], text(row, R.id.contact_us_title_value));
            assertEquals(rows[i][2], text(row, R.id.contact_us_sub_title));
        }
        assertEquals("Online", text(activity, R.id.contact_office_status));
        assertEquals(R.drawable.ic_status_open, statusIcon());
        assertTrue(shown(R.id.contacts_half_day) && shown(R.id.contacts_usual_title) && shown(R.id.contact_hours_view));
        assertEquals("Wednesday", text(activity, R.id.contacts_half_text));
        assertEquals("10:00 AM - 1:00 PM", text(activity, R.id.contacts_half_text_time));
        assertEquals("10:00 AM - 7:00 PM", text(activity, R.id.contacts_usual_mon_fri));
        assertEquals("10:00 AM - 2:00 PM", text(activity, R.id.contacts_usual_sat));
        assertEquals("Closed", text(activity, R.id.contacts_usual_sun));
        assertEquals("Half Day", shownDialogTitle());
        assertTrue(shown(R.id.card_bulk_buy));
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void statusIconAndNoticeFollowTheServersDay() throws Exception {
        // holiday: closed icon, no half-day row, the usual hours titled, the notice, Skype calls refused
        openContactUs(LocalDateTime.of(2025, 12, 25, 11, 0));
        // A holiday shows the closed icon, no half-day row, the usual-hours title and a Holiday
        // alert.
        assertEquals("Holiday", text(activity, R.id.contact_office_status));
        assertEquals(R.drawable.ic_status_closed, statusIcon());
        assertTrue(!shown(R.id.contacts_half_day) && shown(R.id.contacts_usual_title));
        assertEquals("Holiday", shownDialogTitle());
        // The alert is dismissed first, and then the Skype call button answers with the closed
        // message as a toast instead of starting a call.
        ShadowDialog.getLatestDialog().dismiss();
        row(2).findViewById(R.id.contacts_skype_call).performClick();
        assertEquals(activity.getString(R.string.message_closed), ShadowToast.getTextOfLatestToast());

        // a closed Sunday without a notice: no title, no alert
        openContactUs(LocalDateTime.of(2025, 12, 28, 11, 0));
        // On this closed day the Monday to Friday line also reads Closed, and neither the half-day
        // row nor the title shows.
        assertEquals("Closed", text(activity, R.id.contact_office_status));
        assertEquals("Closed", text(activity, R.id.contacts_usual_mon_fri));
        assertEquals(R.drawable.ic_status_closed, statusIcon());
        assertFalse(shown(R.id.contacts_half_day) || shown(R.id.contacts_usual_title));
        assertNull(shownDialogTitle());

        // a weekday after hours, at an office whose list has no Saturday or Sunday
        JSONObject hours = server.data().getJSONObject("contacts").getJSONObject("Express").getJSONObject("hours");
        hours.remove("Saturday");
        hours.remove("Sunday");
        openContactUs(LocalDateTime.of(2025, 12, 22, 20, 0));
        assertEquals("Offline", text(activity, R.id.contact_office_status));
        assertEquals(R.drawable.ic_status_closed, statusIcon());
        // Days missing from the list leave their hour texts empty.
        assertEquals("", text(activity, R.id.contacts_usual_sat) + text(activity, R.id.contacts_usual_sun));
    }

    @Test
    public void noNetworkOrNoServerShowsTheInternetDialogWhoseReloadFetchesAgain() throws Exception {
        // The activity is built directly, without openContactUs, because no list is expected while
        // offline.
        activity = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the tab shows the internet dialog without any request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.lay_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing() && offline.findViewById(R.id.errorButtonReload) != null);

        // the network is back but the server cannot be reached: the dialog again
        shadowOf(connectivity).setActiveNetworkInfo(network);
        server.stop();
        offline.findViewById(R.id.errorButtonReload).performClick();
        // An unreachable server gives a new dialog instance, so the wait looks for a showing
        // dialog other than the first.
        waitFor(() -> ShadowDialog.getLatestDialog() != offline && ShadowDialog.getLatestDialog().isShowing());
        Dialog unreachable = ShadowDialog.getLatestDialog();
        assertFalse(offline.isShowing() || listed());

        // A restarted server has a new address, so the property is set again before Reload fetches
        // once more.
        server = ShopServer.start();
        System.setProperty(MySingleton.SERVER_SETTING, server.url());
        unreachable.findViewById(R.id.errorButtonReload).performClick();
        waitFor(this::listed);
        assertFalse(unreachable.isShowing());
    }

    @Test
    public void contactRowsStartTheirActions() throws Exception {
        openContactUs(LocalDateTime.of(2025, 12, 22, 11, 0));
        ShadowActivity shadowActivity = shadowOf(activity);
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // A placeholder app that accepts dial and smsto intents is registered so those intents
        // resolve. No app is registered for row 1, which gives the install toast.
        ComponentName phoneApp = new ComponentName("org.example.phone", "org.example.phone.Main");
        packages.addActivityIfNotPresent(phoneApp);
        for (String[] actionScheme : new String[][]{{Intent.ACTION_DIAL, "tel"}, {Intent.ACTION_SENDTO, "smsto"}}) {
            IntentFilter filter = new IntentFilter(actionScheme[0]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(actionScheme[1]);
            packages.addIntentFilterForActivity(phoneApp, filter);
        }

        row(0).performClick();
        // The call row dials its number as shown, spaces included.
        assertEquals("tel:+91 20 4000 1234", shadowActivity.getNextStartedActivity().getDataString());
        // The call row's panel offers chat but not call, and chat sends an SMS to the same number.
        assertTrue(row(0).findViewById(R.id.contacts_skype_chat).isShown());
        assertFalse(row(0).findViewById(R.id.contacts_skype_call).isShown());
        row(0).findViewById(R.id.contacts_skype_chat).performClick();
        assertEquals("smsto:+91 20 4000 1234", shadowActivity.getNextStartedActivity().getDataString());

        row(1).performClick();
        assertNull(shadowActivity.getNextStartedActivity());
        assertEquals("Please install WhatsApp", ShadowToast.getTextOfLatestToast());

        // Skype: its row opens the chat/call panel; without Skype its buttons offer the install
        assertEquals(View.GONE, row(2).findViewById(R.id.contact_skype_view).getVisibility());
        // The Skype panel starts hidden, and a tap on its row shows it.
        row(2).performClick();
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.contact_skype_view).getVisibility());
        row(2).findViewById(R.id.contacts_skype_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Skype Not Found", shownDialogTitle());
        // button1 is the positive button. It opens the store page for the Skype package.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.skype.raider", shadowActivity.getNextStartedActivity().getDataString());
        PackageInfo skype = new PackageInfo();
        skype.packageName = "com.skype.raider";
        skype.applicationInfo = new ApplicationInfo();
        skype.applicationInfo.packageName = skype.packageName;
        // Once the package is installed, call and chat start skype links aimed at that package,
        // adding ?call or ?chat after the account.
        packages.installPackage(skype);
        row(2).findViewById(R.id.contacts_skype_call).performClick();
        Intent call = shadowActivity.getNextStartedActivity();
        assertEquals("skype:shopfront.sales?call", call.getDataString());
        assertEquals("com.skype.raider", call.getComponent().getPackageName());
        row(2).findViewById(R.id.contacts_skype_chat).performClick();
        assertEquals("skype:shopfront.sales?chat", shadowActivity.getNextStartedActivity().getDataString());

        // Find Us starts the map with latitude,longitude in the TAG extra and the address in
        // ADDRESS.
        row(3).performClick();
        Intent map = shadowActivity.getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("18.5204,73.8567", map.getStringExtra(MapsActivity.TAG));
        assertEquals("12 Market Road, Pune 411001", map.getStringExtra(MapsActivity.ADDRESS));

        // a recycled view shows its new row's panel: none for Find Us, chat and call for Skype
        ListAdapter adapter = list().getAdapter();
        // A view made for row 0 is passed as convertView. This checks that getView sets the panel
        // for the new row instead of keeping row 0's state.
        assertEquals(View.GONE, adapter.getView(3, adapter.getView(0, null, list()), list())
                .findViewById(R.id.contact_skype_view).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(2, adapter.getView(0, null, list()), list())
                .findViewById(R.id.contacts_skype_call).getVisibility());
    }

    @Test
    public void mapShowsTheOfficeAndDirectionsEndInGoogleMaps() throws Exception {
        // With no extras the map shows the default camera at 0,0, zoom 2. The map view's text
        // lists what was drawn.
        MapsActivity noOffice = Robolectric.buildActivity(MapsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Camera at 0.0,0.0 zoom 2.0", text(noOffice, R.id.google_maps));

        openContactUs(LocalDateTime.of(2025, 12, 22, 11, 0));
        row(3).performClick();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Address : 12 Market Road, Pune 411001", text(maps, R.id.maps_address));
        // With the office extras, the map shows a marker at the office and the camera at zoom 15
        // over it.
        assertEquals("Marker \"Contoso Office\" at 18.5204,73.8567 (hue 0.0)\nCamera at 18.5204,73.8567 zoom 15.0",
                text(maps, R.id.google_maps));

        ShadowActivity shadowMaps = shadowOf(maps);
        ShadowLocationManager gps = shadowOf((LocationManager) maps.getSystemService(Context.LOCATION_SERVICE));
        // GPS is turned off before asking for directions, so after the permission is granted the
        // settings resolution is requested.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowMaps.clickMenuItem(R.id.location_directions);
        ShadowActivity.PermissionsRequest asked = shadowMaps.getLastRequestedPermission();
        // refused for good: not asked again until the next tap
        maps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertSame(asked, shadowMaps.getLastRequestedPermission());
        shadowMaps.clickMenuItem(R.id.location_directions);
        asked = shadowMaps.getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(maps.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // 0 is PERMISSION_GRANTED, given after the application also holds the permission.
        maps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();

        // GPS is off: the settings resolution is asked for, again after a refusal
        ShadowActivity.IntentSenderRequest resolution = shadowMaps.getLastIntentSenderRequest();
        assertEquals(MapsActivity.RESOLUTION_GPS, resolution.requestCode);
        // After a cancelled resolution the screen asks again, which shows as a new
        // IntentSenderRequest.
        shadowMaps.callOnActivityResult(MapsActivity.RESOLUTION_GPS, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(resolution != shadowMaps.getLastIntentSenderRequest());

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on and RESULT_OK, the loading view shows while the screen waits for a fix.
        shadowMaps.callOnActivityResult(MapsActivity.RESOLUTION_GPS, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, maps.findViewById(R.id.contact_loading).getVisibility());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.53);
        fix.setLongitude(73.85);
        // The fix becomes the origin and the office the destination of a driving route sent to the
        // maps app. Loading then hides and no location listener is left.
        gps.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        Intent directions = shadowMaps.getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", directions.getPackage());
        assertEquals("https://www.google.com/maps/dir/?api=1&origin=18.53,73.85&destination=18.5204,73.8567&travelmode=driving",
                directions.getDataString());
        assertEquals(View.GONE, maps.findViewById(R.id.contact_loading).getVisibility());
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }
}
