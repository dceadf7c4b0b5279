/*
 * Describes the Cls20 list. data() hands the clases_20 layout, image and texts to screen(), adds
 * fifteen exercises through row() in running order, and then passes M1 and MainActivity to
 * chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 20: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl20Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_20, R.string.clases_20, R.string.Desc_clases_20);
        // Each row gives a title, description, gif name, key string and 40. The Cls20 step screens
        // repeat these values; for example, M10 copies the z42 row and P11 copies the z43 row. Row
        // order matches the step numbers: the fourth row, z08, is what M4 uses with R.id.ejer4, so
        // inserting a row would shift every later step.
        row(R.string.z04, R.string.Desc_z04, "z04.gif", "Y7G1Vp_f314", 40);
        row(R.string.z05, R.string.Desc_z05, "z05.gif", "nRtDrd__ibI", 40);
        row(R.string.z06, R.string.Desc_z06, "z06.gif", "setxD5B4_Sk", 40);
        row(R.string.z08, R.string.Desc_z08, "z08.gif", "OzBfHyk3uvc", 40);
        row(R.string.z09, R.string.Desc_z09, "z09.gif", "L-LGD9r77wg", 40);
        row(R.string.z10, R.string.Desc_z10, "z10.gif", "dCf5YExPDwE", 40);
        row(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", 40);
        row(R.string.z40, R.string.Desc_z40, "z40.gif", "Mg-fZKe2OuA", 40);
        row(R.string.z41, R.string.Desc_z41, "z41.gif", "dfI5p6mjDFo", 40);
        row(R.string.z42, R.string.Desc_z42, "z42.gif", "KM56YRZ-RJ8", 40);
        row(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", 40);
        row(R.string.z44, R.string.Desc_z44, "z44.gif", "47MsLuknI1w", 40);
        row(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", 40);
        row(R.string.z46, R.string.Desc_z46, "z46.gif", "udBYUk9Hyro", 40);
        row(R.string.z47, R.string.Desc_z47, "z47.gif", "D7rwphgy1kY", 40);
        // chain() takes only two classes here, M1 and MainActivity. The Cls20 step screens pass
        // three, ending with Cl20Act itself.
        chain(M1.class, MainActivity.class);
    }
}
