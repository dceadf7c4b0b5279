/*
 * Defines pause screen 23 on ClsP. data() sends the superset layout, image, ejer23 id, exercise
 * and MainActivity22 with MainActivity23, and info() opens DialogInfoSuperSet without keeping the
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_23 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_06, R.id.ejer23, 0);
        // Apart from the last number, 70, every exercise value equals MainActivity23's. Its fifth
        // argument, man_m9_6, is the title MainActivity24 passes first.
        exercise(R.string.man_m9_10, R.string.Desc_man_m9_10, "man_m9_10.gif", "8xUcnn-GH7U", R.string.man_m9_6, 70);
        chain(MainActivity22.class, MainActivity23.class, Clase10ActivityEntreno17.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
