/*
 * Configures exercise step z88 of training Ent22 through ClsM, the eleventh row, chained from P11
 * to P12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 11 of Cls.Plns.Cls6.n2.Ent22 (z88, 35 s), generated from the chain data.
 */
public class M11 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer11, 0);
        // z93 is row twelve and comes next, as the rows run z78, z88, z93.
        exercise(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", R.string.z93, 35);
        chain(P11.class, P12.class, Clase6Nivel2Entreno22.class);
    }

    /**
     * Opens the Ent22 dialog with this screen as its Context, so ClsM has to be a Context subtype.
     */
    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno22(this);
    }
}
