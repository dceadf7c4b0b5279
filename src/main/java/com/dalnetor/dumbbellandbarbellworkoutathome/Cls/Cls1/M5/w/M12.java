/*
 * Fills the ClsM hooks with literals for z48, the P12/P13 pair and home C1ActM5, and info()
 * creates a DC1ActM5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls1.M5 (z48, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer12, 0);
        // z49 follows z48, as in rows 12 and 13 of C1ActM5. The gif name and the string repeat
        // that row's values, so a row edit must be made here too.
        exercise(R.string.z48, R.string.Desc_z48, "z48.gif", "8BLeDR1QCwc", R.string.z49, 40);
        chain(P12.class, P13.class, C1ActM5.class);
    }

    @Override
    protected void info() {
        new DC1ActM5(this);
    }
}
