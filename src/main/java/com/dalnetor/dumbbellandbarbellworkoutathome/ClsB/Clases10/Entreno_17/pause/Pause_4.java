/*
 * Defines pause screen 4 on ClsP, overriding data() to pass the superset layout, image, ejer4 id,
 * exercise and MainActivity3 with MainActivity4, and info() to open DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_4 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_06, R.id.ejer4, 0);
        // The values equal MainActivity4's apart from the last number, which is 10 here against 35
        // there. MainActivity3 is linked first because it is the number below this screen's own.
        exercise(R.string.barra_m9_6, R.string.Desc_barra_m9_6, "barra_m9_6.gif", "r8hVOsK1aas", R.string.barra_m9_1, 10);
        chain(MainActivity3.class, MainActivity4.class, Clase10ActivityEntreno17.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
