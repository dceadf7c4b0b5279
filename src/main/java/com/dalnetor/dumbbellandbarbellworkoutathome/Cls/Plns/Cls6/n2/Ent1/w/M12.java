/*
 * Gives ClsM step 12 of level-2 training 1, which is exercise z55 at 40 seconds with its linked p
 * classes. info() opens the training's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 12 of Cls.Plns.Cls6.n2.Ent1 (z55, 40 s), generated from the chain data.
 */
public class M12 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer12, 0);
        // z49 is the thirteenth row, right after z55, passed as the second name resource.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z49, 40);
        chain(P12.class, P13.class, Clase6Nivel2Entreno1.class);
    }

    @Override
    protected void info() {
        // The dialog gets this screen as its Context. The object is not stored.
        new DialogInfoClases6Nivel2Entreno1(this);
    }
}
