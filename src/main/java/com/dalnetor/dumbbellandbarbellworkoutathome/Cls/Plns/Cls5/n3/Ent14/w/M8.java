/*
 * Sets up exercise step 8 of Ent14 through the ClsM hooks, linking it to get-ready screens P8 and
 * P9 and to the overview C5N3E14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Plns.Cls5.n3.Ent14 (z78, 35 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer8 matches the class number, and the layout and drawable are the same as on the
        // other Ent14 screens.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer8, 0);
        // Here the fifth argument is z78, the same resource as this screen's own exercise name.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z78, 35);
        // Passes the same-numbered P8, the next P9, and the overview, in the usual order.
        chain(P8.class, P9.class, C5N3E14.class);
    }

    @Override
    protected void info() {
        // Builds the shared Ent14 info dialog with this activity as its Context.
        new DialogInfoClases5Nivel3Entreno14(this);
    }
}
