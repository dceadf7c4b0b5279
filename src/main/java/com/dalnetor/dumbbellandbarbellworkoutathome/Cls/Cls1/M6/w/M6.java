/*
 * Feeds ClsM the settings of step 6 in Cls1.M6 through data() and builds a DC1ActM6 dialog from
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 6 of Cls.Cls1.M6 (z34, 40 s), generated from the chain data.
 */
public class M6 extends ClsM {

    @Override
    protected void data() {
        // The view ID number follows the class number: ejer6 here, ejer5 in M5.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer6, 0);
        exercise(R.string.z34, R.string.Desc_z34, "z34.gif", "3HQdnyGzHEU", R.string.z59, 40);
        // P6 and P7 bracket this step, as P5 and P6 do for M5, so renumbering a step means
        // shifting its neighbours' chain() calls as well.
        chain(P6.class, P7.class, C1ActM6.class);
    }

    @Override
    protected void info() {
        new DC1ActM6(this);
    }
}
