/*
 * Configures workout step 17 of Entreno_7 on ClsM with the same exercise resources as step 16,
 * chaining Pause_17 and Pause_18.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity17 extends ClsM {
    @Override
    protected void data() {
        // Only this view id and the chain below differ from MainActivity16.
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer17, 0);
        exercise(R.string.barra_m3_17, R.string.Desc_barra_m3_17, "barra_m3_17.gif", "Ty7tQLXEha4", R.string.barra_m3_17, 35);
        // Pause_17 is second in its predecessor's chain and first here.
        chain(Pause_17.class, Pause_18.class, Clase11ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase15(this);
    }
}
