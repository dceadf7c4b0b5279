/*
 * Defines workout screen 17, overriding data() to pass the superset layout, image, ejer17 id,
 * exercise and Pause_17 with Pause_18, and info() to open DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity17 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_06, R.id.ejer17, 0);
        // This is the last screen of the barra_m9_11 and barra_m9_7 run and has the same values as
        // MainActivity13 and MainActivity15. Its fifth argument, barra_m9_7, is the title
        // MainActivity18 passes first.
        exercise(R.string.barra_m9_11, R.string.Desc_barra_m9_11, "barra_m9_11.gif", "QIEisJxSt9g", R.string.barra_m9_7, 35);
        chain(Pause_17.class, Pause_18.class, Clase10ActivityEntreno17.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
