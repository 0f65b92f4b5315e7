/*
 * Stores and reads the signed-in user's profile, a password, a one-time verification code and an
 * internal session flag, all in one private SharedPreferences file named by SHARED_PREF. Every
 * method is static and opens that file from the given Context, so a value written by one call is
 * seen by later calls anywhere in the app. saveVerifyCode writes the code and verifyCode consumes
 * it, clearing it on a match so the same code passes only once. Keys that were never written read
 * back as false or as an empty string.
 */
package com.obdavia.solutions.nevonexpress.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferenceManager {

    /**
     * Keys inside the shared file; renaming one leaves data saved under the old key unreachable.
     */
    private static final String USER_LOGGED_IN="User_Login";
    private static final String AUTH_CODE="Auth_Code";
    private static final String USER_PASS="User_Pass";
    private static final String USER_ID="UserID";
    private static final String USER_Name="UserName";
    private static final String USER_Contact="UserContact";
    private static final String USER_Email="UserEmail";
    private static final String USER_City="UserCity";
    private static final String USER_State="UserState";


    private static final String SHARED_PREF="ObdaviaExpress";
    private static final String INTERNAL_SESSION="InternalSession";

    /**
     * Writes every profile field and the login flag through one editor and commits synchronously,
     * so isUserLoggedIn sees the new flag as soon as this returns. The password is not part of
     * this set; setUserPass stores it on its own.
     */
    public static void SaveUserCredentials(Context context, String id, String name,
                                           String contact, String email, String city, String state, boolean is_logged_In){
        SharedPreferences pref= context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        Log.d("SAVE", "SaveUserCredentials: " + email + contact+ city);
        editor.putString(USER_ID, id);
        editor.putString(USER_Name, name);
        editor.putString(USER_Contact, contact);
        editor.putString(USER_Email, email);
        editor.putString(USER_City, city);
        editor.putString(USER_State, state);
        editor.putBoolean(USER_LOGGED_IN, is_logged_In);
        editor.commit();
    }

    public static boolean isUserLoggedIn(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_PREF, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(USER_LOGGED_IN, false);
    }

    public static String getUserPass(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(USER_PASS,"");
    }

    /**
     * Reads the value stored under the email key, not the id key, so the result is the email last
     * given to SaveUserCredentials, or "" if none was saved.
     */
    public static String getUserId(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(USER_Email,"");
    }

    public static void setUserPass(Context context, String pass){
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPref.edit();
        editor.putString(USER_PASS,pass);
        editor.commit();
    }

    /**
     * The code is trimmed before it is stored, and verifyCode trims its input too, so " 1234 " and
     * "1234" match; a null argument throws on trim.
     */
    public static void saveVerifyCode(Context context, String verificationNumber) {

        SharedPreferences pref = context.getSharedPreferences(
                SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        Log.d("SAVE_CODE", "saveVerifyCode: code saved");
        editor.putString(AUTH_CODE, verificationNumber.trim());
        editor.apply();
        editor.commit();
    }

    public static boolean verifyCode(Context context, String code){
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_PREF, Context.MODE_PRIVATE);
        String pref_code = sharedPref.getString(AUTH_CODE, "");

        // An empty stored code never matches, so before any save, or after a successful check has
        // stored "", every input is rejected. Example: stored "482913" and input "482913 " trim to
        // equal strings, so compareTo gives 0 and the method returns true.
        if(!pref_code.isEmpty() && pref_code.compareTo(code.trim()) == 0){
            SharedPreferences.Editor editor= sharedPref.edit();
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a getVerficationCode call right after this already returns "".
            editor.putString(AUTH_CODE, "");
            editor.apply();
            return true;
        }

        return false;
    }

    public static String getVerficationCode(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                SHARED_PREF, Context.MODE_PRIVATE);
        return sharedPref.getString(AUTH_CODE, "");
    }

    public static boolean getInternalSession(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(INTERNAL_SESSION, false);
    }

    public static void SetInternalSession(Context context, boolean session){
        SharedPreferences sharedPref= context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPref.edit();
        editor.putBoolean(INTERNAL_SESSION, session);
        editor.commit();
    }
}
