/*
 * Entreno_7 pause screen for exercise man_m2_6, built through ClsP hooks and linked to
 * MainActivity18, MainActivity19 and Clase8ActivityEntreno7.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_19 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_02, R.id.ejer19, 0);
        // The fifth argument, man_m2_5, is the title MainActivity18 shows. This pause passes 90 as
        // its last value, where the other Entreno_7 pauses shown pass 10.
        exercise(R.string.man_m2_6, R.string.Desc_man_m2_6, "man_m2_6.gif", "OKmjt5j5oH4", R.string.man_m2_5, 90);
        // A pause lists the workout numbered one below it and the one with its own number, the
        // reverse of a workout listing pauses.
        chain(MainActivity18.class, MainActivity19.class, Clase8ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
