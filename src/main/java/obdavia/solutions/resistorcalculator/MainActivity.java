/*
 * Shows two resistor calculators as swipeable tabs. onCreate gives the ViewPager a
 * FragmentPagerAdapter and then links the TabLayout to it, so the tab titles come from
 * getPageTitle. Position 0 is ThreeResistor and position 1 is FourResistor.
 */
package obdavia.solutions.resistorcalculator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Hosts the resistor calculators as two tabs: ThreeResistor (4 bands) and FourResistor (5 bands).
 */
public class MainActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resistor);

        tabLayout = findViewById(R.id.resistorTabs);
        viewPager = findViewById(R.id.resistorPager);
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // Must run after setAdapter, because the tabs are built from the adapter's count and
        // titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            // Only the visible page's fragment is resumed; the other is held at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the four-band title, and any other position gets the five-band one.
            return getString(position == 0 ? R.string.resistor_tab_four : R.string.resistor_tab_five);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls this only when it has no fragment for the position yet; fragments it
            // already made are reused.
            if (position == 0) {
                return new ThreeResistor();
            }
            return new FourResistor();
        }

        @Override
        public int getCount() {
            // Must match the two positions handled by getItem and getPageTitle.
            return 2;
        }
    }
}
