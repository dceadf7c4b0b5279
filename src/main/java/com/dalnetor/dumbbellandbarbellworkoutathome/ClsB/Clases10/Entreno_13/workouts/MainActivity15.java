/*
 * Describes the ejer15 step to ClsM: the barra_m2_15 exercise with its GIF and video id, the value
 * 35, the classes Pause_15, Pause_16 and Clase10ActivityEntreno13, and DialogInfoSuperSet behind
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity15 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer15, 0);
        // The exercise arguments match MainActivity17 exactly and Pause_17 apart from its last
        // value; man_m2_1 as fifth resource mirrors MainActivity14.
        exercise(R.string.barra_m2_15, R.string.Desc_barra_m2_15, "barra_m2_15.gif", "MJ56DT34U64", R.string.man_m2_1, 35);
        chain(Pause_15.class, Pause_16.class, Clase10ActivityEntreno13.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
