/*
 * Describes workout step 13 of Entreno_9 with man_m2_3 resources. data() configures the ClsM base,
 * and info() opens the Entreno_9 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity13 extends ClsM {
    @Override
    protected void data() {
        // The step id R.id.ejer13 must keep matching the class number and the pause classes passed
        // to chain below.
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer13, 0);
        // These arguments are identical to MainActivity14's. Only MainActivity15 changes the fifth
        // value.
        exercise(R.string.man_m2_3, R.string.Desc_man_m2_3, "man_m2_3.gif", "IlJeJOsm86A", R.string.man_m2_3, 35);
        chain(Pause_13.class, Pause_14.class, Clase9ActivityEntreno9.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno9(this);
    }
}
