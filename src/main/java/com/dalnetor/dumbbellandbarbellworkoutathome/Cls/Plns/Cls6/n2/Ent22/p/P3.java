/*
 * Defines a ClsP step of training Ent22 for z37, the third row, linked between M2 and M3 and
 * showing the Ent22 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 3 of Cls.Plns.Cls6.n2.Ent22 (z37, 40 s), generated from the chain data.
 */
public class P3 extends ClsP {

    @Override
    protected void data() {
        // R.id.ejer3 and the trailing 0 are the same values M3 passes for this row.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer3, 0);
        // z28 is the row before z37, and the duration is 40 where the overview row has 35.
        exercise(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", R.string.z28, 40);
        chain(M2.class, M3.class, Clase6Nivel2Entreno22.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno22(this);
    }
}
