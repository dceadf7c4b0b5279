/*
 * Passes ClsHome the Cls18 home screen and its fifteen exercise rows, each with a name and
 * description resource, a GIF file, an id string and 50 seconds, then passes M1 as the first
 * exercise screen together with MainActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 18: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl18Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_18, R.string.clases_18, R.string.Desc_clases_18);
        // Row order matters, because the M screens of this class name the following row by
        // position. For example, M2 (z77, row 2) names z78 from row 3, and M15 (z22, row 15)
        // passes 0 and null because no row follows it.
        row(R.string.z76, R.string.Desc_z76, "z76.gif", "5P_54Ds7-D4", 50);
        row(R.string.z77, R.string.Desc_z77, "z77.gif", "1uZfCPPS5Hk", 50);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 50);
        row(R.string.z79, R.string.Desc_z79, "z79.gif", "p4_2zLcvmLY", 50);
        row(R.string.z81, R.string.Desc_z81, "z81.gif", "RGWa4Ae7KJc", 50);
        row(R.string.z82, R.string.Desc_z82, "z82.gif", "4uAg63GuC1I", 50);
        row(R.string.z84, R.string.Desc_z84, "z84.gif", "e84sxfF4Uv0", 50);
        row(R.string.z85, R.string.Desc_z85, "z85.gif", "zVGzY3E61rs", 50);
        row(R.string.z87, R.string.Desc_z87, "z87.gif", "C3TrNDt-qIY", 50);
        row(R.string.z90, R.string.Desc_z90, "z90.gif", "1N6IO0p89mQ", 50);
        row(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", 50);
        row(R.string.z03, R.string.Desc_z03, "z03.gif", "x08sjIS7Q-Y", 50);
        row(R.string.z08, R.string.Desc_z08, "z08.gif", "OzBfHyk3uvc", 50);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 50);
        row(R.string.z22, R.string.Desc_z22, "z22.gif", "8DfxDglAL5Y", 50);
        chain(M1.class, MainActivity.class);
    }
}
