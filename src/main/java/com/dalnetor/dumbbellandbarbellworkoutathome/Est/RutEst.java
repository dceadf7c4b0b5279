/*
 * Shows the stretching section as two swipeable tabs under a toolbar with an up arrow. onCreate
 * builds the pager's adapter first and only then binds the tab strip to the pager, because the
 * strip takes its tab count and labels from that adapter. The options menu and its taps go through
 * createMenu and menuItemSelected, inherited from ClsAds.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsAds;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.FragmentEstiramientosClases;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.FragmentEstiramientos;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stretching: two tabs, the stretching routines (FragmentEstiramientos) and the guided stretch
 * classes (FragmentEstiramientosClases), written as Tools.Medidas.MedidasActivity. The classes'
 * overviews come back here when closed.
 */
public class RutEst extends ClsAds {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_fondo);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter has to be on the pager before setupWithViewPager below, which builds one tab
        // per page from getCount and getPageTitle.
        viewPager = (ViewPager) findViewById(R.id.pager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        getSupportActionBar().setTitle(R.string.estiramientos);
    }

    // Add Fragments to Tabs
    private void setupViewPager(ViewPager viewPager) {
        // Tab order is the order of the addFrag calls: index 0 holds the routines, index 1 the
        // classes.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new FragmentEstiramientos(), getResources().getString(R.string.tab_est_rutinas));
        adapter.addFrag(new FragmentEstiramientosClases(), getResources().getString(R.string.tab_est_clases));
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return createMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuItemSelected(item, "https://play.google.com/store/apps/dev?id=0000000000000000000", false);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFrag always appends to together, so
     * one index gives a page and its label. getItem and getPageTitle throw
     * IndexOutOfBoundsException for a position past the end.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * FragmentPagerAdapter calls this only when its manager holds no fragment for the position
         * yet, so the stored instance is used the first time a page is built.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
