/*
 * Configures the ClsM exercise step between Pause_17 and Pause_18 of Entreno_2. data() supplies
 * screen, exercise, links and close layout to the base class, and info() builds a
 * DialogInfoClase14 for this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity17 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_14, R.id.ejer17, 0);
        exercise(R.string.barra_m9_1, R.string.Desc_barra_m9_1, "barra_m9_1.gif", "BcYNMC6P5To", R.string.barra_m9_1, 35);
        // Pause_18, named here as the next step, names MainActivity17 as its previous step, so the
        // links agree in both directions.
        chain(Pause_17.class, Pause_18.class, Clase10ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase14(this);
    }
}
