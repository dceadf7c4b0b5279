package com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.favouriteList.FavouriteListActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 5 of the weekly routine: the gym exercises whose "dia5" box was ticked on their screen.
 */
public class FavouriteListActivity5 extends FavouriteListActivity {

    @Override
    protected String getLista() {
        return "dia5";
    }

    @Override
    protected int getTitulo() {
        return R.string.dia5;
    }
}
