/*
 * Sets the ClsP screen numbered 23 of Entreno_4. data() passes its layout, image, view id,
 * exercise resources and linked classes to inherited helpers, and info() builds the routine's
 * information dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_23 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer23, 0);
        exercise(R.string.barra_m6_5, R.string.Desc_barra_m6_5, "barra_m6_5.gif", "m0ehlaZL1TM", R.string.barra_m6_5, 60);
        // MainActivity22 and MainActivity23 are named here. MainActivity22 lists this class second
        // and MainActivity23 lists it first, so renaming either side requires matching edits in
        // both.
        chain(MainActivity22.class, MainActivity23.class, Clase9ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno4(this);
    }
}
