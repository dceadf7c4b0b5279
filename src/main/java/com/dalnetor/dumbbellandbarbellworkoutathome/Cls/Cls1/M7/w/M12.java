/*
 * Supplies ClsM with step 12 of Cls1.M7 through data(), and builds a DC1ActM7 dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Cls1.M7 (z40, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer12, 0);
        // z91 follows z40 even though its number is larger. The next exercise comes from C1ActM7's
        // row order, where z91 is row 13, and not from the names.
        exercise(R.string.z40, R.string.Desc_z40, "z40.gif", "Mg-fZKe2OuA", R.string.z91, 40);
        chain(P12.class, P13.class, C1ActM7.class);
    }

    @Override
    protected void info() {
        new DC1ActM7(this);
    }
}
