/*
 * Sets up pause 18 of Entreno_8 for ClsP. It links MainActivity17 to MainActivity18, with the
 * screen id ejer18 matching its number.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_18 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer18, 0);
        // man_m6_7 fills both exercise slots, since MainActivity17 before and MainActivity18 after
        // both use it. The 60 is the value all pauses here pass.
        exercise(R.string.man_m6_7, R.string.Desc_man_m6_7, "man_m6_7.gif", "AETP48Un85M", R.string.man_m6_7, 60);
        // The first neighbour is the step numbered one lower and the second is the step with the
        // same number, the mirror of how steps name pauses.
        chain(MainActivity17.class, MainActivity18.class, Clase10ActivityEntreno8.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno4(this);
    }
}
