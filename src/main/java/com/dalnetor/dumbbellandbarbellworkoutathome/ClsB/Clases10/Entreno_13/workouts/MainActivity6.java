/*
 * Describes the ejer6 step to ClsM: the barra_m2_8 exercise with its GIF and video id, the value
 * 35, Pause_6, Pause_7 and Clase10ActivityEntreno13, and DialogInfoSuperSet behind info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity6 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer6, 0);
        // The fifth resource is man_m2_9, not the man_m2_2 that MainActivity2 and MainActivity4
        // pass with barra_m2_8, and Pause_7 shows man_m2_9 next.
        exercise(R.string.barra_m2_8, R.string.Desc_barra_m2_8, "barra_m2_8.gif", "4O2HCJJOR-8", R.string.man_m2_9, 35);
        chain(Pause_6.class, Pause_7.class, Clase10ActivityEntreno13.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
