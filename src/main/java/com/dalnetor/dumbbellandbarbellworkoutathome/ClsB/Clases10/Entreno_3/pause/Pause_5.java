/*
 * Configures the Entreno_3 step placed after MainActivity4 and before MainActivity5. It passes the
 * barra_m3_1 exercise resources and the value 60, and opens DialogInfoClase16 from its info
 * action.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_5 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer5, 0);
        // These are the same gif name and video id that MainActivity4 passes. Only the last number
        // differs, 60 here against 35 there.
        exercise(R.string.barra_m3_1, R.string.Desc_barra_m3_1, "barra_m3_1.gif", "UXKtMxFOe6M", R.string.barra_m3_1, 60);
        // MainActivity4 passes Pause_5 as its second chain argument, which makes this the step
        // MainActivity4 leads to.
        chain(MainActivity4.class, MainActivity5.class, Clase10ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase16(this);
    }
}
