/*
 * Sets up the last exercise screen of Cls8 n3. data() gives the ClsM helpers view id ejer15, z63
 * with 50, and a chain that has no following class. info() opens the level's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.C8ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.DialogInfoClases8Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls8.n3 (z63, 50 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer15, 0);
        // 0 stands where the other M screens pass a string id. This matches the null in the chain
        // call below.
        exercise(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", 0, 50);
        // The second argument is null, where M2, M6, M8 and M9 pass the next P class. P15 is the
        // only neighbour here.
        chain(P15.class, null, C8ActN3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases8Nivel3(this);
    }
}
