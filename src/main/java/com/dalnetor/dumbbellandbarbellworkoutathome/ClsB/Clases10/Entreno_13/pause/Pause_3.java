/*
 * Sets up the ejer3 pause through ClsP with the superset layout and image, the man_m2_2 exercise
 * and its video id, and DialogInfoSuperSet behind info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_3 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer3, 0);
        // man_m2_2 and barra_m2_8 are the pair MainActivity1 and MainActivity2 alternate between;
        // here man_m2_2 is the exercise and barra_m2_8 the fifth argument.
        exercise(R.string.man_m2_2, R.string.Desc_man_m2_2, "man_m2_2.gif", "Vy5iwRwEq6g", R.string.barra_m2_8, 70);
        // Pause N passes MainActivity N-1 and then MainActivity N, as each pause in this routine
        // does: 2 and 3 here.
        chain(MainActivity2.class, MainActivity3.class, Clase10ActivityEntreno13.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
