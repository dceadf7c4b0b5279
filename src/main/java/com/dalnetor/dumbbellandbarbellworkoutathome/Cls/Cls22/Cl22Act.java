/*
 * Describes the Cls22 list. data() hands the clases_22 layout, image and texts to screen(), adds
 * fifteen exercises through row() in running order, and then passes M1 and MainActivity to
 * chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 22: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl22Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_22, R.string.clases_22, R.string.Desc_clases_22);
        // Each row passes 50, like Cls21, and its key string reappears in the Cls22 steps: P4
        // repeats the z62 row and M10 the z71 row. Row order matches the step numbers, so z62, the
        // fourth row, is P4's title.
        row(R.string.z50, R.string.Desc_z50, "z50.gif", "ZCYXlIwMCVw", 50);
        row(R.string.z51, R.string.Desc_z51, "z51.gif", "_GCwqq-gKc4", 50);
        row(R.string.z53, R.string.Desc_z53, "z53.gif", "aKRixbyS1wE", 50);
        row(R.string.z62, R.string.Desc_z62, "z62.gif", "8bOE-awwvdc", 50);
        row(R.string.z65, R.string.Desc_z65, "z65.gif", "BCW8kgr8D9c", 50);
        row(R.string.z66, R.string.Desc_z66, "z66.gif", "DAgKBDxyKpc", 50);
        row(R.string.z67, R.string.Desc_z67, "z67.gif", "mW9Pqq1JOgg", 50);
        row(R.string.z68, R.string.Desc_z68, "z68.gif", "ZOJA0dN1yUw", 50);
        row(R.string.z69, R.string.Desc_z69, "z69.gif", "KgbXYG50FC0", 50);
        row(R.string.z71, R.string.Desc_z71, "z71.gif", "oJr-W97tVWc", 50);
        row(R.string.z72, R.string.Desc_z72, "z72.gif", "WG-n88Uwyls", 50);
        row(R.string.z74, R.string.Desc_z74, "z74.gif", "RbeZLKiAk50", 50);
        row(R.string.z76, R.string.Desc_z76, "z76.gif", "5P_54Ds7-D4", 50);
        row(R.string.z77, R.string.Desc_z77, "z77.gif", "1uZfCPPS5Hk", 50);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 50);
        // chain() takes two classes here, while the shown Cls22 steps pass three and end with
        // Cl22Act.
        chain(M1.class, MainActivity.class);
    }
}
