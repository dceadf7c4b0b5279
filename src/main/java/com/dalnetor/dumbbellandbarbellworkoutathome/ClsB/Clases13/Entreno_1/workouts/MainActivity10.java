/*
 * Declares workout screen 10 of training 1 of program 13. data() gives ClsM the giant-set layout,
 * the id ejer10, the barra_m1_2 exercise and the Pause_10 and Pause_11 neighbours, and info()
 * builds DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity10 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_01, R.id.ejer10, 0);
        // The workout screens here pass the count 35, while the pauses shown pass 10, 70 or 90.
        // The fifth argument man_m1_4 is the exercise of Pause_17 and MainActivity14.
        exercise(R.string.barra_m1_2, R.string.Desc_barra_m1_2, "barra_m1_2.gif", "Pq9ggVDsro4", R.string.man_m1_4, 35);
        chain(Pause_10.class, Pause_11.class, Clase13ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
