/*
 * Builds the Cls1 mode-3 list for ClsHome: fifteen rows, each with an exercise name, description,
 * GIF, text key and 40 seconds. It then passes its first exercise screen and Cl1Act to chain().
 * The rows match the arrays in DC1ActM3 one for one.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.Cl1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of mode 3 of class 1: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class C1ActM3 extends ClsHome {

    @Override
    protected void data() {
        // This uses the same activity_clase layout and clases_01 drawable as the other mode homes,
        // and cls1_modo_3 is the one string that changes.
        screen(R.layout.activity_clase, R.drawable.clases_01, R.string.clases_01, R.string.cls1_modo_3);
        // Row order sets the screen numbers: z04 is M1, z05 is M2 and so on. So z15 at row ten is
        // M10 and z79 at row fourteen is M14.
        row(R.string.z04, R.string.Desc_z04, "z04.gif", "Y7G1Vp_f314", 40);
        row(R.string.z05, R.string.Desc_z05, "z05.gif", "nRtDrd__ibI", 40);
        row(R.string.z06, R.string.Desc_z06, "z06.gif", "setxD5B4_Sk", 40);
        row(R.string.z08, R.string.Desc_z08, "z08.gif", "OzBfHyk3uvc", 40);
        row(R.string.z09, R.string.Desc_z09, "z09.gif", "L-LGD9r77wg", 40);
        row(R.string.z10, R.string.Desc_z10, "z10.gif", "dCf5YExPDwE", 40);
        row(R.string.z12, R.string.Desc_z12, "z12.gif", "voRLqCVuFsA", 40);
        row(R.string.z13, R.string.Desc_z13, "z13.gif", "GdptS7IsEnQ", 40);
        row(R.string.z14, R.string.Desc_z14, "z14.gif", "mb20Un3wPSY", 40);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 40);
        row(R.string.z76, R.string.Desc_z76, "z76.gif", "5P_54Ds7-D4", 40);
        row(R.string.z77, R.string.Desc_z77, "z77.gif", "1uZfCPPS5Hk", 40);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 40);
        row(R.string.z79, R.string.Desc_z79, "z79.gif", "p4_2zLcvmLY", 40);
        row(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", 40);
        // M1, the first exercise screen, is passed before Cl1Act, and its own chain() opens with
        // null.
        chain(M1.class, Cl1Act.class);
    }
}
