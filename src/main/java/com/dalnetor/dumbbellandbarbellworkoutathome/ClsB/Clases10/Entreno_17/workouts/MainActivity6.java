/*
 * Defines workout screen 6. data() sends the superset layout, image, ejer6 id, exercise and
 * Pause_6 with Pause_7 through inherited calls, and info() opens DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity6 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_06, R.id.ejer6, 0);
        // The title is barra_m9_6, as in MainActivity4, but the fifth argument is man_m9_8.
        // MainActivity8 and MainActivity10 also pass man_m9_8 as their fifth argument.
        exercise(R.string.barra_m9_6, R.string.Desc_barra_m9_6, "barra_m9_6.gif", "r8hVOsK1aas", R.string.man_m9_8, 35);
        chain(Pause_6.class, Pause_7.class, Clase10ActivityEntreno17.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
