/*
 * Shows six fixed tips in a one-column RecyclerView driven by AdapterPliegue, and passes the
 * tapped one to DetailActivityTip through shared preferences instead of Intent extras. onCreate
 * builds the list and adapter, registers this activity as the click listener, then fills the list;
 * itemClicked writes the tip's three ids to "spWords" and only then starts the detail screen. The
 * options menu differs for monthly subscribers.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Tips;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsAds;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.ComCorporal.Pliegue.AdapterPliegue;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tips, as PliegueActivity lists the skinfold sites. Tapping one stores its ids in the
 * "spWords" preferences and opens DetailActivityTip.
 */
public class TipsActivity extends ClsAds implements AdapterPliegue.ClickListener {

    private RecyclerView mRecyclerView;
    AdapterPliegue mRecyclerAdapter;
    /**
     * The same list object the adapter holds; prepareWordsList fills it after setAdapter but still
     * inside onCreate, before the first layout, so all rows appear without a notify call.
     */
    private List<Word> wordsList;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        setUpBanner();

        mSharedPreferences = getSharedPreferences("spWords", 0);

        Toolbar mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.tips);

        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterPliegue(getApplicationContext(), wordsList);
        // Row content never changes the list's own size, so layout can skip re-measuring the
        // RecyclerView.
        mRecyclerView.setHasFixedSize(true);
        // The adapter's listener is static: this screen takes the clicks while it is the latest.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position indexes wordsList directly, which holds because the adapter was built on this
        // same list; position 0 is tip1.
        Word word = wordsList.get(position);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("name", word.getName());
        mEditor.putInt("desc", word.getDescription());
        mEditor.putInt("image", word.getImage());
        // commit writes synchronously, so the three ids are stored before DetailActivityTip reads
        // them in its onCreate.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailActivityTip.class));
    }

    private void prepareWordsList() {
        // The order here is the row order and the click position order.
        wordsList.add(new Word(R.string.tip1, R.string.tip1text, R.drawable.tip1));
        wordsList.add(new Word(R.string.tip2, R.string.tip2text, R.drawable.tip2));
        wordsList.add(new Word(R.string.tip3, R.string.tip3text, R.drawable.tip3));
        wordsList.add(new Word(R.string.tip4, R.string.tip4text, R.drawable.tip4));
        wordsList.add(new Word(R.string.tip5, R.string.tip5text, R.drawable.tip5));
        wordsList.add(new Word(R.string.tip6, R.string.tip6text, R.drawable.tip6));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Monthly subscribers get main_pro; everyone else gets main.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item goes to ClsAds.menuItemSelected with a store developer page address and
        // false.
        return menuItemSelected(item, "https://play.google.com/store/apps/dev?id=0000000000000000000", false);
    }
}
