/*
 * Declares the Cls14 home to ClsHome: screen() sets layout, image, title and description, each
 * row() call adds one exercise with text, description, GIF, a string and a seconds count, and
 * chain() names M1 and MainActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls14.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 14: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl14Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_14, R.string.clases_14, R.string.Desc_clases_14);
        // All eight rows repeat z78 at 20 seconds, and the eight entries of
        // DialogInfoClases14NoEquip mirror them in the same order, so a row added or removed here
        // has no counterpart there unless both are changed.
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 20);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 20);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 20);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 20);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 20);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 20);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 20);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 20);
        chain(M1.class, MainActivity.class);
    }
}
