/*
 * Configures pause screen 23 of Entreno_7 on ClsP, reusing man_m3_15 for the title and the fifth
 * argument, and chaining MainActivity22, MainActivity23 and Clase11ActivityEntreno7.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_23 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer23, 0);
        exercise(R.string.man_m3_15, R.string.Desc_man_m3_15, "man_m3_15.gif", "Fw7hQr0gPs0", R.string.man_m3_15, 60);
        // The last class is the same in every Entreno_7 screen chain, while the first two follow
        // the step numbers.
        chain(MainActivity22.class, MainActivity23.class, Clase11ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The dialog object is discarded after construction.
        new DialogInfoClase15(this);
    }
}
