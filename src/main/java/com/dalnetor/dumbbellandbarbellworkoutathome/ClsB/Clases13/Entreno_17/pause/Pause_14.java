/*
 * Rest screen between MainActivity13 and MainActivity14 of Entreno_17. It gives ClsP the view,
 * exercise and neighbouring screens in one sequence of calls in data().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_14 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer14, 0);
        // man_m3_4 matches the fifth row of Clase13ActivityEntreno17; the pause passes 60 where
        // those rows pass 35.
        exercise(R.string.man_m3_4, R.string.Desc_man_m3_4, "man_m3_4.gif", "hsMqF-tBVyM", R.string.man_m3_4, 60);
        // The home slot is Clase13ActivityEntreno17, the class that lists this exercise among its
        // rows.
        chain(MainActivity13.class, MainActivity14.class, Clase13ActivityEntreno17.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno10(this);
    }
}
