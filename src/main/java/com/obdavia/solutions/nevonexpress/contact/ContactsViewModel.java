/*
 * Loads contact data from the shop server with Volley GET requests on the shared MySingleton
 * queue. Each call creates its own MutableLiveData, queues a request and returns the LiveData at
 * once; the value is set later in the response callback. Volley delivers callbacks on the main
 * thread, which is what setValue requires. Transport errors from both calls go through the same
 * errorListener helper. Nothing is cached here, so every call sends a new request.
 */
package com.obdavia.solutions.nevonexpress.contact;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdavia.solutions.nevonexpress.models.ContactUsModel;
import com.obdavia.solutions.nevonexpress.rest_api.APIClientError;
import com.obdavia.solutions.nevonexpress.utility.MySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * Fetches the contact domains and one domain's details from the shop server.
 */
public class ContactsViewModel extends AndroidViewModel {

    /**
     * The type parameter selects the query: 6 lists the domains and 7 fetches one domain's
     * details.
     */
    private static final String CONTACT_API = "https://shopfront.example/AppDataAPI.php";

    public ContactsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each domain's name with its e-mail address, in the server's order. A failed request or an
     * unreadable answer reaches errorListener with the error's text.
     */
    public LiveData<LinkedHashMap<String, String>> getAllDomain(final APIClientError errorListener) {
        // A new LiveData for each call, so separate calls never share a value.
        final MutableLiveData<LinkedHashMap<String, String>> domains = new MutableLiveData<>();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, CONTACT_API + "?type=6", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // LinkedHashMap keeps the server's order. If a domain name repeats,
                            // the later email replaces the earlier one, but the key stays in its
                            // first position.
                            LinkedHashMap<String, String> map = new LinkedHashMap<>();
                            // If "domains" is missing, or an entry lacks "domain" or "email", a
                            // JSONException is thrown and the LiveData is never set.
                            JSONArray array = response.getJSONArray("domains");
                            for (int i = 0; i < array.length(); i++) {
                                map.put(array.getJSONObject(i).getString("domain"), array.getJSONObject(i).getString("email"));
                            }
                            domains.setValue(map);
                        } catch (JSONException e) {
                            // JSON errors reach the listener as the exception's text, so they do
                            // not match Utility.checkConnection and the internet dialog does not
                            // appear for them.
                            errorListener.onClientError(e.toString());
                        }
                    }
                }, errorListener(errorListener));
        // Volley runs the request on its own threads. The queue comes from the application
        // context, so this ViewModel holds no Activity.
        MySingleton.getInstance(getApplication()).getRequestQueue().add(request);
        // Returned empty; observers get a value only when the response arrives.
        return domains;
    }

    /**
     * The domain's details; null when the answer cannot be read. A failed request reaches
     * errorListener with the error's text.
     */
    public LiveData<ContactUsModel> getModelContactUs(String domain, final APIClientError errorListener) {
        final MutableLiveData<ContactUsModel> model = new MutableLiveData<>();
        // Uri.encode escapes the domain, so a name such as "a&b" becomes "a%26b" and cannot add
        // extra query parameters.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                CONTACT_API + "?type=7&domain=" + Uri.encode(domain), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Unlike getAllDomain, an unreadable answer is passed on as a null value
                        // rather than reported to errorListener, so observers must handle null.
                        model.setValue(toModel(response));
                    }
                }, errorListener(errorListener));
        MySingleton.getInstance(getApplication()).getRequestQueue().add(request);
        return model;
    }

    private static Response.ErrorListener errorListener(final APIClientError errorListener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf gives "null" for a null error, and otherwise the error's
                // toString, which starts with its class name. Utility.checkConnection matches
                // those names, such as NoConnectionError.
                errorListener.onClientError(String.valueOf(error));
            }
        };
    }

    /**
     * Every key is required: one missing field or one bad day entry throws and returns null, never
     * a partly filled model.
     */
    private static ContactUsModel toModel(JSONObject json) {
        try {
            ContactUsModel model = new ContactUsModel();
            model.setCont1(json.getString("cont1"));
            model.setWhatsapp(json.getString("whatsapp"));
            model.setSkype(json.getString("skype"));
            model.setLatlng(json.getString("latlng"));
            model.setAddress(json.getString("address"));
            model.setStatus(json.getString("status"));
            model.setType(json.getString("type"));
            model.setToday(json.getString("today"));
            model.setTime(json.getString("time"));
            model.setReason(json.getString("reason"));
            model.setMessage(json.getString("message"));
            JSONArray days = json.getJSONArray("data");
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                // Each entry of "data" must have "days", "status" and "dateTime". They are added
                // through getData, which returns the model's own list.
                model.getData().add(new ContactUsModel.UsualOfficeDays(day.getString("days"),
                        day.getString("status"), day.getString("dateTime")));
            }
            return model;
        } catch (JSONException e) {
            return null;
        }
    }
}
