/*
 * Configures the ClsP step between MainActivity3 and MainActivity4 of Entreno_2. data() supplies
 * screen, exercise, links and close layout to the base class, and info() builds a
 * DialogInfoClase14 for this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_4 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_14, R.id.ejer4, 0);
        // The title man_m2_1 belongs to MainActivity4, which follows, and the fifth argument
        // man_m1_1 belongs to MainActivity3, which precedes. The gif name repeats the title key.
        exercise(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", R.string.man_m1_1, 60);
        chain(MainActivity3.class, MainActivity4.class, Clase10ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase14(this);
    }
}
