package com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.favouriteList.FavouriteListActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 7 of the weekly routine: the gym exercises whose "dia7" box was ticked on their screen.
 */
public class FavouriteListActivity7 extends FavouriteListActivity {

    @Override
    protected String getLista() {
        return "dia7";
    }

    @Override
    protected int getTitulo() {
        return R.string.dia7;
    }
}
