/*
 * Configures the Entreno_3 step between MainActivity6 and MainActivity7. It uses the man_m6_3
 * exercise resources with the value 60, and DialogInfoClase16 serves its info action.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_7 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer7, 0);
        // man_m6_3 is also the fifth argument MainActivity6 passes and the exercise string
        // MainActivity8 shows.
        exercise(R.string.man_m6_3, R.string.Desc_man_m6_3, "man_m6_3.gif", "OARzmxR_B08", R.string.barra_m3_1, 60);
        // MainActivity6 passes Pause_7 as its second argument, matching the first class given
        // here.
        chain(MainActivity6.class, MainActivity7.class, Clase10ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase16(this);
    }
}
