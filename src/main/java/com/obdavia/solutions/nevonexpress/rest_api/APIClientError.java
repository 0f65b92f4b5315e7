package com.obdavia.solutions.nevonexpress.rest_api;

/**
 * Told of a failed request to the shop server; the error is the request's error text.
 */
public interface APIClientError {

    void onClientError(String error);
}
