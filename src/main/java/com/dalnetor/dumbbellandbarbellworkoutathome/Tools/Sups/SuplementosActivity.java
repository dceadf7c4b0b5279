/*
 * Shows the supplements list in a one-column RecyclerView below a ClsAds banner, with
 * SuplementosAdapter building the rows. The options menu depends on the monthly subscription, and
 * ClsAds handles every item.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsAds;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * The supplements list (DatosSuplementos.gymtotal); SuplementosAdapter opens each one's screen.
 */
public class SuplementosActivity extends ClsAds {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_news must provide the toolbar and reciclador views looked up below.
        setContentView(R.layout.activity_news);

        setUpBanner();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.suplementos);

        RecyclerView reciclador = (RecyclerView) findViewById(R.id.reciclador);
        // A one-column grid, so rows stack as a vertical list.
        reciclador.setLayoutManager(new GridLayoutManager(this, 1));
        reciclador.setAdapter(new SuplementosAdapter(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A true subscription flag swaps in the main_pro menu.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, the up arrow included, goes to menuItemSelected with a store developer page
        // address and false.
        return menuItemSelected(item, "https://play.google.com/store/apps/dev?id=0000000000000000000", false);
    }
}
