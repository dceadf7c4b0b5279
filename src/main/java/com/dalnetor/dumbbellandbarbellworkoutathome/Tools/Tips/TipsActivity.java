package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Tips;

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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.ComCorporal.Pliegue.AdapterPliegue;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tips, as PliegueActivity lists the skinfold sites. Tapping one stores its ids in the
 * "spWords" preferences and opens DetailActivityTip.
 */
public class TipsActivity extends AppCompatActivity implements AdapterPliegue.ClickListener {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private RecyclerView mRecyclerView;
    AdapterPliegue mRecyclerAdapter;
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    private AdView mBottomBanner;

    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0).getBoolean(itemName, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            mBottomBanner.loadAd(new AdRequest.Builder().addTestDevice(DEVICE_ID).build());
        }

        mSharedPreferences = getSharedPreferences("spWords", 0);

        Toolbar mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.tips);

        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterPliegue(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        // The adapter's listener is static: this screen takes the clicks while it is the latest.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void itemClicked(View view, int position) {
        Word word = wordsList.get(position);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("name", word.getName());
        mEditor.putInt("desc", word.getDescription());
        mEditor.putInt("image", word.getImage());
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailActivityTip.class));
    }

    private void prepareWordsList() {
        wordsList.add(new Word(R.string.tip1, R.string.tip1text, R.drawable.tip1));
        wordsList.add(new Word(R.string.tip2, R.string.tip2text, R.drawable.tip2));
        wordsList.add(new Word(R.string.tip3, R.string.tip3text, R.drawable.tip3));
        wordsList.add(new Word(R.string.tip4, R.string.tip4text, R.drawable.tip4));
        wordsList.add(new Word(R.string.tip5, R.string.tip5text, R.drawable.tip5));
        wordsList.add(new Word(R.string.tip6, R.string.tip6text, R.drawable.tip6));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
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
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(TipsActivity.this, SubsActivity.class));
        }
        if (id == R.id.otrasapps) {
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent2);
        }
        if (id == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
