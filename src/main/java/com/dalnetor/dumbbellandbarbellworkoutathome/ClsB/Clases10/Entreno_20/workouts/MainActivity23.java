/*
 * Sets up the workout screen between Pause_23 and Pause_24 of Entreno_20 for ClsM.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity23 extends ClsM {
    @Override
    protected void data() {
        // R.id.ejer23 is shared with Pause_23, which shows the same exercise before this workout.
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer23, 0);
        // The fifth argument, barra_m2_4, matches MainActivity24, the final workout.
        exercise(R.string.barra_m2_4, R.string.Desc_barra_m2_4, "barra_m2_4.gif", "lnQN-X_h2qE", R.string.barra_m2_4, 35);
        // MainActivity24 names Pause_24 as its previous screen, so Pause_24 is the pause between
        // the two.
        chain(Pause_23.class, Pause_24.class, Clase10ActivityEntreno20.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno9(this);
    }
}
