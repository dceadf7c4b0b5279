/*
 * Holds the data for an exercise screen of Cls8 n3. data() hands the ClsM helpers view id ejer8,
 * z93 with 50, and the chain P8, P9, C8ActN3. info() opens the level's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.C8ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.DialogInfoClases8Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Plns.Cls8.n3 (z93, 50 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer8, 0);
        // z88, the fifth argument, is the exercise that M9 shows. M9 passes P9 as the first
        // argument of its own chain.
        exercise(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", R.string.z88, 50);
        // The P classes are numbered the same as the M screens: 8, then 9. The level activity
        // C8ActN3 stays third, as in every Cls8 n3 chain shown.
        chain(P8.class, P9.class, C8ActN3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases8Nivel3(this);
    }
}
