/*
 * Configures one class-8 day-one superset workout screen through ClsM's data() and info() hooks.
 * data() forwards the layout, image, view id, exercise resources and neighbouring pauses. info()
 * opens the superset dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity10 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_08, R.id.ejer10, 0);
        // The fifth argument, barra_m1_10, is the name MainActivity11 passes first. MainActivity11
        // in turn names barra_m1_4, so the two screens alternate.
        exercise(R.string.barra_m1_4, R.string.Desc_barra_m1_4, "barra_m1_4.gif", "8MSIKTs9b24", R.string.barra_m1_10, 35);
        // Pause_11 names MainActivity10 and MainActivity11, so this screen and that pause point at
        // each other.
        chain(Pause_10.class, Pause_11.class, Clase8ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
