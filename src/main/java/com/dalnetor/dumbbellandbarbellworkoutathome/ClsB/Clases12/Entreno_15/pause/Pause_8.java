/*
 * Configures the rest screen that leads into MainActivity8 of Entreno_15, feeding ClsP its layout,
 * exercise data, neighbouring screens and close dialog layout, and showing the routine's info
 * dialog on request.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_8 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer8, 0);
        // Uses the same ejer8 id and man_m3_5 resources as MainActivity8, which lists this pause
        // first in its chain; only the last number differs, 60 here against 35 there.
        exercise(R.string.man_m3_5, R.string.Desc_man_m3_5, "man_m3_5.gif", "i4hJLPsjNgU", R.string.man_m3_5, 60);
        chain(MainActivity7.class, MainActivity8.class, Clase12ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    /**
     * The dialog object is built and not kept, so any effect comes from its constructor.
     */
    @Override
    protected void info() {
        new DialogInfoClase9Entreno7(this);
    }
}
