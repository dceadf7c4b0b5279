/*
 * Supplies ClsM with the ejer21 step: man_m2_5 with its GIF and video id, the value 35, Pause_21,
 * Pause_22 and Clase10ActivityEntreno13, and DialogInfoSuperSet behind info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity21 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer21, 0);
        // barra_m2_4 as fifth resource pairs this step with MainActivity20 and MainActivity22,
        // which show barra_m2_4 and pass man_m2_5; MainActivity23 repeats these arguments.
        exercise(R.string.man_m2_5, R.string.Desc_man_m2_5, "man_m2_5.gif", "X7u6Itq9aTI", R.string.barra_m2_4, 35);
        chain(Pause_21.class, Pause_22.class, Clase10ActivityEntreno13.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
