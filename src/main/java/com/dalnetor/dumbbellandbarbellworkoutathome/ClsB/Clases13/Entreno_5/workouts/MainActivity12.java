/*
 * Provides the ClsM settings for Entreno_5 workout 12, using the clases_b_05 drawable and the
 * Entreno_5 DialogInfoGiantSet rather than the Entreno_4 ones.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity12 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_05, R.id.ejer12, 0);
        // MainActivity15 passes these exact exercise arguments, so the two screens differ only in
        // view id and chained pauses.
        exercise(R.string.barra_m8_16, R.string.Desc_barra_m8_16, "barra_m8_16.gif", "oa1nVvMlWwk", R.string.barra_m8_6, 35);
        // Pause_12 and Pause_13 are N and N+1, with the routine activity third.
        chain(Pause_12.class, Pause_13.class, Clase13ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
