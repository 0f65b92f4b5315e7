package com.obdavia.solutions.nevonexpress;

import androidx.lifecycle.ViewModel;

/**
 * MainWebViewActivity's activity-scoped ViewModel; it holds no state of its own.
 */
public class ExpressViewModel extends ViewModel {
}
