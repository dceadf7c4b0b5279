/*
 * Fills in a workout screen of the sixth routine for ClsM with the man_m9_9 exercise, chaining
 * Pause_26 and Pause_27 and showing DialogInfoGiantSet from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity26 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_06, R.id.ejer26, 0);
        // Pause_26 names this class second in its chain. It passes the same man_m9_9 strings first
        // but R.string.man_m9_6 fifth, where this screen gives R.string.man_m9_5.
        exercise(R.string.man_m9_9, R.string.Desc_man_m9_9, "man_m9_9.gif", "aS9nScsjqZk", R.string.man_m9_5, 35);
        chain(Pause_26.class, Pause_27.class, Clase13ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
