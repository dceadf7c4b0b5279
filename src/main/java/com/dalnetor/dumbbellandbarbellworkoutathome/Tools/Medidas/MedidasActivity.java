/*
 * Shows a screen of twelve swipeable tabs, one fragment per month, under a toolbar whose options
 * menu depends on boolean flags stored in shared preferences. onCreate installs the toolbar,
 * builds the pager through setupViewPager, and then links the TabLayout to that pager so each tab
 * label comes from the adapter's page titles. The preference helpers read and write flags in the
 * PREF_FILE store, and onCreateOptionsMenu reads them to choose between the pro and standard
 * menus. A menu selection either starts a share chooser, opens another activity or a web page, or
 * closes the screen through the up arrow.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Medidas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

public class MedidasActivity extends AppCompatActivity {

    /**
     * Name of the shared-preferences file; both helpers open it with mode 0, which keeps it
     * private to the app.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * These fields receive the month titles as a side effect of setupViewPager and are not read
     * anywhere else in this class.
     */
    String pecho;
    String espalda;
    String piernas;
    String biceps;
    String triceps;
    String hombros;
    String abdomen;
    String gluteos;
    String antebrazos;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Opening the store through the application context gives the same file whichever activity
     * asks for it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown flag selects the standard menu.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_fondo);


        // Initializing the Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() only returns this toolbar after setSupportActionBar above, so
        // these two calls must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is attached before setupWithViewPager so that the tabs are built from its
        // page titles.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Scrollable mode lets twelve tabs keep their natural width instead of being squeezed into
        // the screen width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);


        getSupportActionBar().setTitle(R.string.medidas);

    }

    // Add Fragments to Tabs
    private void setupViewPager(ViewPager viewPager) {
        // The order of the addFrag calls is the tab order, so position 0 is January and position
        // 11 is December, and getPageTitle(0) returns the enero string.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new FragmentEnero(), pecho = getResources().getString(R.string.enero));
        adapter.addFrag(new FragmentFebrero(), espalda = getResources().getString(R.string.febrero));
        adapter.addFrag(new FragmentMarzo(), piernas = getResources().getString(R.string.marzo));
        adapter.addFrag(new FragmentAbril(), biceps = getResources().getString(R.string.abril));
        adapter.addFrag(new FragmentMayo(), triceps = getResources().getString(R.string.mayo));
        adapter.addFrag(new FragmentJunio(), hombros = getResources().getString(R.string.junio));
        adapter.addFrag(new FragmentJulio(), abdomen = getResources().getString(R.string.julio));
        adapter.addFrag(new FragmentAgosto(), gluteos = getResources().getString(R.string.agosto));
        adapter.addFrag(new FragmentSeptiembre(), antebrazos = getResources().getString(R.string.septiembre));
        adapter.addFrag(new FragmentOctubre(), antebrazos = getResources().getString(R.string.octubre));
        adapter.addFrag(new FragmentNoviembre(), antebrazos = getResources().getString(R.string.noviembre));
        adapter.addFrag(new FragmentDiciembre(), antebrazos = getResources().getString(R.string.diciembre));
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only the monthlyId flag decides the branch. For example, monthly=false and yearly=true
        // still inflates the standard menu, while monthly=true inflates main_pro whatever the
        // other two flags hold.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }

        // Returning true makes the inflated menu visible.
        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement

        if (id == R.id.action_share) {
            // The plain-text share intent carries the store page link, and createChooser asks the
            // user to pick a target app every time.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(i, "Share with"));
            return true;

        } else {

            // This branch and the next start an activity but do not return here, so control still
            // reaches the superclass call at the end.
            if (id == R.id.action_versiongold) {
                startActivity(new Intent(this, SubsActivity.class));
            }
            if (id == R.id.otrasapps) {
                Intent m = new Intent(Intent.ACTION_VIEW);
                m.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                startActivity(m);
            }
            // android.R.id.home is the up arrow enabled in onCreate. finish() closes this screen
            // and returns to whatever lies beneath it in the back stack.
            if (item.getItemId() == android.R.id.home) {
               Log.i("ActionBar", "Atrás!");
                finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Holds two parallel lists that addFrag keeps the same length, so index i of each describes
     * page i.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0..count-1 throws IndexOutOfBoundsException.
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
