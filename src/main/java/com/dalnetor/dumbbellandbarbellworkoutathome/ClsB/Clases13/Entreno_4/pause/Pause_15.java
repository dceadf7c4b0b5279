/*
 * Pause step 15 of the fourth giant-set session, between workout steps 14 and 15. data() gives
 * ClsP the screen, an exercise and the neighbouring classes, and info() builds the help object.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_15 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_04, R.id.ejer15, 0);
        // The shown exercise, barra_m7_16, is MainActivity15's, the step after the pause. The
        // fifth id, barra_m7_5, is MainActivity14's, the step before it.
        exercise(R.string.barra_m7_16, R.string.Desc_barra_m7_16, "barra_m7_16.gif", "_tMmqWRR9jo", R.string.barra_m7_5, 10);
        // MainActivity14 names this class as its following pause and MainActivity15 as its
        // preceding one, so all three must be renumbered together.
        chain(MainActivity14.class, MainActivity15.class, Clase13ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
