/*
 * Configures the Entreno_4 workout screen between Pause_12 and Pause_13. It shows barra_m3_1 with
 * the value 35, and its fifth argument already names the next exercise string used later in the
 * sequence.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity12 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_03, R.id.ejer12, 0);
        // The fifth argument, barra_m3_12, differs from the exercise shown and equals the exercise
        // of MainActivity14 and Pause_15.
        exercise(R.string.barra_m3_1, R.string.Desc_barra_m3_1, "barra_m3_1.gif", "UXKtMxFOe6M", R.string.barra_m3_12, 35);
        // Pause_12 names this class as its second argument, tying the two together.
        chain(Pause_12.class, Pause_13.class, Clase10ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
