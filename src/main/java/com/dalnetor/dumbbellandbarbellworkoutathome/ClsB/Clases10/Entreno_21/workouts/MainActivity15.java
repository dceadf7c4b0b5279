/*
 * Describes the Entreno_21 workout step for R.id.ejer15 to ClsM through data() and info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity15 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer15, 0);
        // The fifth argument, man_m3_7, is not this step's exercise but the one MainActivity16
        // shows. MainActivity18 and MainActivity21 follow the same pattern.
        exercise(R.string.man_m3_4, R.string.Desc_man_m3_4, "man_m3_4.gif", "hsMqF-tBVyM", R.string.man_m3_7, 35);
        // Pause_15 appears second in MainActivity14's chain and first here, so both workouts share
        // it.
        chain(Pause_15.class, Pause_16.class, Clase10ActivityEntreno21.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno10(this);
    }
}
