/*
 * Defines an Entreno_9 pause step on ClsP that links MainActivity7 and MainActivity8. data() fills
 * the screen, the man_m1_16 exercise and the close layout, and info() opens the Entreno_9 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_8 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer8, 0);
        // Title and fifth argument are both man_m1_16, and the last argument is 60, the value
        // every pause screen shown passes.
        exercise(R.string.man_m1_16, R.string.Desc_man_m1_16, "man_m1_16.gif", "9JRRe3zgWZE", R.string.man_m1_16, 60);
        chain(MainActivity7.class, MainActivity8.class, Clase10ActivityEntreno9.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno5(this);
    }
}
