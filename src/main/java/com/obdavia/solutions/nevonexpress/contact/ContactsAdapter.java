/*
 * Shows contact rows built from a ContactUsModel in a list and turns taps on them into intents for
 * the dialer, the SMS composer, Skype, WhatsApp or the in-app map screen. The constructor fills an
 * insertion-ordered map, and its key list fixes which key sits at each position. getView binds
 * each recycled row and attaches listeners that look the key up again by position when clicked. A
 * shared field remembers the action strip that was last opened, so a tap on another row can hide
 * it first. Skype actions check that the Skype package is installed and offer a store dialog if
 * not, and the Skype call button also checks an office-open flag set from outside.
 */
package com.obdavia.solutions.nevonexpress.contact;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.obdavia.solutions.nevonexpress.R;
import com.obdavia.solutions.nevonexpress.contact.location.MapsActivity;
import com.obdavia.solutions.nevonexpress.models.ContactUsModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ContactsAdapter extends BaseAdapter {
    /**
     * Used both to inflate row layouts and to start every outside activity, dialog and toast.
     */
    private Context mContext;
    /**
     * Maps each KEYS label to its contact value from the model; LinkedHashMap keeps insertion
     * order, so rows appear as Phone, WhatsApp, Skype, Location.
     */
    private LinkedHashMap<String,String> mmap;
    /**
     * The action strip that row taps treat as open; binding a Phone or Skype row sets it, binding
     * any other row clears it, and a Skype row tap replaces it, so the last write wins.
     */
    private LinearLayout mSkypeLayout;
    /**
     * Snapshot of the map's keys in order, letting a list position be turned into a key; it must
     * be rebuilt whenever the map changes.
     */
    private ArrayList<String> mKeySets;
    /**
     * Kept after init so that callDirectionsIntent can send the address along with the
     * coordinates.
     */
    private ContactUsModel contactUsModel;

    /**
     * Labels used both as map keys and as the string switch cases in getView and its listeners, so
     * a label change here changes both consistently.
     */
    public class KEYS {
        public static final String EMAIL= "Email";
        public static final String SKYPE= "Skype";
        public static final String PHONE= "Phone";
        public static final String WHATS_APP= "WhatsApp";
        public static final String LOCATION = "Location";
    }

    /**
     * Starts true; only the Skype call button reads it, through isOfficeOpen().
     */
    private boolean isOfficeOpen = true;

    public ContactsAdapter(Context context, ContactUsModel model) {
        mContext = context;
        contactUsModel = model;
        init(contactUsModel);

    }

    /**
     * The four put calls use distinct constant keys, so the map always holds four entries,
     * whatever values the model returns.
     */
    private void init(ContactUsModel model) {

        mmap = new LinkedHashMap<>();

        mmap.put(KEYS.PHONE, model.getCont1());
        mmap.put(KEYS.WHATS_APP, model.getWhatsapp());
        mmap.put(KEYS.SKYPE, model.getSkype());
        mmap.put(KEYS.LOCATION, model.getLatlng());

        mKeySets = new ArrayList<>();
        // Copying the key set after all puts keeps position 0 as Phone, 1 as WhatsApp, 2 as Skype
        // and 3 as Location.
        mKeySets.addAll(mmap.keySet());


    }

    @Override
    public int getCount() {
        // Always 4 after init, one row per key put there.
        return mmap.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the contact value, not the label; for example position 0 gives the model's
        // getCont1 value.
        return mmap.get(mKeySets.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Rows never move after init, so the position serves as a stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Holder pattern: a new row is inflated once and its child lookups are cached in the tag;
        // a recycled row reuses that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_us_item, parent, false);

            viewHolder.mContactsImage = convertView.findViewById(R.id.contact_us_image);
            viewHolder.mTextTitle = convertView.findViewById(R.id.contact_us_title);
            viewHolder.mTextValue = convertView.findViewById(R.id.contact_us_title_value);
            viewHolder.mTextSubTitle = convertView.findViewById(R.id.contact_us_sub_title);

            viewHolder.mContactsMaps = convertView.findViewById(R.id.contacts_location);

            viewHolder.mContactSkype= convertView.findViewById(R.id.contact_skype_view);
            viewHolder.mContactsSkypeChat = convertView.findViewById(R.id.contacts_skype_chat);
            viewHolder.mContactSkypeCall = convertView.findViewById(R.id.contacts_skype_call);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Calculate what to set


        int itemType;
        // Turns the row's key into a type code: Location 0, Phone 1, Email 2, Skype 3, WhatsApp 4,
        // anything else -1.
        switch (mKeySets.get(position)) {
            case KEYS.LOCATION:
                itemType = 0;
                break;
            case KEYS.PHONE:
                itemType = 1;
                break;
            case KEYS.EMAIL:
                itemType = 2;
                break;
            case KEYS.SKYPE:
                itemType = 3;
                break;
            case KEYS.WHATS_APP:
                itemType = 4;
                break;
            default:
                itemType = -1;
        }
        // A recycled view may have been a location row, so the map icon is hidden here and only
        // the location case shows it again.
        viewHolder.mContactsMaps.setVisibility(View.GONE);
        switch (itemType) {
            case 0://Location
                mSkypeLayout = null;
                viewHolder.mContactSkype.setVisibility(View.GONE);

                // The location row shows no value text; the coordinate string is used only when
                // the row is tapped.
                viewHolder.mContactsImage.setImageResource(R.mipmap.ic_action_location);
                viewHolder.mTextTitle.setText("Find Us");
                viewHolder.mTextSubTitle.setText("Get Directions");
                viewHolder.mContactsMaps.setVisibility(View.VISIBLE);

                viewHolder.mTextValue.setText(String.format("%s", ""));
                break;
            case 1: //Phone
                // The phone row shows the strip but hides its call button, leaving only the chat
                // icon, whose listener sends an SMS to this number.
                mSkypeLayout =viewHolder.mContactSkype;
                viewHolder.mContactSkype.setVisibility(View.VISIBLE);
                viewHolder.mContactSkypeCall.setVisibility(View.GONE);

                viewHolder.mContactsImage.setImageResource(R.mipmap.ic_action_call);
                viewHolder.mTextTitle.setText("Call");

                viewHolder.mTextValue.setText(String.format("%s", mmap.get(mKeySets.get(position))));

                viewHolder.mTextSubTitle.setText("Talk To Sales");
                break;
            case 2: //Email
                mSkypeLayout = null;
                viewHolder.mContactSkype.setVisibility(View.GONE);

                viewHolder.mContactsImage.setImageResource(R.mipmap.ic_action_email);
                viewHolder.mTextTitle.setText("Email");

                viewHolder.mTextValue.setText(String.format("%s", mmap.get(mKeySets.get(position))));
                viewHolder.mTextSubTitle.setText("Ask a Question");


                break;
            case 3://Skype
                mSkypeLayout =viewHolder.mContactSkype;
                // Only the call button is made visible here; the strip itself keeps the visibility
                // the recycled view had until the row is tapped.
                viewHolder.mContactSkypeCall.setVisibility(View.VISIBLE);

                viewHolder.mContactsImage.setImageResource(R.mipmap.ic_action_skype);
                viewHolder.mTextTitle.setText("Chat");

                viewHolder.mTextValue.setText(mmap.get(mKeySets.get(position)));
                viewHolder.mTextSubTitle.setText("Chat with Sales");
                break;
            case 4: // Whatsapp

                mSkypeLayout = null;
                viewHolder.mContactSkype.setVisibility(View.GONE);

                viewHolder.mContactsImage.setImageResource(R.mipmap.ic_action_whatsapp);
                viewHolder.mTextTitle.setText("Chat");

                viewHolder.mTextValue.setText(mmap.get(mKeySets.get(position)));
                viewHolder.mTextSubTitle.setText("Chat with Sales");
                break;
        }


        // A new listener is attached on every bind, so it always reads the current position; it
        // acts only for the Skype key and dials "skype:<value>?call", or shows the closed message
        // when the office flag is false.
        viewHolder.mContactSkypeCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemType;
                switch (mKeySets.get(position)) {
                    case KEYS.SKYPE:
                        itemType = 0;
                        break;

                    default:
                        itemType = -1;
                }
                switch (itemType) {

                    case 0://Skype
                        if(isOfficeOpen())initiateSkypeUri(mContext,"skype:"+mmap.get(mKeySets.get(position))+"?call");
                        else Toast.makeText(mContext,mContext.getResources().getString(R.string.message_closed),Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        // On the Phone row this opens an SMS to the value; on the Skype row it opens
        // "skype:<value>?chat", which, unlike the call button, ignores the office flag.
        viewHolder.mContactsSkypeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemType;
                switch (mKeySets.get(position)) {
                    case KEYS.PHONE:
                        itemType = 0;
                        break;
                    case KEYS.SKYPE:
                        itemType = 1;
                        break;
                    default:
                        itemType = -1;
                }
                switch (itemType) {
                    case 0: //Phone
                        callMessageIntent(mContext,mmap.get(mKeySets.get(position)));
                        break;
                    case 1://Skype
                        initiateSkypeUri(mContext,"skype:"+mmap.get(mKeySets.get(position))+"?chat");
                        break;
                }
            }
        });

        // Each branch first hides the remembered strip, so at most one strip that the adapter
        // knows of stays open after a tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemType;
                switch (mKeySets.get(position)) {
                    case KEYS.LOCATION:
                        itemType = 0;
                        break;
                    case KEYS.PHONE:
                        itemType = 1;
                        break;
                    case KEYS.EMAIL:
                        itemType = 2;
                        break;
                    case KEYS.SKYPE:
                        itemType = 3;
                        break;
                    case KEYS.WHATS_APP:
                        itemType = 4;
                        break;
                    default:
                        itemType = -1;
                }
                switch (itemType) {
                    case 0://Location
                        if (mSkypeLayout != null && mSkypeLayout.getVisibility() == View.VISIBLE) {//Close open layout
                            mSkypeLayout.setVisibility(View.GONE);
                        }
                        callDirectionsIntent(mContext,mmap.get(mKeySets.get(position)));
                        break;
                    case 1: //Phone
                        if (mSkypeLayout != null && mSkypeLayout.getVisibility() == View.VISIBLE) {//Close open layout
                            mSkypeLayout.setVisibility(View.GONE);
                        }
                        callPhoneIntent(mContext, mmap.get(mKeySets.get(position)));
                        break;
                    case 2: //Email
                        if (mSkypeLayout != null && mSkypeLayout.getVisibility() == View.VISIBLE) {//Close open layout
                            mSkypeLayout.setVisibility(View.GONE);
                        }
                        callEmailIntent(mContext, mmap.get(mKeySets.get(position)));
                        break;
                    case 3://Skype
                        if (mSkypeLayout != null && mSkypeLayout.getVisibility() == View.VISIBLE) {//Close open layout
                            mSkypeLayout.setVisibility(View.GONE);
                        }
                        // For example, with the phone strip open, a Skype row tap hides the phone
                        // strip, then stores and shows the Skype strip, so the next tap elsewhere
                        // hides this one.
                        mSkypeLayout =viewHolder.mContactSkype;
                        if(viewHolder.mContactSkype.getVisibility() == View.GONE)viewHolder.mContactSkype.setVisibility(View.VISIBLE);
                        break;
                    case 4: // Whatsapp
                        if (mSkypeLayout != null && mSkypeLayout.getVisibility() == View.VISIBLE) {//Close open layout
                            mSkypeLayout.setVisibility(View.GONE);
                        }
                        callWhatsAppIntent(mContext, mmap.get(mKeySets.get(position)));
                        break;
                }

            }
        });

        return convertView;
    }

    private void callMessageIntent(Context context,String value){

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with an smsto URI opens an SMS composer addressed to the value; it starts
        // only if some activity resolves it, otherwise the tap does nothing.
        intent.setData(Uri.parse("smsto:" + value));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Checks installation before launching, so a missing client leads to the install dialog
     * instead of an exception.
     */
    private void initiateSkypeUri(Context myContext, String myUri) {

         // Make sure the Skype for Android client is installed.
        if (!isSkypeClientInstalled(myContext)) {
            ShowAlertDialog(myContext,"Skype Not Found","Oops, Seems you have not installed skype application, You need to install Skype Application to initiate this a call or message.");
            return;
        }
        try {

            Uri uri = Uri.parse(myUri);
            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
            // The explicit component makes the URI open in the Skype package's activity; NEW_TASK
            // allows starting from a context that may not be an activity.
            myIntent.setComponent(new ComponentName("com.skype.raider", "com.skype4life.MainActivity"));
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myContext.startActivity(myIntent);
        } catch (Exception e) {
            Toast.makeText(mContext,"Unable to launch skype",Toast.LENGTH_SHORT).show();
        }

    }

    private void ShowAlertDialog(Context myContext,String title, String message) {

        // Two choices: Install Now closes the dialog and opens the store listing, while Later
        // closes it and shows a reminder toast.
        AlertDialog.Builder installDialog = new AlertDialog.Builder(myContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Install Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                        goToMarket(myContext);
                    }
                })
                .setNegativeButton("Later",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                        Toast.makeText(myContext, "Install Skype to Call or Message", Toast.LENGTH_SHORT).show();
                    }
                });

        installDialog.create().show();
    }

    // Install the Skype client
    private void goToMarket(Context myContext) {
        // The market URI opens the store's page for the Skype package; no resolve check is made,
        // so startActivity throws ActivityNotFoundException when nothing handles it.
        Uri marketUri = Uri.parse("market://details?id=com.skype.raider");
        Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(myIntent);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which is turned into
     * false; any found package returns true.
     */
    private boolean isSkypeClientInstalled(Context myContext) {
        PackageManager myPackageMgr = myContext.getPackageManager();
        try {
            myPackageMgr
                    .getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return (false);
        }
        return (true);
    }

    private void callDirectionsIntent(Context context,String value){

        Log.d("DIRECTIONS", "callDirectionsIntent: "+value);
        // Explicit intent to the map screen, carrying the location value under the extra
        // "MapsActivity" and the model's address under "Address".
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra("MapsActivity", value);
        intent.putExtra("Address", contactUsModel.getAddress());
        context.startActivity(intent);

    }

    private  void callPhoneIntent(Context context,String value){
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+value));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    private  void callEmailIntent(Context context,String email){
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{email});
        if (i.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(i);
        }
    }

    private  void callWhatsAppIntent(Context context,String value){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Limiting the intent to the WhatsApp package makes resolveActivity return null when it
        // isn't installed, which leads to the toast.
        sendIntent.setPackage("com.whatsapp");
        if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(sendIntent);
        }else{
            Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Cached child views of one row, stored in its tag so rebinding skips repeated findViewById
     * calls.
     */
    private  class ViewHolder {
        private ImageView mContactsImage ;
        private TextView mTextTitle;
        private TextView mTextValue;
        private TextView mTextSubTitle;

        private LinearLayout mContactSkype;
        private ImageView mContactsMaps;
        private ImageView mContactsSkypeChat;
        private ImageView mContactSkypeCall;
    }

    /**
     * Read by the Skype call button on every click, so a change takes effect without rebinding
     * rows.
     */
    public boolean isOfficeOpen() {
        return isOfficeOpen;
    }

    /**
     * Lets the owner close or open the office; while false, a Skype call tap shows the closed
     * message.
     */
    public void setOfficeOpen(boolean officeOpen) {
        isOfficeOpen = officeOpen;
    }
}
