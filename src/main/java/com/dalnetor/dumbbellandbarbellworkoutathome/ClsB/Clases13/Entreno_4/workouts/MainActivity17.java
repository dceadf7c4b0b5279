/*
 * Workout step 17 of the fourth giant-set session. data() passes ClsM the screen, exercise and
 * neighbouring classes, and info() builds the session's help object.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity17 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_04, R.id.ejer17, 0);
        // Same exercise data as MainActivity14, one full cycle of three steps later.
        exercise(R.string.barra_m7_5, R.string.Desc_barra_m7_5, "barra_m7_5.gif", "uzgmDpCYrDU", R.string.barra_m7_16, 35);
        // Pause_17 precedes and Pause_18 follows this step.
        chain(Pause_17.class, Pause_18.class, Clase13ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
