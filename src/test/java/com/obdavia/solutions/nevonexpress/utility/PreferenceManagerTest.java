/*
 * Checks the one-time verification code kept in shared preferences. Saving trims spaces, a wrong
 * guess leaves the code in place, a right guess clears it, and once it is cleared nothing
 * verifies, the empty string included.
 */
package com.obdavia.solutions.nevonexpress.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedCodeVerifiesOnceAWrongCodeKeepsItAndNoCodeVerifiesNothing() {
        // The surrounding spaces are dropped on save, so "4821" is what gets stored.
        PreferenceManager.saveVerifyCode(context, " 4821 ");
        assertEquals("4821", PreferenceManager.getVerficationCode(context));
        // Same digits in a different order, which must be rejected without consuming the code.
        assertFalse(PreferenceManager.verifyCode(context, "4812"));
        assertEquals("4821", PreferenceManager.getVerficationCode(context));
        // The trailing space is ignored when comparing; the match then empties the stored code.
        assertTrue(PreferenceManager.verifyCode(context, "4821 "));
        assertEquals("", PreferenceManager.getVerficationCode(context));
        assertFalse(PreferenceManager.verifyCode(context, "4821"));
        // With the code gone, an empty guess must not match the empty stored value.
        assertFalse(PreferenceManager.verifyCode(context, ""));
    }
}
