/*
 * Configures exercise step z70 of training Ent22 via ClsM, the ninth row, chained from P9 to P10.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 9 of Cls.Plns.Cls6.n2.Ent22 (z70, 35 s), generated from the chain data.
 */
public class M9 extends ClsM {

    @Override
    protected void data() {
        // R.id.ejer9 follows row position nine.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer9, 0);
        // z78 is row ten and comes next; M10 then shows z78 and names z88.
        exercise(R.string.z70, R.string.Desc_z70, "z70.gif", "loYlX3awwt0", R.string.z78, 35);
        chain(P9.class, P10.class, Clase6Nivel2Entreno22.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno22(this);
    }
}
