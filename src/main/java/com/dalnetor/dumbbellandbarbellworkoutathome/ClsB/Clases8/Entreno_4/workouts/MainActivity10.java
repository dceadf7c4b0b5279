/*
 * Configures the Entreno_4 weider screen for R.id.ejer10 as a ClsM subclass. data() passes the
 * layout, drawable, barra_m7_9 exercise and the Pause_10 and Pause_11 classes to inherited
 * helpers, and info() builds DialogInfoWeider.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity10 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_08, R.id.ejer10, 0);
        // Same exercise call as MainActivity9, and Pause_11 repeats it with 60. Pause_10 sits in
        // the first chain slot here and in the second slot in MainActivity9.
        exercise(R.string.barra_m7_9, R.string.Desc_barra_m7_9, "barra_m7_9.gif", "CpQdOYwppbw", R.string.barra_m7_9, 35);
        chain(Pause_10.class, Pause_11.class, Clase8ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
