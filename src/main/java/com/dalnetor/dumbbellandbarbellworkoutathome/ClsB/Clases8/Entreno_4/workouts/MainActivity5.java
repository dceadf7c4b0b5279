/*
 * Configures the Entreno_4 weider screen for R.id.ejer5 as a ClsM subclass. data() hands the
 * layout, drawable, man_m7_4 exercise and the Pause_5 and Pause_6 classes to inherited helpers,
 * and info() builds DialogInfoWeider.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity5 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_08, R.id.ejer5, 0);
        // Same exercise call as MainActivity6. Pause_5 in the first slot is the class that
        // MainActivity4 lists second.
        exercise(R.string.man_m7_4, R.string.Desc_man_m7_4, "man_m7_4.gif", "X-YRKOOHBUw", R.string.man_m7_4, 35);
        chain(Pause_5.class, Pause_6.class, Clase8ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
