/*
 * Hosts a tab strip linked to a view pager that holds a single page: a Basic fragment with the
 * title "Heart Rate Signals".
 */
package com.velverio.controller;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velverio.controller.Fragment.Basic;
import com.google.android.material.tabs.TabLayout;

public class MainActivity extends AppCompatActivity {
    public static ViewPager viewPager;
    // number of tabs
    public static int int_items = 1;
    public static TabLayout tabLayout;
    Fragment frag = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // Deferred with post so the tab strip is linked to the pager only after onCreate returns
        // and the view's queued work runs.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        viewPager.setCurrentItem(1);
    }
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);


        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Heart Rate Signals";
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Creates a new Basic fragment each time the adapter asks for position 0 and
                    // also keeps it in frag; any other position returns null.
                    frag = new Basic();
                    return frag;

            }
            return null;
        }


        @Override
        public int getCount() {
            return int_items;
        }
    }
}
