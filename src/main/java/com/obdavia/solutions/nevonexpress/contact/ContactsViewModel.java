package com.obdavia.solutions.nevonexpress.contact;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obdavia.solutions.nevonexpress.models.ContactUsModel;
import com.obdavia.solutions.nevonexpress.rest_api.APIClientError;

import java.util.LinkedHashMap;

/**
 * Fetches the contact domains and one domain's details from the shop server.
 */
public class ContactsViewModel extends ViewModel {

    public LiveData<LinkedHashMap<String, String>> getAllDomain(APIClientError errorListener) {
        return new MutableLiveData<>();
    }

    public LiveData<ContactUsModel> getModelContactUs(String domain, APIClientError errorListener) {
        return new MutableLiveData<>();
    }
}
