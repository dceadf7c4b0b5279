/*
 * Pause step 17 of the fourth giant-set session, between workout steps 16 and 17. It passes ClsP
 * its screen, exercise and neighbours, and builds the help object in info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_17 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_04, R.id.ejer17, 0);
        // Worked trace: MainActivity16 sets up barra_m7_12 and MainActivity17 sets up barra_m7_5.
        // So this pause shows barra_m7_5 and passes barra_m7_12 as its fifth id, the same data as
        // Pause_11.
        exercise(R.string.barra_m7_5, R.string.Desc_barra_m7_5, "barra_m7_5.gif", "uzgmDpCYrDU", R.string.barra_m7_12, 10);
        // The neighbours are workout steps 16 and 17, in that order.
        chain(MainActivity16.class, MainActivity17.class, Clase13ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
