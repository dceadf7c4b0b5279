/*
 * Feeds ClsP the get-ready data for the thirteenth exercise of Cls1 mode 3, placed between M12 and
 * M13.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 13 of Cls.Cls1.M3 (z78, 40 s), generated from the chain data.
 */
public class P13 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer13, 0);
        // z78 is row thirteen of C1ActM3, and z77, passed as the preceding exercise, is row
        // twelve, matching M12's own exercise.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z77, 40);
        // M12 comes before this screen and M13 after it.
        chain(M12.class, M13.class, C1ActM3.class);
    }

    @Override
    protected void info() {
        new DC1ActM3(this);
    }
}
