/*
 * Pause screen between MainActivity21 and MainActivity22 of Entreno_1. data() passes the weider
 * layout, exercise data and links to ClsP, and info() builds DialogInfoClase15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_22 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer22, 0);
        // In the other Entreno_1 pauses shown, the exercise and the fifth argument are the same.
        // Here they differ: man_m3_15 follows man_m3_21 in Clase10ActivityEntreno1's row order.
        exercise(R.string.man_m3_15, R.string.Desc_man_m3_15, "man_m3_15.gif", "Fw7hQr0gPs0", R.string.man_m3_21, 60);
        chain(MainActivity21.class, MainActivity22.class, Clase10ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase15(this);
    }
}
