/*
 * Sets up an exercise screen of the Clases11 Entreno_5 routine by overriding ClsM's data() and
 * info() hooks. data() passes the barra_m9_4 resources, the ejer16 view id and the
 * Pause_16/Pause_17 neighbours, then sets the inherited closeLayout. info() opens
 * DialogInfoClase16.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity16 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer16, 0);
        exercise(R.string.barra_m9_4, R.string.Desc_barra_m9_4, "barra_m9_4.gif", "qIvyeeHmMRQ", R.string.barra_m9_4, 35);
        // Pause_16 names this class second and Pause_17 names it first, so these three files
        // together fix this screen's place in the sequence.
        chain(Pause_16.class, Pause_17.class, Clase11ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase16(this);
    }
}
