/*
 * Sets up workout step 19 of the Entreno_3 routine on ClsM. data() provides resources, exercise
 * data and surrounding pauses to inherited calls, and info() creates a DialogInfoGiantSet with
 * this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity19 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer19, 0);
        // The title man_m3_16 is also shown by Pause_22. The fifth id, man_m3_21, is the same one
        // Pause_21 passes.
        exercise(R.string.man_m3_16, R.string.Desc_man_m3_16, "man_m3_16.gif", "Uh-FSTBcqJU", R.string.man_m3_21, 35);
        // The neighbours are Pause_19 and Pause_20 from the Entreno_3 pause package.
        chain(Pause_19.class, Pause_20.class, Clase13ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
