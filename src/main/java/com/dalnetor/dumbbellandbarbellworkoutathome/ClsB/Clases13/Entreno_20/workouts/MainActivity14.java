/*
 * Configures Entreno_20 workout 14 on ClsM with the man_m3_18 exercise and links to Pause_14,
 * Pause_15 and the routine activity. info raises the Entreno_20 help dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity14 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer14, 0);
        // This call repeats MainActivity13's exactly. Only the view id and the chain tell the two
        // steps apart.
        exercise(R.string.man_m3_18, R.string.Desc_man_m3_18, "man_m3_18.gif", "T7TWaIo9Oxs", R.string.man_m3_18, 35);
        // Pause_14 is also the second class in MainActivity13's chain, and Pause_15 is the first
        // in MainActivity15's.
        chain(Pause_14.class, Pause_15.class, Clase13ActivityEntreno20.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno13(this);
    }
}
