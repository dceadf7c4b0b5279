package com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.favouriteList.FavouriteListActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 1 of the weekly routine: the gym exercises whose "dia1" box was ticked on their screen.
 */
public class FavouriteListActivity1 extends FavouriteListActivity {

    @Override
    protected String getLista() {
        return "dia1";
    }

    @Override
    protected int getTitulo() {
        return R.string.dia1;
    }
}
