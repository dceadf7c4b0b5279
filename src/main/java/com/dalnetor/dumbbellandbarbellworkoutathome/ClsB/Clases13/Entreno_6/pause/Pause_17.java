/*
 * Configures a pause screen of the sixth routine on ClsP with the exercise arguments also used by
 * Pause_11 and Pause_14, chained to MainActivity16 and MainActivity17, and opens
 * DialogInfoGiantSet from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_17 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_06, R.id.ejer17, 0);
        // Here R.string.barra_m9_12 equals MainActivity17's exercise string and
        // R.string.barra_m9_2 equals MainActivity16's, one for each class named in chain.
        exercise(R.string.barra_m9_12, R.string.Desc_barra_m9_12, "barra_m9_12.gif", "UpeQDYAVK2s", R.string.barra_m9_2, 10);
        chain(MainActivity16.class, MainActivity17.class, Clase13ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
