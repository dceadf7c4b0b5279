/*
 * Sets up the Entreno_7 workout screen for R.id.ejer14 by passing fixed resource ids, a gif name,
 * a string and the value 35 to ClsM's exercise helper, plus its neighbours to chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity14 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer14, 0);
        exercise(R.string.man_m1_3, R.string.Desc_man_m1_3, "man_m1_3.gif", "rYuHLRqaFtk", R.string.man_m1_3, 35);
        // Pause_14 is also the second chain class of MainActivity13, so the two pauses named here
        // are the ones on either side of this screen.
        chain(Pause_14.class, Pause_15.class, Clase12ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno14(this);
    }
}
