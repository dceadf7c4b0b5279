package com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.favouriteList.FavouriteListActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 6 of the weekly routine: the gym exercises whose "dia6" box was ticked on their screen.
 */
public class FavouriteListActivity6 extends FavouriteListActivity {

    @Override
    protected String getLista() {
        return "dia6";
    }

    @Override
    protected int getTitulo() {
        return R.string.dia6;
    }
}
