/*
 * Configures Entreno_20 workout 18 on ClsM. It shows man_m3_18 and chains Pause_18, Pause_19 and
 * the routine activity, and info opens the Entreno_20 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity18 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer18, 0);
        // The fifth argument here is barra_m3_17, not man_m3_18 as in workouts 13 to 17.
        // barra_m3_17 is the title that Pause_19 passes first.
        exercise(R.string.man_m3_18, R.string.Desc_man_m3_18, "man_m3_18.gif", "T7TWaIo9Oxs", R.string.barra_m3_17, 35);
        // Pause_19 chains this class as its first workout, so the two files must stay consistent
        // when either is renumbered.
        chain(Pause_18.class, Pause_19.class, Clase13ActivityEntreno20.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno13(this);
    }
}
