package com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.favouriteList.FavouriteListActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 4 of the weekly routine: the gym exercises whose "dia4" box was ticked on their screen.
 */
public class FavouriteListActivity4 extends FavouriteListActivity {

    @Override
    protected String getLista() {
        return "dia4";
    }

    @Override
    protected int getTitulo() {
        return R.string.dia4;
    }
}
