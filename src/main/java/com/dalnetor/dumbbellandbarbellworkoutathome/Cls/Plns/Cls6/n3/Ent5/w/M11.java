/*
 * Configures the 45-second step for z33, the eleventh row of Clase6Nivel3Entreno5, at ejer11,
 * chained between P11 and P12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.DialogInfoClases6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 11 of Cls.Plns.Cls6.n3.Ent5 (z33, 45 s), generated from the chain data.
 */
public class M11 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer11, 0);
        // z55 is the twelfth row, following z33; the fourth argument is the same string that
        // Clase6Nivel3Entreno5 gives in its z33 row.
        exercise(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", R.string.z55, 45);
        // Slot ejer11 and the 11 and 12 in the neighbour names line up with the row number, so
        // renumbering rows means renaming these links too.
        chain(P11.class, P12.class, Clase6Nivel3Entreno5.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno5(this);
    }
}
