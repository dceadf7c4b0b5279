/*
 * Sets up the pause between MainActivity22 and MainActivity23 in training 1 of program 13. data()
 * gives ClsP the giant-set layout and the id ejer23, and info() builds DialogInfoGiantSet for the
 * screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_23 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_01, R.id.ejer23, 0);
        // Every exercise argument matches Pause_20, so only the id and the chain make this screen
        // distinct. The chain ties it to MainActivity22 before it and MainActivity23 after it.
        exercise(R.string.man_m1_21, R.string.Desc_man_m1_21, "man_m1_21.gif", "HOXAjee0ASw", R.string.man_m1_16, 10);
        chain(MainActivity22.class, MainActivity23.class, Clase13ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
