/*
 * Configures the ejer7 ClsP screen for man_m6_3, chaining MainActivity6, MainActivity7 and
 * Clase11ActivityEntreno6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_7 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_14, R.id.ejer7, 0);
        // The fifth argument is man_m2_1, the first argument of Pause_6, while this screen's first
        // argument is man_m6_3.
        exercise(R.string.man_m6_3, R.string.Desc_man_m6_3, "man_m6_3.gif", "OARzmxR_B08", R.string.man_m2_1, 60);
        // Pause_6 also names MainActivity6, so that class appears in the chains of two pause
        // screens.
        chain(MainActivity6.class, MainActivity7.class, Clase11ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // info() runs the DialogInfoClase14 constructor with this activity.
        new DialogInfoClase14(this);
    }
}
