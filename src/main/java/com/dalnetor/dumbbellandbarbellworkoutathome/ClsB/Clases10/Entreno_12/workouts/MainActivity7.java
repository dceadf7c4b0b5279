/*
 * Gives ClsM the ejer7 step: the layout and image shared with this routine's other steps, the
 * man_m1_4 exercise resources and video id, and the classes it chains to, with info() showing
 * DialogInfoWeider.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity7 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_01, R.id.ejer7, 0);
        exercise(R.string.man_m1_4, R.string.Desc_man_m1_4, "man_m1_4.gif", "LIIHDA4dnPM", R.string.man_m1_4, 35);
        // Pause_7 then Pause_8 keeps the rule seen here that step N passes Pause_N first and
        // Pause_N+1 second, MainActivity15 being the one step with null in the second slot.
        chain(Pause_7.class, Pause_8.class, Clase10ActivityEntreno12.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
