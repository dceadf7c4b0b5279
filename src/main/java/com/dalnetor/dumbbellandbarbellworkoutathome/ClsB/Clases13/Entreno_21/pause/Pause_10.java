/*
 * Pause step of the Entreno_21 routine, a ClsP subclass set up through data() and info() like the
 * workout steps, but passing 60 where they pass 35.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_10 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer10, 0);
        // barra_m2_17 is the exercise of MainActivity10, the second class in the chain. The fifth
        // argument, barra_m2_10, differs from it.
        exercise(R.string.barra_m2_17, R.string.Desc_barra_m2_17, "barra_m2_17.gif", "bH4BnTbBrf0", R.string.barra_m2_10, 60);
        // Pause N lists MainActivity N-1 and then MainActivity N, the reverse of the pairing the
        // workout steps use.
        chain(MainActivity9.class, MainActivity10.class, Clase13ActivityEntreno21.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno14(this);
    }
}
