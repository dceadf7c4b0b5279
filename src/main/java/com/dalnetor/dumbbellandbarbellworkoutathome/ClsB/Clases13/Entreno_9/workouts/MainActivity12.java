/*
 * Sets up workout step 12 of Entreno_9. data() hands row 4's barra_m2_17 values to inherited ClsM
 * calls, and info() opens this routine's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity12 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer12, 0);
        // The fifth argument is man_m9_3, home row 5, the row after this step's own row 4. Workout
        // steps whose fifth argument differs name the following row this way.
        exercise(R.string.barra_m2_17, R.string.Desc_barra_m2_17, "barra_m2_17.gif", "bH4BnTbBrf0", R.string.man_m9_3, 35);
        // Pause_12 and Pause_13 sit before and after this step, and Clase13ActivityEntreno9 is
        // last.
        chain(Pause_12.class, Pause_13.class, Clase13ActivityEntreno9.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The dialog reference is dropped immediately after construction.
        new DialogInfoClase9Entreno2(this);
    }
}
