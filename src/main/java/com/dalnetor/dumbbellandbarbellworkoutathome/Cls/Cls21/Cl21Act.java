/*
 * Describes the Cls21 list. data() hands the clases_21 layout, image and texts to screen(), adds
 * fifteen exercises through row() in running order, and then passes M1 and MainActivity to
 * chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 21: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl21Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_21, R.string.clases_21, R.string.Desc_clases_21);
        // Every row here passes 50 where Cl20Act passes 40, and the Cls21 step screens carry the
        // same 50. The value is therefore kept per class in both places.
        row(R.string.z08, R.string.Desc_z08, "z08.gif", "OzBfHyk3uvc", 50);
        // Row order matches the step numbers. Row 4, z12, is the title of both P4 and M4, and row
        // 15, z31, is M15's, the step with no next exercise.
        row(R.string.z09, R.string.Desc_z09, "z09.gif", "L-LGD9r77wg", 50);
        row(R.string.z10, R.string.Desc_z10, "z10.gif", "dCf5YExPDwE", 50);
        row(R.string.z12, R.string.Desc_z12, "z12.gif", "voRLqCVuFsA", 50);
        row(R.string.z13, R.string.Desc_z13, "z13.gif", "GdptS7IsEnQ", 50);
        row(R.string.z14, R.string.Desc_z14, "z14.gif", "mb20Un3wPSY", 50);
        row(R.string.z16, R.string.Desc_z16, "z16.gif", "Nevs3w-r_bs", 50);
        row(R.string.z20, R.string.Desc_z20, "z20.gif", "cGd6TOb4q1I", 50);
        row(R.string.z24, R.string.Desc_z24, "z24.gif", "Dimhm8K_8T0", 50);
        row(R.string.z25, R.string.Desc_z25, "z25.gif", "5aByLdI89G0", 50);
        row(R.string.z26, R.string.Desc_z26, "z26.gif", "G0eYxz1su6s", 50);
        row(R.string.z27, R.string.Desc_z27, "z27.gif", "kR7dpUDUtXc", 50);
        row(R.string.z29, R.string.Desc_z29, "z29.gif", "YQVcMTwQ0Jw", 50);
        row(R.string.z30, R.string.Desc_z30, "z30.gif", "uFcrpTqOOzQ", 50);
        row(R.string.z31, R.string.Desc_z31, "z31.gif", "DXePV3AtvkU", 50);
        // chain() takes two classes here, while the step screens pass three and end with Cl21Act
        // itself.
        chain(M1.class, MainActivity.class);
    }
}
