/*
 * Feeds ClsM the ejer4 step with the superset layout and image, the barra_m2_8 exercise and its
 * video id, and DialogInfoSuperSet opened by info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity4 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer4, 0);
        // The exercise arguments are the same as MainActivity2's; only the view id ejer4 and the
        // pause pair, Pause_4 then Pause_5, differ.
        exercise(R.string.barra_m2_8, R.string.Desc_barra_m2_8, "barra_m2_8.gif", "4O2HCJJOR-8", R.string.man_m2_2, 35);
        chain(Pause_4.class, Pause_5.class, Clase10ActivityEntreno13.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
