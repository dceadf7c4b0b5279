/*
 * Sets up a workout screen of the sixth routine on ClsM with the barra_m9_4 exercise, chained to
 * Pause_18 and Pause_19, and opens the routine's giant-set dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity18 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_06, R.id.ejer18, 0);
        // MainActivity15 passes the same barra_m9_4 strings, but here the fifth argument is
        // R.string.man_m9_6, a string from the man_m9 set rather than barra_m9.
        exercise(R.string.barra_m9_4, R.string.Desc_barra_m9_4, "barra_m9_4.gif", "qIvyeeHmMRQ", R.string.man_m9_6, 35);
        chain(Pause_18.class, Pause_19.class, Clase13ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
