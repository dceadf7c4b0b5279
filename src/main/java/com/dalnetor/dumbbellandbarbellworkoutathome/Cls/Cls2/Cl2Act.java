/*
 * Passes ClsHome the Cls2 home screen and its fifteen rows, each with a name and description
 * resource, a GIF file, an id string and 40 seconds, then M1 as the first exercise screen together
 * with MainActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 2: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl2Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_02, R.string.clases_02, R.string.Desc_clases_02);
        // Row order is what the Cls2 screens count on. M10 (z61, row 10) names z65 from row 11 as
        // its next, while P7 (z45, row 7) and P12 (z70, row 12) name z43 and z65, the rows just
        // before them.
        row(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", 40);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 40);
        row(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", 40);
        row(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", 40);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 40);
        row(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", 40);
        row(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", 40);
        row(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", 40);
        row(R.string.z60, R.string.Desc_z60, "z60.gif", "dfI5p6mjDFo", 40);
        row(R.string.z61, R.string.Desc_z61, "z61.gif", "KM56YRZ-RJ8", 40);
        row(R.string.z65, R.string.Desc_z65, "z65.gif", "BCW8kgr8D9c", 40);
        row(R.string.z70, R.string.Desc_z70, "z70.gif", "loYlX3awwt0", 40);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 40);
        row(R.string.z80, R.string.Desc_z80, "z80.gif", "ua4CCDebjy0", 40);
        row(R.string.z95, R.string.Desc_z95, "z95.gif", "GvXwMoOGGiE", 40);
        chain(M1.class, MainActivity.class);
    }
}
