package com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.favouriteList.FavouriteListActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 2 of the weekly routine: the gym exercises whose "dia2" box was ticked on their screen.
 */
public class FavouriteListActivity2 extends FavouriteListActivity {

    @Override
    protected String getLista() {
        return "dia2";
    }

    @Override
    protected int getTitulo() {
        return R.string.dia2;
    }
}
