/*
 * Sets up the ejer7 screen of Entreno_5 with the man_m6_3 exercise and chains it to Pause_7,
 * Pause_8 and Clase11ActivityEntreno5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity7 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer7, 0);
        // These arguments match MainActivity8 exactly, so only the view id and the chained pause
        // classes tell the two screens apart.
        exercise(R.string.man_m6_3, R.string.Desc_man_m6_3, "man_m6_3.gif", "OARzmxR_B08", R.string.man_m6_3, 35);
        chain(Pause_7.class, Pause_8.class, Clase11ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // Each Entreno_5 screen opens DialogInfoClase16, while the Entreno_6 screens open
        // DialogInfoClase14.
        new DialogInfoClase16(this);
    }
}
