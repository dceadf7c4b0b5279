/*
 * Configures exercise step z78 of training Ent22 via ClsM, the tenth row, between P10 and P11.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 10 of Cls.Plns.Cls6.n2.Ent22 (z78, 35 s), generated from the chain data.
 */
public class M10 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer10 tracks row position ten; the trailing 0 is the value shared by every Ent22
        // screen shown.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer10, 0);
        // z88 is row eleven, the one after z78, and the time matches the overview row's 35.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z88, 35);
        chain(P10.class, P11.class, Clase6Nivel2Entreno22.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno22(this);
    }
}
