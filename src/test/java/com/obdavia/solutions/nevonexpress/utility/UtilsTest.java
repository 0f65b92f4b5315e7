/*
 * Exercises the Utils helpers against a plain Robolectric activity: the country and state-to-city
 * lists, the non-cancelable loading dialog, the builders that turn form views and strings into
 * URL-encoded query strings, and LongestWord. The form fields are built directly as EditText or
 * AppCompatAutoCompleteTextView views holding fixed text, so each expected query string can be
 * derived by hand.
 */
package com.obdavia.solutions.nevonexpress.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.obdavia.solutions.nevonexpress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * The field initializers run for each test instance, so every test gets its own activity and
     * Utils.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Utils utils = new Utils(activity);

    private View field(String text) {
        EditText field = new EditText(activity);
        field.setText(text);
        return field;
    }

    /**
     * The country, city and state arguments are given as auto-complete views, and every other
     * field as a plain EditText.
     */
    private View choice(String text) {
        AppCompatAutoCompleteTextView field = new AppCompatAutoCompleteTextView(activity);
        field.setText(text);
        return field;
    }

    @Test
    public void countriesStatesWithTheirCitiesAndTheLoadingDialog() {
        List<String> countries = utils.getCountryList();
        assertTrue(countries.contains("India"));
        assertTrue(countries.contains("United States"));
        Map<String, ? extends List<String>> states = utils.getStateCityMap();
        // Six states in the map; Maharashtra's cities come back in alphabetical order.
        assertEquals(6, states.size());
        assertEquals(List.of("Mumbai", "Nagpur", "Nashik", "Pune", "Thane"), states.get("Maharashtra"));

        Dialog loading = Utils.getLoadingDialog(activity);
        loading.show();
        assertTrue(loading.findViewById(R.id.animated_svg_view).isShown());
        // The loading dialog cannot be dismissed by the user.
        assertFalse(shadowOf(loading).isCancelable());
    }

    @Test
    public void queryStringsPutEachFieldUnderItsName() throws Exception {
        // The arguments are first name, last name, email, phone, two address lines, country, city,
        // state, pincode, password, GST and company. For example, "Asha" and "Rao" join into
        // Name=Asha+Rao, and the empty GST becomes NA. Address is line one, then an encoded <br/>,
        // then line two, then another <br/>, then "state,city pincode", and Pass is placed last.
        String register = utils.getFormattedString(field("Asha"), field("Rao"), field("asha@example.com"),
                field("9876543210"), field("12 Market Road"), field("Camp"), choice("India"), choice("Pune"),
                choice("Maharashtra"), field("411001"), field("p@ss 1"), field(""), field("Rao & Sons"));
        assertEquals("?type=2&Name=Asha+Rao&Email=asha%40example.com&phone=9876543210&country=India"
                + "&Address=12+Market+Road%3Cbr%2F%3E+Camp%3Cbr%2F%3E+Maharashtra,Pune+411001"
                + "&City=Pune&State=Maharashtra&Pincode=411001&GST=NA&Company=Rao+%26+Sons&Pass=p%40ss+1", register);
        // A literal "+" in the email must come through as %2B, or the server would read it as a
        // space.
        assertEquals("?type=4&id=asha%2Bshop%40example.com", utils.getEmailURL("asha+shop@example.com"));
        // The "+" becomes %2B and the space becomes "+", while "&" becomes %26, so the password
        // cannot split into a second parameter.
        assertEquals("?type=5&email=asha%40example.com&Phone=%2B91+98765&Pass=n%26w",
                utils.getChangePasswordURL("asha@example.com", "+91 98765", "n&w"));
        // getURL prefixes the query string with the API script's base URL.
        assertEquals("https://shop.example/AppDataAPI.php?type=4&id=x", utils.getURL("?type=4&id=x"));
    }

    @Test
    public void longestWordIsTheFirstOfTheLongest() {
        assertEquals("multimeter", Utils.LongestWord("Buy a multimeter today"));
        // "Buy" and "two" both have three letters, so the tie goes to the first word.
        assertEquals("Buy", Utils.LongestWord("Buy two"));
        assertEquals("resistor", Utils.LongestWord("resistor"));
    }
}
