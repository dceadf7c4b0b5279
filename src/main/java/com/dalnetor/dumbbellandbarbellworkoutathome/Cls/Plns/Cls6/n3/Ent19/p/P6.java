/*
 * Get-ready step 6 (z49) of training 19. data() feeds its settings to the setters of ClsP, and
 * info() builds the shared Entreno19 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 6 of Cls.Plns.Cls6.n3.Ent19 (z49, 40 s), generated from the chain data.
 */
public class P6 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer6, 0);
        // z43 in the fifth slot is the exercise of step 5. The 40 s is longer than the 35 s that
        // the overview row gives z49.
        exercise(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", R.string.z43, 40);
        // The pair M5, M6 is the exercise screen one number below and the one with this number,
        // followed by the overview class.
        chain(M5.class, M6.class, Clase6Nivel3Entreno19.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno19(this);
    }
}
