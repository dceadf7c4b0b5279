/*
 * Configures the Entreno_4 workout screen between Pause_22 and Pause_23 through ClsM's data() and
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity22 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer22, 0);
        exercise(R.string.barra_m9_12, R.string.Desc_barra_m9_12, "barra_m9_12.gif", "UpeQDYAVK2s", R.string.barra_m9_12, 35);
        // Pause_22, named first here, names this class second in its own chain call, so each
        // screen refers to the other. Pause_23 comes next.
        chain(Pause_22.class, Pause_23.class, Clase12ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno11(this);
    }
}
