/*
 * Builds a supplement's tabbed screen from two hooks: getNombre titles the toolbar and getPaginas
 * supplies the fragments. onCreate calls each once, pairs page i with tab title PESTANAS[i] inside
 * the inner adapter, sets that adapter on the ViewPager and lets TabLayout take its tabs from it.
 * The up arrow finishes the activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One supplement's screen, as MedidasActivity: its name in the toolbar and one tab per page, the
 * FragmentSuplementoX_* of that supplement in order. Each Sups.X.SubX gives only its name and pages.
 */
public abstract class SubSuplemento extends AppCompatActivity {

    // Tab titles, one per page in order.
    private static final int[] PESTANAS = {R.string.sup_tab_1, R.string.sup_tab_2, R.string.sup_tab_3, R.string.sup_tab_4};

    /**
     * A string resource id, passed to setTitle(int).
     */
    protected abstract int getNombre();

    /**
     * Array order is tab order; onCreate calls this once each time it runs.
     */
    protected abstract Fragment[] getPaginas();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_fondo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getNombre());

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        Fragment[] paginas = getPaginas();
        // Page i takes PESTANAS[i], so at most four pages fit; a fifth would index past the array
        // and throw. An empty array leaves the pager with no tabs.
        for (int i = 0; i < paginas.length; i++) {
            adapter.addFrag(paginas[i], getResources().getString(PESTANAS[i]));
        }
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Runs after setAdapter, so TabLayout reads the adapter's page titles when it builds its
        // tabs.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes this screen instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Two parallel lists filled only through addFrag, so index i in each refers to the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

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
