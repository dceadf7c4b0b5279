/*
 * Configures the Entreno_19 exercise screen for man_m7_34, between Pause_4 and Pause_5. data()
 * feeds inherited ClsM methods, and info() builds the dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity4 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer4, 0);
        // Pause_6 repeats these first five values and changes only the last to 60.
        exercise(R.string.man_m7_34, R.string.Desc_man_m7_34, "man_m7_34.gif", "LyRT_si_a7k", R.string.man_m7_34, 35);
        // Pause_4 and Pause_5 are the neighbouring rest screens, with the routine's home class
        // third.
        chain(Pause_4.class, Pause_5.class, Clase10ActivityEntreno19.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno8(this);
    }
}
