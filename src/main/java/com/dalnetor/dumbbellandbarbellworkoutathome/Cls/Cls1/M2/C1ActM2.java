/*
 * Builds the Cls1 mode-2 list for ClsHome. Each of its fifteen rows carries an exercise name,
 * description, GIF file, text key and 40 seconds. It then passes the first exercise screen and
 * Cl1Act to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.Cl1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of mode 2 of class 1: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class C1ActM2 extends ClsHome {

    @Override
    protected void data() {
        // This is the activity_clase layout with the clases_01 drawable that this mode's exercise
        // screens also pass. The two strings are the class title and the mode label.
        screen(R.layout.activity_clase, R.drawable.clases_01, R.string.clases_01, R.string.cls1_modo_2);
        row(R.string.z18, R.string.Desc_z18, "z18.gif", "2lynchmmi9k", 40);
        row(R.string.z34, R.string.Desc_z34, "z34.gif", "3HQdnyGzHEU", 40);
        row(R.string.z56, R.string.Desc_z56, "z56.gif", "PefclAK8zFk", 40);
        row(R.string.z59, R.string.Desc_z59, "z59.gif", "diViHOkOZyg", 40);
        row(R.string.z86, R.string.Desc_z86, "z86.gif", "ZcEpO65_OdU", 40);
        row(R.string.z100, R.string.Desc_z100, "z100.gif", "", 40);
        row(R.string.z101, R.string.Desc_z101, "z101.gif", "zZxMxLtjVgI", 40);
        row(R.string.z08, R.string.Desc_z08, "z08.gif", "OzBfHyk3uvc", 40);
        // z56 repeats here as row nine, after z08 at row eight, which is why M8 names z56 as its
        // next exercise. z18 and z34 repeat the same way at rows fourteen and fifteen.
        row(R.string.z56, R.string.Desc_z56, "z56.gif", "PefclAK8zFk", 40);
        row(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", 40);
        row(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", 40);
        row(R.string.z44, R.string.Desc_z44, "z44.gif", "47MsLuknI1w", 40);
        row(R.string.z48, R.string.Desc_z48, "z48.gif", "8BLeDR1QCwc", 40);
        row(R.string.z18, R.string.Desc_z18, "z18.gif", "2lynchmmi9k", 40);
        row(R.string.z34, R.string.Desc_z34, "z34.gif", "3HQdnyGzHEU", 40);
        // M1 starts the sequence, and its own chain() opens with null because no screen precedes
        // it.
        chain(M1.class, Cl1Act.class);
    }
}
