/*
 * Configures exercise screen M11 of Ent6 for z22 at position 11 (ejer11), chained to P11 and to
 * P12, which lists M11 first.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 11 of Cls.Plns.Cls6.n2.Ent6 (z22, 40 s), generated from the chain data.
 */
public class M11 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer11, 0);
        // The fifth title, z73, is position 12, the next step; P12 shows z73 and passes z22 back
        // as its own fifth title.
        exercise(R.string.z22, R.string.Desc_z22, "z22.gif", "8DfxDglAL5Y", R.string.z73, 40);
        chain(P11.class, P12.class, Clase6Nivel2Entreno6.class);
    }

    /**
     * Opens the Ent6 info dialog with this screen as Context.
     */
    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno6(this);
    }
}
