/*
 * Sets up exercise screen 12 with row 12's exercise, z78, and row 13's name, z83, between P12 and
 * P13.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Plns.Cls6.n2.Ent11 (z78, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        // Uses R.id.ejer12 like P12, since both screens of one position share the same ejer id.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer12, 0);
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z83, 40);
        // P12 names M12 second in its chain call, which mirrors P12 being first here.
        chain(P12.class, P13.class, Clase6Nivel2Entreno11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno11(this);
    }
}
