/*
 * Defines workout screen 4. data() sends the Weider layout, image, ejer4 id, exercise, and Pause_4
 * with Pause_5 through inherited calls, then sets closeLayout, and info() opens DialogInfoWeider.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity4 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_05, R.id.ejer4, 0);
        // The title, description, GIF and text key are the same as in MainActivity2. Only the
        // fifth argument changes, to man_m8_9, which is the title MainActivity6 uses.
        exercise(R.string.man_m8_1, R.string.Desc_man_m8_1, "man_m8_1.gif", "pepNEunDZx4", R.string.man_m8_9, 35);
        chain(Pause_4.class, Pause_5.class, Clase10ActivityEntreno16.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
