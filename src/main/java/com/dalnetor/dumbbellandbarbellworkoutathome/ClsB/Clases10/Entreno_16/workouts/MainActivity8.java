/*
 * Defines workout screen 8, overriding data() to send the Weider layout, image, ejer8 id, exercise
 * and Pause_8 with Pause_9 through inherited calls, and info() to open DialogInfoWeider.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity8 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_05, R.id.ejer8, 0);
        // The exercise values copy MainActivity6, but the fifth argument moves from the man_m8
        // resources to barra_m8_1. MainActivity15 also uses the barra_m8 prefix for its title.
        exercise(R.string.man_m8_9, R.string.Desc_man_m8_9, "man_m8_9.gif", "UdscXvRghac", R.string.barra_m8_1, 35);
        chain(Pause_8.class, Pause_9.class, Clase10ActivityEntreno16.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
