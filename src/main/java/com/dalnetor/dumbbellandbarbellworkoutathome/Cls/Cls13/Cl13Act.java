/*
 * Builds the Cls13 class home for the ClsHome base. It passes a header made of layout, drawable,
 * title and description, then one row per exercise, and finally the classes it chains to. The rows
 * match both the M screens and the arrays that DialogInfoClases13NoEquip passes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 13: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl13Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_13, R.string.clases_13, R.string.Desc_clases_13);
        // Row order is the run order: row n is the exercise that screen Mn shows and entry n of
        // the info dialog's arrays. For example, z102 is row 12, M12's exercise and the twelfth
        // dialog entry. Each row's 40 equals that dialog's "40".
        row(R.string.z46, R.string.Desc_z46, "z46.gif", "udBYUk9Hyro", 40);
        row(R.string.z41, R.string.Desc_z41, "z41.gif", "dfI5p6mjDFo", 40);
        row(R.string.z42, R.string.Desc_z42, "z42.gif", "KM56YRZ-RJ8", 40);
        row(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", 40);
        row(R.string.z53, R.string.Desc_z53, "z53.gif", "aKRixbyS1wE", 40);
        row(R.string.z51, R.string.Desc_z51, "z51.gif", "_GCwqq-gKc4", 40);
        row(R.string.z60, R.string.Desc_z60, "z60.gif", "dfI5p6mjDFo", 40);
        row(R.string.z61, R.string.Desc_z61, "z61.gif", "KM56YRZ-RJ8", 40);
        row(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", 40);
        row(R.string.z100, R.string.Desc_z100, "z100.gif", "", 40);
        row(R.string.z101, R.string.Desc_z101, "z101.gif", "zZxMxLtjVgI", 40);
        row(R.string.z102, R.string.Desc_z102, "z102.gif", "qWGC6RQJqGk", 40);
        row(R.string.z103, R.string.Desc_z103, "z103.gif", "DILcloQLjns", 40);
        row(R.string.z104, R.string.Desc_z104, "z104.gif", "ee5gWZl_jPw", 40);
        row(R.string.z105, R.string.Desc_z105, "z105.gif", "Yas0kF33MVE", 40);
        // M1, the screen whose own chain starts with null, is the first exercise screen;
        // MainActivity is the other class handed over here.
        chain(M1.class, MainActivity.class);
    }
}
