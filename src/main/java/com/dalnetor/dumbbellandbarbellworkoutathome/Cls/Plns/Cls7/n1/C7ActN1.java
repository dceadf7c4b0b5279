/*
 * Lists fifteen exercises for ClsHome at 35 seconds each, then passes the first exercise screen
 * and MainActivity to chain(). It does not use a level activity the way the Cls6 overviews do.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Level 1 of plan 7: its training: its exercises, settings and the 10-second start. Generated from the chain data.
 */
public class C7ActN1 extends ClsHome {

    @Override
    protected void data() {
        // Where the Cls6 overviews pass a day string and 0 in the last two slots, this passes
        // R.string.planes_07 and R.string.levelFacil, and it uses R.drawable.clases_07.
        screen(R.layout.activity_clase, R.drawable.clases_07, R.string.planes_07, R.string.levelFacil);
        // Each row keeps the same GIF name and string for its zNN key as the Cls6 screens, so z15
        // here matches z15 there. An exercise that is shared between plans has to be edited in
        // every place it appears.
        row(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", 35);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 35);
        row(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", 35);
        row(R.string.z44, R.string.Desc_z44, "z44.gif", "47MsLuknI1w", 35);
        row(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", 35);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 35);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 35);
        row(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", 35);
        row(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", 35);
        row(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", 35);
        row(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", 35);
        row(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", 35);
        row(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", 35);
        row(R.string.z75, R.string.Desc_z75, "z75.gif", "sFNgGBd9M7w", 35);
        row(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", 35);
        // MainActivity takes the second slot, where the Cls6 overviews pass C6ActN3.
        chain(M1.class, MainActivity.class);
    }
}
