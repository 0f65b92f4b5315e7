/*
 * Builds query strings for one PHP endpoint and loads country and state-to-city lists from raw
 * JSON resources, and also supplies a loading dialog and a word-picking helper. Instance methods
 * use the Context passed to the constructor to reach resources. The query builders URL-encode user
 * values as UTF-8 and fill positional format templates; a caller then appends the result to the
 * endpoint with getURL. The static helpers need no instance.
 */
package com.obdavia.solutions.nevonexpress.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.obdavia.solutions.nevonexpress.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String URL="https://shop.example/AppDataAPI.php";
    /**
     * Each %s is filled in order by String.format, and type selects the server operation. This
     * registration template has fifteen placeholders, five of them inside Address.
     */
    private String REQUEST_STRING ="?type=2&Name=%s&Email=%s&phone=%s&country=%s&Address=%s+%s+%s,%s+%s&City=%s&State=%s&Pincode=%s&GST=%s&Company=%s&Pass=%s";
    private String EMAIL_URL="?type=4&id=%s";
    private String CHANGE_PASSWORD="?type=5&email=%s&Phone=%s&Pass=%s";
    private Context mContext;


    public Utils(Context context){
        this.mContext=context;
    }


    /**
     * Reads the country resource in 1 KB chunks into a string, then takes its "country" array. A
     * read error is only logged, so whatever text was read is still parsed; a parse error or a
     * missing key returns null rather than an empty list, so callers must check for null.
     */
    public ArrayList<String> getCountryList(){
        ArrayList<String> countryList=new ArrayList<String>();
        String jsonString="";
        InputStream inputStream=mContext.getResources().openRawResource(R.raw.country);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                inputStream.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        jsonString = writer.toString();
        try {
            JSONObject jsonObject= new JSONObject(jsonString);
            JSONArray jsonArray=jsonObject.getJSONArray("country");
            for(int i=0; i<jsonArray.length();i++){
                countryList.add(jsonArray.getString(i));
            }
            return countryList;

        }catch (JSONException e){
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Expects an object whose "Data" array holds entries with a "State" string and a "Cities"
     * array. A repeated state name keeps the last city list, and any JSON error returns null,
     * dropping the states already added.
     */
    public HashMap<String,ArrayList<String>> getStateCityMap(){
        HashMap<String, ArrayList<String>> map= new HashMap<>();

        String jsonString="";
        InputStream inputStream=mContext.getResources().openRawResource(R.raw.state_city);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                inputStream.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        jsonString = writer.toString();
        try {
            JSONObject jsonObject= new JSONObject(jsonString);
            JSONArray jsonArray=jsonObject.getJSONArray("Data");
            for(int i=0;i<jsonArray.length(); i++){
                JSONObject stateEntry=jsonArray.getJSONObject(i);

                JSONArray cities=jsonArray.getJSONObject(i).getJSONArray("Cities");
                ArrayList<String> cityList=new ArrayList<>();


                for(int j=0; j<cities.length();j++) {
                    cityList.add(cities.getString(j));
                }
                map.put(stateEntry.getString("State"),cityList);
            }
            return map;

        }catch (JSONException e){
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Plain concatenation, so the key must already begin with "?" as the templates below do.
     */
    public String getURL(String key){
        return URL + key;
    }


    /**
     * Expects at least 13 views in fixed slots: 0 first name, 1 last name, 2 email, 3 phone, 4 and
     * 5 address lines, 6 country, 7 city, 8 state, 9 pincode, 10 password, 11 GST, 12 company.
     * Slots 6 to 8 must be AppCompatAutoCompleteTextView and the rest EditText, or the cast
     * throws.
     */
    public String getFormattedString(View...params) throws UnsupportedEncodingException {
        // First and last name are joined with a space before encoding, so "Ann" and "Lee" become
        // "Ann+Lee".
        String nameString=  URLEncoder.encode(((EditText) params[0]).getText().toString().trim()+" "+
                ((EditText)params[1]).getText().toString().trim(),"UTF-8");
        String email= URLEncoder.encode( ((EditText)params[2]).getText().toString().trim(),"UTF-8");
        String phone= URLEncoder.encode( ((EditText)params[3]).getText().toString().trim(),"UTF-8");
        String country= URLEncoder.encode(((AppCompatAutoCompleteTextView)params[6]).getText().toString().trim(),"UTF-8"); //6
        // "<br/>" is appended before encoding, so it is sent as %3Cbr%2F%3E after each address
        // line.
        String add1= URLEncoder.encode(((EditText)params[4]).getText().toString().trim()+"<br/>" ,"UTF-8");
        String add2= URLEncoder.encode(((EditText)params[5]).getText().toString().trim()+"<br/>","UTF-8");
        // Both area and state read slot 8, and both city and city_recorded read slot 7, so the
        // same state, city and pincode values appear both inside Address and in the City, State
        // and Pincode fields.
        String area= URLEncoder.encode(((AppCompatAutoCompleteTextView)params[8]).getText().toString().trim(),"UTF-8");//8
        String city= URLEncoder.encode(((AppCompatAutoCompleteTextView)params[7]).getText().toString().trim(),"UTF-8");
        String pincode= URLEncoder.encode(((EditText)params[9]).getText().toString().trim(),"UTF-8");
        String state= URLEncoder.encode(((AppCompatAutoCompleteTextView)params[8]).getText().toString().trim(),"UTF-8");//8
        String city_recorded= URLEncoder.encode(((AppCompatAutoCompleteTextView)params[7]).getText().toString().trim(),"UTF-8");
        String pin_recorded= URLEncoder.encode(((EditText)params[9]).getText().toString().trim(),"UTF-8");
        // Length is checked before trimming, so whitespace-only input encodes to an empty value,
        // while only a truly empty field sends "NA".
        String GST=((EditText) params[11]).getText().length()>0?
                URLEncoder.encode(((EditText)params[11]).getText().toString().trim(),"UTF-8"):"NA" ;
        String company=((EditText) params[12]).getText().length()>0?
                 URLEncoder.encode(((EditText)params[12]).getText().toString().trim(),"UTF-8") : "NA";

        String pass= URLEncoder.encode(((EditText)params[10]).getText().toString().trim(),"UTF-8");
        // Argument order must match the placeholders: Address takes add1, add2, area, city and
        // pincode, giving "line1<br/>+line2<br/>+State,City+PIN"; then City, State and Pincode
        // take city_recorded, state and pin_recorded.
        return String.format(this.REQUEST_STRING,nameString,email,phone,country,add1,add2,area,city,
                pincode,city_recorded,state,pin_recorded,GST,company,pass);
    }


    /**
     * The encoded username fills the id parameter of the type 4 request.
     */
    public String getEmailURL(String username) throws UnsupportedEncodingException {
        String name= URLEncoder.encode(username, "UTF-8");
        return String.format(this.EMAIL_URL,name);
    }


    /**
     * Each value is encoded separately, so a "+" in the phone number is sent as %2B and is not
     * read as a space.
     */
    public  String getChangePasswordURL(String email, String phone, String password) throws UnsupportedEncodingException {
        String email_new= URLEncoder.encode(email, "UTF-8");
        String phone_new= URLEncoder.encode(phone, "UTF-8");
        String password_new= URLEncoder.encode(password, "UTF-8");
        return String.format(this.CHANGE_PASSWORD,email_new,phone_new,password_new);
    }



    /**
     * Builds a title-less dialog in AppTheme with the transparent R.color.trans background.
     * Because it is not cancelable, the back key cannot close it, so the caller must dismiss it.
     */
    public static Dialog getLoadingDialog(Context context){
        Dialog dialog= new Dialog(context,R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.trans));
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.setContentView(R.layout.loading_dialog);

        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Splits on single spaces and keeps the longest word that contains none of & | ! . , : ; but
     * word 0 starts as the pick without being tested, and ties keep the earlier word. Example: "Hi
     * there, friend" starts with "Hi", skips "there," and picks "friend" (6 > 2). A text made only
     * of spaces splits to an empty array and is returned unchanged.
     */
    public static String LongestWord(String text){
        String[]splitString= text.split(" ");
        if(splitString.length==0)
            return text;

        int pos=0;
        for(int i=1; i<splitString.length; i++){
            if(!splitString[i].matches(".*[&|!|.|,|:|;].*")){
                if(splitString[i].length() > splitString[pos].length()){
                    pos=i;
                }
            }
        }
        return splitString[pos];
    }

}
