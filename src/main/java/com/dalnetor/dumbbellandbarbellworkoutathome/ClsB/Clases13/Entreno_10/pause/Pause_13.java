/*
 * Defines a pause screen for ClsP with the same call shape as the workout screens: layout, image,
 * view id, exercise resources and linked classes in data(), and DialogInfoClase9Entreno3 in
 * info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_13 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer13, 0);
        // Shows man_m3_21, the resource MainActivity12 passes last, and passes 60 where the
        // workout screens pass 35.
        exercise(R.string.man_m3_21, R.string.Desc_man_m3_21, "man_m3_21.gif", "v7aAWNSzuS8", R.string.barra_m3_9, 60);
        // MainActivity12's chain call lists Pause_13 second.
        chain(MainActivity12.class, MainActivity13.class, Clase13ActivityEntreno10.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno3(this);
    }
}
