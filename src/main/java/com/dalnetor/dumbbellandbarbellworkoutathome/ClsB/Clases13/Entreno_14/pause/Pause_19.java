/*
 * Configures the ClsP screen bound to view id ejer19 of Entreno_14. data() passes resources, the
 * value 60 and adjacent workout classes to inherited calls, and info() opens
 * DialogInfoClase9Entreno7.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_19 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer19, 0);
        // Shows man_m3_10 but passes man_m3_7 as the fifth argument. That is Pause_16's exercise
        // id and the row preceding man_m3_10 in Clase13ActivityEntreno14.
        exercise(R.string.man_m3_10, R.string.Desc_man_m3_10, "man_m3_10.gif", "fPjRfkdWDZc", R.string.man_m3_7, 60);
        // The Pause_N pattern gives MainActivity18 and MainActivity19, then the Entreno_14 home
        // class.
        chain(MainActivity18.class, MainActivity19.class, Clase13ActivityEntreno14.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno7(this);
    }
}
