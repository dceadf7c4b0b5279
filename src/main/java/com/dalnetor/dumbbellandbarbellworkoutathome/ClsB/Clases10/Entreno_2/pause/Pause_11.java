/*
 * Supplies the data for a rest screen of the Entreno_2 day between MainActivity10 and
 * MainActivity11. data() passes resources to ClsP, and info() opens DialogInfoClase14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_14, R.id.ejer11, 0);
        // man_m7_1 is the fourth row of Clase10ActivityEntreno2. Entreno_19's Pause_3 passes the
        // same exercise and fixed string.
        exercise(R.string.man_m7_1, R.string.Desc_man_m7_1, "man_m7_1.gif", "yqgVG9zGJmY", R.string.man_m7_1, 60);
        // The two workout classes come from Entreno_2's own workouts package, with
        // Clase10ActivityEntreno2 third as the home class.
        chain(MainActivity10.class, MainActivity11.class, Clase10ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase14(this);
    }
}
