/*
 * Sets up a superset pause screen for class 8, day one, by forwarding fixed resources to ClsP. It
 * names the two workout screens around it and the day's list activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_24 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_08, R.id.ejer24, 0);
        // man_m1_20 is given first and man_m1_10 fifth, with the value 10 used by most pause
        // screens here.
        exercise(R.string.man_m1_20, R.string.Desc_man_m1_20, "man_m1_20.gif", "P_jkzJaUPWI", R.string.man_m1_10, 10);
        // MainActivity23 and MainActivity24 sit one below and equal to this pause's number, as on
        // every pause screen.
        chain(MainActivity23.class, MainActivity24.class, Clase8ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
