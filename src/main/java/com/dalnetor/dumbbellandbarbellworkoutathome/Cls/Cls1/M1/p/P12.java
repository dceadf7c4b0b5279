/*
 * Passes ClsP the data of row 12 of C1ActM1: layout, image, R.id.ejer12, and the same z55 title,
 * description, GIF, string and 40 that M12 uses.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 12 of Cls.Cls1.M1 (z55, 40 s), generated from the chain data.
 */
public class P12 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer12, 0);
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z80, 40);
        // M12 passes P12 and P13 first, while this screen passes M11 and M12. C1ActM1 comes last
        // in both.
        chain(M11.class, M12.class, C1ActM1.class);
    }

    @Override
    protected void info() {
        new DC1ActM1(this);
    }
}
