/*
 * Sets up the z88 get-ready screen of training 22. data() gives layout, image, slot ejer11, the
 * exercise and its neighbours, and info() opens the training 22 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 11 of Cls.Plns.Cls6.n1.Ent22 (z88, 40 s), generated from the chain data.
 */
public class P11 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer11, 0);
        // R.string.z78 is row 10, the row just before z88 at row 11. The time here is 40, while
        // M10 and the rows use 35.
        exercise(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", R.string.z78, 40);
        // M10 lists P10 then P11, and this class lists M10 then M11, so the two refer to each
        // other.
        chain(M10.class, M11.class, Clase6Nivel1Entreno22.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno22(this);
    }
}
