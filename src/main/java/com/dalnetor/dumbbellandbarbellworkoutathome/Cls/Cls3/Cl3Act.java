/*
 * Describes the Cls3 home for ClsHome. It gives a header layout, image, title and description,
 * then fifteen exercise rows in workout order at 50 seconds each. It ends with a chain to the Cls3
 * M1 and MainActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 3: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl3Act extends ClsHome {

    @Override
    protected void data() {
        // Unlike the exercise screens, the header takes string resources for title and description
        // in place of a view id and 0.
        screen(R.layout.activity_clase, R.drawable.clases_03, R.string.clases_03, R.string.Desc_clases_03);
        // Row order is the workout order: each Cls3 M screen names the next row's title. For
        // example, M1 (z04) names z19, the second row, and M14 (z100) names z105, the last row.
        row(R.string.z04, R.string.Desc_z04, "z04.gif", "Y7G1Vp_f314", 50);
        row(R.string.z19, R.string.Desc_z19, "z19.gif", "huQF5U68EGE", 50);
        row(R.string.z21, R.string.Desc_z21, "z21.gif", "MXCiTkb6AOU", 50);
        row(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", 50);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 50);
        row(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", 50);
        row(R.string.z44, R.string.Desc_z44, "z44.gif", "47MsLuknI1w", 50);
        row(R.string.z54, R.string.Desc_z54, "z54.gif", "8ZT4m47m0bU", 50);
        row(R.string.z71, R.string.Desc_z71, "z71.gif", "oJr-W97tVWc", 50);
        row(R.string.z72, R.string.Desc_z72, "z72.gif", "WG-n88Uwyls", 50);
        row(R.string.z75, R.string.Desc_z75, "z75.gif", "sFNgGBd9M7w", 50);
        row(R.string.z91, R.string.Desc_z91, "z91.gif", "z53Hkzkpvic", 50);
        row(R.string.z96, R.string.Desc_z96, "z96.gif", "R99ADR9aIxI", 50);
        row(R.string.z100, R.string.Desc_z100, "z100.gif", "", 50);
        row(R.string.z105, R.string.Desc_z105, "z105.gif", "Yas0kF33MVE", 50);
        // Only two links are given here, while every exercise and get-ready screen passes a
        // previous class, a next class and Cl3Act.
        chain(M1.class, MainActivity.class);
    }
}
