/*
 * Configures pause screen 11 of Entreno_15 through the ClsP hooks, in the same shape as the
 * workout screens. data() passes layout, exercise and linked classes to inherited helpers, and
 * info() builds DialogInfoClase9Entreno5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer11, 0);
        // The fifth argument, man_m1_20, is the exercise of MainActivity10, the first class
        // chained below. Pause screens pass 60 as the last argument, against 35 on workout
        // screens.
        exercise(R.string.man_m1_20, R.string.Desc_man_m1_20, "man_m1_20.gif", "P_jkzJaUPWI", R.string.man_m1_20, 60);
        // Pause screen N passes MainActivity N-1 and then MainActivity N, here 10 and 11. This is
        // one step lower than the workout screens, which pass Pause N and N+1.
        chain(MainActivity10.class, MainActivity11.class, Clase9ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno5(this);
    }
}
