/*
 * Sets up a pause screen in Entreno_10. data() hands layout, image, exercise and navigation
 * resources to helpers inherited from ClsP, and info() constructs DialogInfoClase9Entreno6 with
 * this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_8 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer8, 0);
        exercise(R.string.man_m2_3, R.string.Desc_man_m2_3, "man_m2_3.gif", "IlJeJOsm86A", R.string.man_m2_3, 60);
        // MainActivity7 lists Pause_8 as its second chain entry and MainActivity8 lists it first,
        // so this pause sits between those two workout classes, with Clase10ActivityEntreno10
        // last.
        chain(MainActivity7.class, MainActivity8.class, Clase10ActivityEntreno10.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno6(this);
    }
}
