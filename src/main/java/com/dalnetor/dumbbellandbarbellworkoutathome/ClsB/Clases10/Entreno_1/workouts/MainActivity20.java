/*
 * Configures the Entreno_1 exercise screen numbered 20 via ClsM, with fixed resource ids, one
 * exercise, its Pause_20/Pause_21 neighbours and DialogInfoClase15 from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity20 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer20, 0);
        // man_m3_21 appears in both slots because MainActivity21 passes the same exercise first.
        // MainActivity18 named it as its fifth argument already.
        exercise(R.string.man_m3_21, R.string.Desc_man_m3_21, "man_m3_21.gif", "v7aAWNSzuS8", R.string.man_m3_21, 35);
        // Pause_21 is also the first chain class of MainActivity21.
        chain(Pause_20.class, Pause_21.class, Clase10ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase15(this);
    }
}
