/*
 * Gives ClsM the fixed data for z55, the last Ent4 row. Unlike M5 and the other M screens here, it
 * names no following exercise and no second P class.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.C5N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.DialogInfoClases5Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Plns.Cls5.n2.Ent4 (z55, 20 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_05, R.id.ejer8, 0);
        // A 0 stands where other screens pass the next exercise's string id, since z55 is the last
        // row of C5N2E4. The 20 matches the list.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", 0, 20);
        // null sits where M5 passes P6. P15 is the only P class named.
        chain(P15.class, null, C5N2E4.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno4(this);
    }
}
