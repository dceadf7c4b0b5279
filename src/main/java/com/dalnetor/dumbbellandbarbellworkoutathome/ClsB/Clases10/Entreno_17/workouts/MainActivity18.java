/*
 * Defines workout screen 18. data() sends the superset layout, image, ejer18 id, exercise and
 * Pause_18 with Pause_19, and info() opens DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity18 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_06, R.id.ejer18, 0);
        // The title stays barra_m9_7, but the fifth argument switches to man_m9_10, the title
        // MainActivity19 passes first. By contrast, MainActivity14 and MainActivity16 pass
        // barra_m9_11 here.
        exercise(R.string.barra_m9_7, R.string.Desc_barra_m9_7, "barra_m9_7.gif", "SMvzBHcu_UI", R.string.man_m9_10, 35);
        chain(Pause_18.class, Pause_19.class, Clase10ActivityEntreno17.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
