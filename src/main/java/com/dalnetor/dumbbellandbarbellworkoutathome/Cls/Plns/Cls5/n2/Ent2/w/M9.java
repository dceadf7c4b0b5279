/*
 * Gives ClsM the fixed data for z32, ninth in the Ent2 dialog's list. info() builds that shared
 * dialog with this screen as context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.C5N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.DialogInfoClases5Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 9 of Cls.Plns.Cls5.n2.Ent2 (z32, 40 s), generated from the chain data.
 */
public class M9 extends ClsM {

    @Override
    protected void data() {
        // ejer9 matches z32's ninth place in the dialog's arrays.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer9, 11);
        // The fifth argument, z64, is the tenth and last entry in the dialog's list, the exercise
        // P15 shows.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z64, 40);
        // The second class is P15 rather than P10. P15 in turn passes this class first, linking
        // the two.
        chain(P9.class, P15.class, C5N2E2.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno2(this);
    }
}
