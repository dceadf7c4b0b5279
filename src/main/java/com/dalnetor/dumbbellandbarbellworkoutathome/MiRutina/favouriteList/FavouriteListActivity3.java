package com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.favouriteList.FavouriteListActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 3 of the weekly routine: the gym exercises whose "dia3" box was ticked on their screen.
 */
public class FavouriteListActivity3 extends FavouriteListActivity {

    @Override
    protected String getLista() {
        return "dia3";
    }

    @Override
    protected int getTitulo() {
        return R.string.dia3;
    }
}
