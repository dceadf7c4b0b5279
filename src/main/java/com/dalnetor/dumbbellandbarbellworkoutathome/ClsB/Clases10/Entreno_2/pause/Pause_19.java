/*
 * Configures the ClsP step between MainActivity18 and MainActivity19 of Entreno_2. data() supplies
 * the screen, exercise and neighbour values to the base class, and info() builds a
 * DialogInfoClase14 for this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_19 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_14, R.id.ejer19, 0);
        // The first title, barra_m1_2, is the one MainActivity19 shows, and MainActivity19 comes
        // after this step. The fifth argument, barra_m9_1, is the title of MainActivity18, the
        // step before it.
        exercise(R.string.barra_m1_2, R.string.Desc_barra_m1_2, "barra_m1_2.gif", "Pq9ggVDsro4", R.string.barra_m9_1, 60);
        chain(MainActivity18.class, MainActivity19.class, Clase10ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase14(this);
    }
}
