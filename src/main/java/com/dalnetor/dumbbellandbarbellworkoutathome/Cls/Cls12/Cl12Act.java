/*
 * Builds the Cls12 class home for the ClsHome base. It passes a header made of layout, drawable,
 * title and description, then one row per exercise, and finally the classes it chains to. Rows
 * carry the same name, description, GIF file, string and 40 that the M screens pass to exercise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 12: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl12Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_12, R.string.clases_12, R.string.Desc_clases_12);
        // Row order follows the run order: row n holds the data that screen Mn uses. For example,
        // the tenth row, z66, is the exercise M10 shows, and the fifteenth, z71, is the one M15
        // shows.
        row(R.string.z46, R.string.Desc_z46, "z46.gif", "udBYUk9Hyro", 40);
        row(R.string.z47, R.string.Desc_z47, "z47.gif", "D7rwphgy1kY", 40);
        row(R.string.z48, R.string.Desc_z48, "z48.gif", "8BLeDR1QCwc", 40);
        row(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", 40);
        row(R.string.z50, R.string.Desc_z50, "z50.gif", "ZCYXlIwMCVw", 40);
        row(R.string.z51, R.string.Desc_z51, "z51.gif", "_GCwqq-gKc4", 40);
        row(R.string.z53, R.string.Desc_z53, "z53.gif", "aKRixbyS1wE", 40);
        row(R.string.z62, R.string.Desc_z62, "z62.gif", "8bOE-awwvdc", 40);
        row(R.string.z65, R.string.Desc_z65, "z65.gif", "BCW8kgr8D9c", 40);
        row(R.string.z66, R.string.Desc_z66, "z66.gif", "DAgKBDxyKpc", 40);
        row(R.string.z67, R.string.Desc_z67, "z67.gif", "mW9Pqq1JOgg", 40);
        row(R.string.z68, R.string.Desc_z68, "z68.gif", "ZOJA0dN1yUw", 40);
        row(R.string.z69, R.string.Desc_z69, "z69.gif", "KgbXYG50FC0", 40);
        row(R.string.z70, R.string.Desc_z70, "z70.gif", "loYlX3awwt0", 40);
        row(R.string.z71, R.string.Desc_z71, "z71.gif", "oJr-W97tVWc", 40);
        // M1 is the first exercise screen, the one whose own chain has null before it.
        // MainActivity is the other class handed over here.
        chain(M1.class, MainActivity.class);
    }
}
