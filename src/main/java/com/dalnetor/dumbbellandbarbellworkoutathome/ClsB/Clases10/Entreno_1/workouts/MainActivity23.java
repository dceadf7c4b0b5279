/*
 * Sets up the Entreno_1 exercise screen numbered 23 through ClsM: data() fixes resources, exercise
 * and chain targets, and info() creates DialogInfoClase15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity23 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer23, 0);
        // Both slots hold man_m3_15 because MainActivity24 passes the same exercise first.
        exercise(R.string.man_m3_15, R.string.Desc_man_m3_15, "man_m3_15.gif", "Fw7hQr0gPs0", R.string.man_m3_15, 35);
        // Pause_24, second here, is also the only pause MainActivity24 names.
        chain(Pause_23.class, Pause_24.class, Clase10ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // Nothing keeps a reference to the dialog; its constructor gets this activity.
        new DialogInfoClase15(this);
    }
}
