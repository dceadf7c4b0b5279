/*
 * Sets up the P-screen at position 12 with row 12's exercise, z78, and row 11's name, z74, and
 * links it between M11 and M12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 12 of Cls.Plns.Cls6.n2.Ent11 (z78, 40 s), generated from the chain data.
 */
public class P12 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer12, 0);
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z74, 40);
        // M12 names P12 as the first argument of its own chain call, which mirrors M12 being
        // second here. Moving this screen means editing its neighbours too.
        chain(M11.class, M12.class, Clase6Nivel2Entreno11.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno11(this);
    }
}
