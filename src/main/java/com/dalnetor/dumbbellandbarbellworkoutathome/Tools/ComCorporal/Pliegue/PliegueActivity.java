/*
 * Shows a one-column list of six fixed measurement entries, each made of a string title, a string
 * text and a drawable, and opens the detail screen for the tapped entry. onCreate first decides on
 * the ad banner from the stored subscription flag, then sets up the toolbar and the RecyclerView,
 * and finally fills the list the adapter reads. A tap copies the chosen entry's three resource ids
 * into the spWords preferences and then starts DetailActivityTip. The same monthly subscription
 * flag also picks which options menu is inflated.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.ComCorporal.Pliegue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Tips.DetailActivityTip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Tips.Word;

import java.util.ArrayList;
import java.util.List;

public class PliegueActivity extends AppCompatActivity 
        implements AdapterPliegue.ClickListener {

    private Toolbar mToolBar;

    private RecyclerView mRecyclerView;
    AdapterPliegue mRecyclerAdapter;
    private List<Word> wordsList;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private Context mContext;

    /**
     * Subscription flags are kept in the MyPrfDB preferences file; mode 0 is Context.MODE_PRIVATE.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB",
                0); // 0 - for private mode
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously and returns only once the value is stored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        android.content.SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice so that ad requests from that device are served as test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden and no
        // ad is requested, whatever the biyearly and yearly flags hold; when it is false an ad is
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // A separate preferences file, used to hand the tapped entry to the detail screen.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.Pliegues);

        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter keeps this same list object, which prepareWordsList fills later in onCreate,
        // before the list is first laid out.
        mRecyclerAdapter = new AdapterPliegue(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);


        // setListener stores the listener in a static field, so this activity receives taps from
        // the rows of any AdapterPliegue.
        mRecyclerAdapter.setListener(this);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
        // A grid with a span count of 1 lays the rows out as a single vertical column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);



        prepareWordsList();

    }


    @Override
    public void itemClicked(View view, int position) {

        // position comes from the adapter over this same list, so it indexes the Word shown in the
        // tapped row.
        Word word = wordsList.get(position);
        int name = word.getName();
        int desc = word.getDescription();
        int image = word.getImage();


        // The ids travel through preferences rather than Intent extras; commit writes them
        // synchronously, so they are stored before startActivity runs.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("name", name);
        mEditor.putInt("desc", desc);
        mEditor.putInt("image", image);
        mEditor.commit();

        Intent intentMessage = new Intent(getApplication(), DetailActivityTip.class);
        startActivity(intentMessage);

    }

    



    /**
     * The order of adds is the display order: medida1 sits in row 0 and medida6 in row 5.
     */
    private void prepareWordsList() {

        Word word = new Word(R.string.medida1, R.string.medida1text, R.drawable.medida1);
        wordsList.add(word);

        word = new Word(R.string.medida2, R.string.medida2text, R.drawable.medida2);
        wordsList.add(word);

        word = new Word(R.string.medida3, R.string.medida3text, R.drawable.medida3);
        wordsList.add(word);

        word = new Word(R.string.medida4, R.string.medida4text, R.drawable.medida4);
        wordsList.add(word);

        word = new Word(R.string.medida5, R.string.medida5text, R.drawable.medida5);
        wordsList.add(word);

        word = new Word(R.string.medida6, R.string.medida6text, R.drawable.medida6);
        wordsList.add(word);




    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the activity lifecycle to the AdView, as the Mobile Ads SDK expects for
        // banners.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }


            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // After destroy the AdView is released and should not be used again.
            mBottomBanner.destroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Same rule as the banner: a true monthly flag inflates main_pro, and otherwise main is
        // inflated.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            share.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(share, "Share with"));

            return true;
        }



        // This branch and the next do not return, so after starting the activity control goes on
        // to the home check and then to the superclass call.
        if (id == R.id.action_versiongold) {
            Intent i = new Intent(PliegueActivity.this, SubsActivity.class);
            startActivity(i);
        }

        if (id == R.id.otrasapps) {
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent2);
        }


        // The up arrow enabled in onCreate finishes this activity.
        if (id == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
