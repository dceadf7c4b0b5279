/*
 * Sets up P3 of training Ent10. data() passes the tabata layout with id ejer3, exercise z78 for 10
 * seconds and neighbours M2 and M3, and info() opens the Ent10 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.C5N2E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.DialogInfoClases5Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 3 of Cls.Plns.Cls5.n2.Ent10 (z78, 10 s), generated from the chain data.
 */
public class P3 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_05, R.id.ejer3, 0);
        // The fifth argument is z15, the second row of C5N2E10, just before z78 in the third; the
        // id ejer3 matches that third row.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z15, 10);
        chain(M2.class, M3.class, C5N2E10.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno10(this);
    }
}
