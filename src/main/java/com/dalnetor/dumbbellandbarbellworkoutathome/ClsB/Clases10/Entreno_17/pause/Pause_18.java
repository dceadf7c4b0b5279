/*
 * Defines pause screen 18 on ClsP, overriding data() to pass the superset layout, image, ejer18
 * id, exercise and the workout classes MainActivity17 and MainActivity18, and info() to open
 * DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_18 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_06, R.id.ejer18, 0);
        // The title, fifth argument and media match MainActivity16. The last number is 10, as in
        // Pause_4, whereas Pause_15 and Pause_23 pass 70.
        exercise(R.string.barra_m9_7, R.string.Desc_barra_m9_7, "barra_m9_7.gif", "SMvzBHcu_UI", R.string.barra_m9_11, 10);
        chain(MainActivity17.class, MainActivity18.class, Clase10ActivityEntreno17.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
