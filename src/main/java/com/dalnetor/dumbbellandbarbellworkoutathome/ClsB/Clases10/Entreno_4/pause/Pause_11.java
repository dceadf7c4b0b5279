/*
 * Configures the Entreno_4 step between MainActivity10 and MainActivity11. It uses that routine's
 * own layout, drawable clases_b_03, Clase10ActivityEntreno4 and DialogInfoWeider, with the
 * barra_m3_1 exercise and the value 60.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        // Entreno_4 passes activity_clase_ejercicio_weider and clases_b_03 here, where the
        // Entreno_3 files pass the weider_varios_ejercicios layout and clases_b_16.
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_03, R.id.ejer11, 0);
        exercise(R.string.barra_m3_1, R.string.Desc_barra_m3_1, "barra_m3_1.gif", "UXKtMxFOe6M", R.string.barra_m3_1, 60);
        // MainActivity10 passes Pause_11 as its second argument, which matches the first class
        // named here.
        chain(MainActivity10.class, MainActivity11.class, Clase10ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
