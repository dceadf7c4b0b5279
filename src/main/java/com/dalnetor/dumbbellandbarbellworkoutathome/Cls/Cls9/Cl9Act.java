/*
 * Supplies the ClsHome base with class 9's home screen. data() gives its layout, image, title and
 * description, then one row per exercise, then the first exercise screen and the activity to go
 * back to.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 9: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl9Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_09, R.string.clases_09, R.string.Desc_clases_09);
        // Rows are in workout order: row k is the exercise that screen Mk shows, so the fourth
        // row, z08, is M4's exercise. Each row is 45 s, the length the M screens pass, while the P
        // screens pass 40.
        row(R.string.z04, R.string.Desc_z04, "z04.gif", "Y7G1Vp_f314", 45);
        row(R.string.z05, R.string.Desc_z05, "z05.gif", "nRtDrd__ibI", 45);
        row(R.string.z06, R.string.Desc_z06, "z06.gif", "setxD5B4_Sk", 45);
        row(R.string.z08, R.string.Desc_z08, "z08.gif", "OzBfHyk3uvc", 45);
        row(R.string.z09, R.string.Desc_z09, "z09.gif", "L-LGD9r77wg", 45);
        row(R.string.z10, R.string.Desc_z10, "z10.gif", "dCf5YExPDwE", 45);
        row(R.string.z12, R.string.Desc_z12, "z12.gif", "voRLqCVuFsA", 45);
        row(R.string.z13, R.string.Desc_z13, "z13.gif", "GdptS7IsEnQ", 45);
        row(R.string.z14, R.string.Desc_z14, "z14.gif", "mb20Un3wPSY", 45);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 45);
        row(R.string.z16, R.string.Desc_z16, "z16.gif", "Nevs3w-r_bs", 45);
        row(R.string.z20, R.string.Desc_z20, "z20.gif", "cGd6TOb4q1I", 45);
        row(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", 45);
        row(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", 45);
        row(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", 45);
        // M1 is the first step, and its own chain passes null where later steps pass the preceding
        // P screen.
        chain(M1.class, MainActivity.class);
    }
}
