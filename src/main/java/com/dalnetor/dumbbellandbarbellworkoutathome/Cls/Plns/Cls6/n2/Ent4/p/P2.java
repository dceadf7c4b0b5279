/*
 * Prepares the get-ready pause of Ent4 before z33, the second exercise: a 10-second count on the
 * tabata layout.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.Clase6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.DialogInfoClases6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Plns.Cls6.n2.Ent4 (z33, 10 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_06, R.id.ejer2, 0);
        // z63 is the first row, the exercise that precedes z33.
        exercise(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", R.string.z63, 10);
        // For k = 2 the neighbours are M1 and M2, then the Ent4 start page.
        chain(M1.class, M2.class, Clase6Nivel2Entreno4.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno4(this);
    }
}
