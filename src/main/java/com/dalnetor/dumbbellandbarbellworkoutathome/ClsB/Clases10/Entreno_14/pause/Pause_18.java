/*
 * Configures the pause between step 17 and step 18, the last break inside the second group.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_18 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer18, 0);
        // Announces row 6 for step 18 and names row 5, from step 17, as the fifth argument;
        // Pause_15 carries the same exercise data.
        exercise(R.string.barra_m3_8, R.string.Desc_barra_m3_8, "barra_m3_8.gif", "s9szaaMkMdY", R.string.barra_m3_11, 10);
        // MainActivity17 passes this class as its following pause, and MainActivity18 passes it as
        // its preceding one.
        chain(MainActivity17.class, MainActivity18.class, Clase10ActivityEntreno14.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
