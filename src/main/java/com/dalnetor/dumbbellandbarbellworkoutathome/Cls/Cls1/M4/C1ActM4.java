/*
 * Builds the Cls1 mode-4 list for ClsHome: fifteen rows of exercise name, description, GIF, text
 * key and 40 seconds. It then passes its first exercise screen M1 and Cl1Act to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.Cl1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of mode 4 of class 1: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class C1ActM4 extends ClsHome {

    @Override
    protected void data() {
        // Only the cls1_modo_4 string differs from the screen() calls of the other mode homes.
        screen(R.layout.activity_clase, R.drawable.clases_01, R.string.clases_01, R.string.cls1_modo_4);
        // Each row passes 40 seconds, as in modes 2 and 3.
        row(R.string.z20, R.string.Desc_z20, "z20.gif", "cGd6TOb4q1I", 40);
        row(R.string.z24, R.string.Desc_z24, "z24.gif", "Dimhm8K_8T0", 40);
        row(R.string.z25, R.string.Desc_z25, "z25.gif", "5aByLdI89G0", 40);
        row(R.string.z26, R.string.Desc_z26, "z26.gif", "G0eYxz1su6s", 40);
        row(R.string.z27, R.string.Desc_z27, "z27.gif", "kR7dpUDUtXc", 40);
        row(R.string.z29, R.string.Desc_z29, "z29.gif", "YQVcMTwQ0Jw", 40);
        row(R.string.z30, R.string.Desc_z30, "z30.gif", "uFcrpTqOOzQ", 40);
        row(R.string.z31, R.string.Desc_z31, "z31.gif", "DXePV3AtvkU", 40);
        row(R.string.z35, R.string.Desc_z35, "z35.gif", "BOc-AiqYbpA", 40);
        row(R.string.z36, R.string.Desc_z36, "z36.gif", "eeswH9_hBGk", 40);
        row(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", 40);
        // z45 is shared with C1ActM3, where it is the last row; here it is row twelve.
        row(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", 40);
        row(R.string.z46, R.string.Desc_z46, "z46.gif", "udBYUk9Hyro", 40);
        row(R.string.z47, R.string.Desc_z47, "z47.gif", "D7rwphgy1kY", 40);
        row(R.string.z70, R.string.Desc_z70, "z70.gif", "loYlX3awwt0", 40);
        // This M1 is the mode-4 class imported above, not the mode-2 or mode-3 class of the same
        // simple name.
        chain(M1.class, Cl1Act.class);
    }
}
