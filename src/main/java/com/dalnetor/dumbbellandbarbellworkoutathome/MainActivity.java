/*
 * Builds the app's home screen: a toolbar and a scrollable tab strip bound to a pager of ten
 * fragment pages, one per section. The options menu depends on a subscription flag read from the
 * preference file that SubsActivity writes, so a saved monthly plan switches to the main_pro menu.
 * Menu taps share the store link through a chooser, open SubsActivity or open the store's
 * developer page.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.FragmentClases;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.FragmentPlns;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.FragmentClsB;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.EjerFrag;
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.EjerFragNoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.FragmentPlanes;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.FragmentRutinas;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.FragmentEst;
import com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.MiRutinaHomeFragment;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.ToolsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: one tab per top-level list, each a fragment page under the toolbar, plus a
 * share/subscription menu.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Same file name as SubsActivity.PREF_FILE; the subscription flags are found only while the
     * two names match.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, the same mode SubsActivity writes with.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A plan id that was never saved reads as false, so a fresh install counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_fondo);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.pager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Scrollable mode lets the ten tabs keep readable widths instead of being squeezed into
        // the screen width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        getSupportActionBar().setTitle(R.string.app_name);
    }

    // Add Fragments to Tabs, one per part brought in.
    private void setupViewPager(ViewPager viewPager) {
        // Tab order follows the addFrag calls, from the classes tab first to the tools tab last;
        // the tab strip reads these titles through getPageTitle.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new FragmentClases(), getString(R.string.tab_clases));
        adapter.addFrag(new FragmentPlns(), getString(R.string.tab_plns));
        adapter.addFrag(new FragmentClsB(), getString(R.string.tab_clsb));
        adapter.addFrag(new FragmentEst(), getString(R.string.estiramientos));
        adapter.addFrag(new FragmentRutinas(), getString(R.string.tab_rutinas));
        adapter.addFrag(new FragmentPlanes(), getString(R.string.tab_planes));
        adapter.addFrag(new EjerFrag(), getString(R.string.ejer_tab));
        adapter.addFrag(new EjerFragNoEquip(), getString(R.string.ejer_noequip_tab));
        adapter.addFrag(new MiRutinaHomeFragment(), getString(R.string.mi_rutina_tab));
        adapter.addFrag(new ToolsFragment(), getString(R.string.herramientas));
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the monthly plan's flag picks the menu here.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sends the app's store page link as plain text. createChooser lets the user pick the
        // receiving app each time, and returning true ends the handling here.
        if (id == R.id.action_share) {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(i, "Share with"));
            return true;
        }
        // This branch and the next start their screen and then still fall through to the
        // superclass call below, whose result is returned.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }
        if (id == R.id.otrasapps) {
            Intent m = new Intent(Intent.ACTION_VIEW);
            m.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(m);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same two parallel lists as RutEst's adapter: addFrag appends a fragment and its title
     * together, so one index gives both.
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
