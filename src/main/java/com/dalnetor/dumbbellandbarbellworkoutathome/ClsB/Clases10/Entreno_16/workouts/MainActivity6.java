/*
 * Defines workout screen 6 of this routine, overriding data() to pass the Weider layout, image,
 * exercise and Pause_6 with Pause_7 through inherited calls, and info() to open DialogInfoWeider.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity6 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_05, R.id.ejer6, 0);
        // The exercise changes here to man_m8_9, with its own GIF and text key. The fifth argument
        // repeats that title, which MainActivity8 also passes first.
        exercise(R.string.man_m8_9, R.string.Desc_man_m8_9, "man_m8_9.gif", "UdscXvRghac", R.string.man_m8_9, 35);
        chain(Pause_6.class, Pause_7.class, Clase10ActivityEntreno16.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
