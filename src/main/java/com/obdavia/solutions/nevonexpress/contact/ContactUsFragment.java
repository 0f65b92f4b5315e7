/*
 * Shows contact details and office hours for a domain fetched through an activity-scoped
 * ContactsViewModel. onViewCreated looks up the views, hides the hours panel and bulk-buy card,
 * then calls GetContactUs. If the device has a network, GetContactUs shows a progress view and
 * observes the domain map; when the map arrives it loads details for "Express". That observer
 * builds a ContactsAdapter and passes the model to updateViews, which fills in the hours, status
 * text and icon. Client errors and lack of connectivity open InternetDialog, whose reload click
 * dismisses it and runs GetContactUs again.
 */
package com.obdavia.solutions.nevonexpress.contact;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obdavia.solutions.nevonexpress.R;
import com.obdavia.solutions.nevonexpress.dialogs.InternetDialog;
import com.obdavia.solutions.nevonexpress.helper.Utility;
import com.obdavia.solutions.nevonexpress.models.ContactUsModel;
import com.obdavia.solutions.nevonexpress.rest_api.APIClientError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ContactUsFragment extends Fragment {

    private static final String TAG = "ContactUsFragment";

    private ListView mContactsList;
    private LinearLayout tblHalfDay;
    private TextView txtHalfDay, txtHalfHours, txtOfficeStatus, txtUsualMon_Fri, txtSaturday, txtSunday;
    private ImageView imgStatusIcon;
    private TableRow mUsualDaysTitle;
    private ConstraintLayout mConstraintHours;
    /**
     * Latest domain map from the ViewModel; being a LinkedHashMap, its keys keep the order they
     * were inserted in.
     */
    private LinkedHashMap<String, String> mDomains;
    private ContactsViewModel contactsViewModel;
    /**
     * Replaced each time a non-null model arrives in loadDetails; updateViews calls setOfficeOpen
     * on it, so it must be assigned before updateViews runs.
     */
    private ContactsAdapter contactsAdapter;
    private BulkBuySelectedListener bulkBuySelectedListener;
    private CardView mCardBulkBuy;

    private LinearLayout mMainView;
    private RelativeLayout mProgressView;

    /**
     * Context for the connectivity check and InternetDialog; onAttach overwrites whatever the
     * constructor stored with the host context.
     */
    private Context mAppContext;

    /**
     * The most recently created dialog; mErrorListener and dismissInternetDialog check isShowing
     * on it so that no second dialog is opened over a visible one.
     */
    private InternetDialog internetDialog;

    /**
     * Reacts only when Utility.checkConnection accepts the error. The list is cleared and the
     * internet dialog is shown unless it is already on screen, so repeated errors never stack
     * dialogs.
     */
    private APIClientError mErrorListener = new APIClientError() {
        @Override
        public void onClientError(String error) {
            if (Utility.checkConnection(error)) {
                mContactsList.setAdapter(null);
                if (internetDialog == null || !internetDialog.isShowing()) {
                    showInternetDialog();
                }
            }
        }
    };

    public ContactUsFragment() {
        // Required empty public constructor
    }

    /**
     * Only stores the context; onAttach replaces it with the host context once the fragment is
     * attached.
     */
    public ContactUsFragment(Context mAppContext) {
        this.mAppContext = mAppContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping the ViewModel to the activity lets fragments of the same activity share it, and
        // it survives re-creation of this fragment.
        contactsViewModel = ViewModelProviders.of(getActivity()).get(ContactsViewModel.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_us_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initContactUsViews(view);

        RelativeLayout mainContactsLayout = view.findViewById(R.id.contact_main_container);
        mContactsList = view.findViewById(R.id.contact_us_list);
        mCardBulkBuy = view.findViewById(R.id.card_bulk_buy);
        mUsualDaysTitle = view.findViewById(R.id.contacts_usual_title);
        mConstraintHours = view.findViewById(R.id.contact_hours_view);

        // INVISIBLE rather than GONE keeps the hours panel's layout space; updateViews makes it
        // VISIBLE once the fields are filled.
        if (mConstraintHours.getVisibility() == View.VISIBLE) {
            mConstraintHours.setVisibility(View.INVISIBLE);
        }

        if (mCardBulkBuy != null) {
            mCardBulkBuy.setVisibility(View.GONE);
        }

        GetContactUs();
    }

    /**
     * Returns true only when a ConnectivityManager exists and its active network is connected or
     * connecting; no manager or no active network gives false.
     */
    public boolean getConnection() {
        ConnectivityManager connectionManager = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connectionManager != null) {
            NetworkInfo activeNetworkInfo = connectionManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    /**
     * Any exception thrown while starting the request is caught and printed instead of reaching
     * the fragment lifecycle.
     */
    private void GetContactUs() {
        try {
            if (getConnection()) {
                showLoadView(true);
                // The fragment is the lifecycle owner, so the callback fires only while the
                // fragment is started and is removed when it is destroyed.
                contactsViewModel.getAllDomain(mErrorListener).observe(this, new Observer<LinkedHashMap<String, String>>() {
                    @Override
                    public void onChanged(LinkedHashMap<String, String> domains) {
                        mDomains = domains;
                        ArrayList<String> domainList = new ArrayList<>(domains.keySet());
                        Log.d(TAG, "onChanged: Domains " + domainList.toString());

                        // Finds the first domain key containing "Electrical" or "Electronics"; the
                        // details loaded next are always for "Express", whatever the list holds.
                        getIndexDomain(domainList);
                        loadDetails("Express");
                        // The progress view goes away once the domain map has arrived, before the
                        // details for "Express" come back.
                        showLoadView(false);
                    }
                });
            } else {
                showInternetDialog(); //Loads an Internet Dialog.
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Loads an internet dialog.
     * */
    private void showInternetDialog() {
        // Built on mAppContext with the app theme; the transparent window background lets the
        // dialog's own layout define its shape.
        internetDialog = new InternetDialog(mAppContext, R.style.AppTheme);
        internetDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // The reload handler is registered through a static method on InternetDialog, not on this
        // instance.
        InternetDialog.bindInternetClick(reloadClick);
        internetDialog.show();
    }

    /*
     * Dismiss Internet dialog if shown.
     * */
    private void dismissInternetDialog() {
        if (internetDialog != null) {
            if (internetDialog.isShowing()) {
                internetDialog.dismiss();
            }
        }
    }

    /**
     * A retry first closes the dialog and then repeats the whole fetch, connectivity check
     * included, so an offline retry opens a new dialog.
     */
    private final InternetDialog.InternetClick reloadClick =
            view -> {
                dismissInternetDialog();
                GetContactUs();
            };

    /**
     * Returns the position of the first key containing either word, or -1 when none does or the
     * list is empty.
     */
    private int getIndexDomain(ArrayList<String> domainList) {
        for (int x = 0; x < domainList.size(); x++) {
            if (domainList.get(x).contains("Electrical") ||
                    domainList.get(x).contains("Electronics")) {
                return x;
            }
        }
        return -1;
    }

    /**
     * Hides the hours panel first so the previous domain's hours are not shown while the new model
     * loads.
     */
    private synchronized void loadDetails(String domain) {

        if (mConstraintHours.getVisibility() == View.VISIBLE) {
            mConstraintHours.setVisibility(View.INVISIBLE);
        }

        contactsViewModel.getModelContactUs(domain, mErrorListener)
                .observe(this, new Observer<ContactUsModel>() {
                    @Override
                    public void onChanged(ContactUsModel contactUsModel) {

                        // A null model shows the generic internet alert from string resources; the
                        // list and the hours panel are left as they are, so the panel stays
                        // hidden.
                        if (contactUsModel == null) {
                            //  Only if the call is null
                            Utility.showAlertDialog(getActivity(),
                                    getActivity().getApplicationContext().getResources().getString(R.string.title_internet),
                                    getActivity().getApplicationContext().getResources().getString(R.string.internet_message));
                        } else {
                            Log.d(TAG, "onChanged: " + contactUsModel.toString());
                            // A new adapter is created for every model, and it must exist before
                            // updateViews because closed statuses call setOfficeOpen on it.
                            contactsAdapter = new ContactsAdapter(getActivity(), contactUsModel);
                            mContactsList.setAdapter(contactsAdapter);

                            updateViews(contactUsModel);
                        }
                    }
                });
    }

    /**
     * Swaps the progress view and the content, changing a view only from its expected state; for
     * example, with loadView true an INVISIBLE main view stays INVISIBLE, since only VISIBLE is
     * changed to GONE.
     */
    private void showLoadView(boolean loadView) {
        if (loadView) {
            // Show the progress view and hide the content.
            if (mProgressView.getVisibility() == View.GONE) {
                mProgressView.setVisibility(View.VISIBLE);
            }

            if (mMainView.getVisibility() == View.VISIBLE) {
                mMainView.setVisibility(View.GONE);
            }
        } else {
            // Hide the progress view and show the content.
            if (mProgressView.getVisibility() == View.VISIBLE) {
                mProgressView.setVisibility(View.GONE);
            }

            if (mMainView.getVisibility() == View.GONE) {
                mMainView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must run before showLoadView or updateViews, because those dereference the fields assigned
     * here.
     */
    private void initContactUsViews(View v) {
        txtHalfDay = v.findViewById(R.id.contacts_half_text);
        txtHalfHours = v.findViewById(R.id.contacts_half_text_time);

        tblHalfDay = v.findViewById(R.id.contacts_half_day);
        txtOfficeStatus = v.findViewById(R.id.contact_office_status);
        imgStatusIcon = v.findViewById(R.id.contact_office_status_icon);

        txtUsualMon_Fri = v.findViewById(R.id.contacts_usual_mon_fri);
        txtSaturday = v.findViewById(R.id.contacts_usual_sat);
        txtSunday = v.findViewById(R.id.contacts_usual_sun);

        mMainView = v.findViewById(R.id.main_container_contact);

        mProgressView = v.findViewById(R.id.progress_contact);
    }

    private void updateViews(ContactUsModel mModel) {
        // A null model resets the panel: it hides the hours, clears the day texts, shows "Unknown"
        // with the neutral icon and hides the half-day row.
        if (mModel == null) {
            if (mConstraintHours.getVisibility() == View.VISIBLE) {
                mConstraintHours.setVisibility(View.INVISIBLE);
            }
            txtHalfDay.setText("");
            txtHalfHours.setText("");

            txtUsualMon_Fri.setText("");
            txtSaturday.setText("");
            txtSunday.setText("");

            txtOfficeStatus.setText("Unknown");

            if (tblHalfDay.getVisibility() == View.VISIBLE) {
                tblHalfDay.setVisibility(View.GONE);
            }

            imgStatusIcon.setImageResource(R.drawable.ic_status_normal);
        } else {
            // The row for today fills the Mon–Fri text; if no row matches today, none of the three
            // day texts is updated and they keep their previous values.
            int index = getIndex(mModel.getData(), mModel.getToday());

            if (index != -1) {
                // A row whose status equals "yes", in any case, counts as closed; for example, a
                // "YES" row shows "Closed", while a "no" row shows its date-time text.
                String mon_fri =
                        mModel
                                .getData()
                                .get(index)
                                .getStatus().equalsIgnoreCase("yes") ?
                                "Closed" :
                                mModel.getData().get(index).getDateTime();

                txtUsualMon_Fri.setText(mon_fri);

                // Saturday and Sunday are looked up by name whatever day today is. A day with no
                // row shows no hours.
                index = getIndex(mModel.getData(), "Saturday");
                String sat = index == -1 ? "" :
                        mModel
                                .getData()
                                .get(index)
                                .getStatus()
                                .equalsIgnoreCase("yes") ?
                                "Closed" :
                                mModel.getData().get(index).getDateTime();

                txtSaturday.setText(sat);

                index = getIndex(mModel.getData(), "Sunday");
                // The condition is negated and the branches swapped, so Sunday resolves the same
                // way as Saturday: "yes" gives "Closed", anything else gives the date-time text.
                String sun = index == -1 ? "" :
                        !mModel
                                .getData()
                                .get(index)
                                .getStatus()
                                .equalsIgnoreCase("yes") ?
                                mModel.getData().get(index).getDateTime() :
                                "Closed";

                txtSunday.setText(sun);
            }

            txtOfficeStatus.setText(mModel.getStatus());

            // Type "na" hides the half-day row and the usual-days title; "halfday" shows both,
            // fills in today's name and time and pops an alert; "holiday" hides the half-day row
            // but shows the title and an alert; any other type leaves visibility unchanged.
            if (mModel.getType().equalsIgnoreCase("na")) {
                if (tblHalfDay.getVisibility() == View.VISIBLE) {
                    tblHalfDay.setVisibility(View.GONE);
                }
                if (mUsualDaysTitle.getVisibility() == View.VISIBLE) {
                    mUsualDaysTitle.setVisibility(View.GONE);
                }
            } else if (mModel.getType().equalsIgnoreCase("halfday")) {
                if (tblHalfDay.getVisibility() == View.GONE) {
                    tblHalfDay.setVisibility(View.VISIBLE);
                }
                if (mUsualDaysTitle.getVisibility() == View.GONE) {
                    mUsualDaysTitle.setVisibility(View.VISIBLE);
                }
                txtHalfDay.setText(mModel.getToday());
                txtHalfHours.setText(mModel.getTime());

                Utility.showAlertDialog(getActivity(),
                        mModel.getReason(), mModel.getMessage());
            } else if (mModel.getType().equalsIgnoreCase("holiday")) {
                if (tblHalfDay.getVisibility() == View.VISIBLE) {
                    tblHalfDay.setVisibility(View.GONE);
                }
                if (mUsualDaysTitle.getVisibility() == View.GONE) {
                    mUsualDaysTitle.setVisibility(View.VISIBLE);
                }

                Utility.showAlertDialog(getActivity(),
                        mModel.getReason(), mModel.getMessage());
            }

            // The status is lowercased before matching, so "Online" and "ONLINE" both show the
            // open icon; closed-like statuses also mark the adapter's office as closed.
            switch (mModel.getStatus().toLowerCase()) {
                case "online":
                case "available":
                    imgStatusIcon.setImageResource(R.drawable.ic_status_open);
                    break;
                case "offline":
                case "closed":
                case "holiday":
                    contactsAdapter.setOfficeOpen(false);
                    imgStatusIcon.setImageResource(R.drawable.ic_status_closed);
                    break;
                default:
                    imgStatusIcon.setImageResource(R.drawable.ic_status_normal);
                    break;
            }

            // The hours panel is revealed only after every field above has been set.
            if (mConstraintHours.getVisibility() == View.INVISIBLE) {
                mConstraintHours.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Compares each row's day name ignoring case and returns the first match, or -1 when the list
     * is empty or has no such day.
     */
    private int getIndex(List<ContactUsModel.UsualOfficeDays> usualOfficeDays, String day) {
        for (int i = 0; i < usualOfficeDays.size(); i++) {
            if (usualOfficeDays.get(i).getDays().equalsIgnoreCase(day.toLowerCase())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The host context replaces any constructor context; if the host does not implement
     * BulkBuySelectedListener the cast fails, the listener stays null and onStart keeps the
     * bulk-buy card hidden.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context;
        try {
            bulkBuySelectedListener = (BulkBuySelectedListener) context;
        } catch (ClassCastException e) {
            if (mCardBulkBuy != null) {
                mCardBulkBuy.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs after onViewCreated, so the card lookup has already happened; with a listener present,
     * the card is shown and each click is forwarded to the host.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (bulkBuySelectedListener == null) {
            if (mCardBulkBuy != null) {
                mCardBulkBuy.setVisibility(View.GONE);
            }
        } else {
            mCardBulkBuy.setVisibility(View.VISIBLE);
            mCardBulkBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bulkBuySelectedListener.onBulkBuySelected();
                }
            });
        }
    }

    /**
     * Implemented by the host activity to receive taps on the bulk-buy card.
     */
    public interface BulkBuySelectedListener {
        void onBulkBuySelected();
    }
}
