/*
 * Sets up an exercise screen of the Clases11 Entreno_4 routine by overriding ClsM's data() and
 * info() hooks. data() passes the man_m3_6 resources, the ejer8 view id and the Pause_8/Pause_9
 * neighbours, then sets closeLayout. info() shows DialogInfoWeider.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity8 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_03, R.id.ejer8, 0);
        // The fifth argument is barra_m3_1, the same exercise Pause_9 passes as its first
        // argument, while the other exercise arguments here belong to man_m3_6.
        exercise(R.string.man_m3_6, R.string.Desc_man_m3_6, "man_m3_6.gif", "L47_4VQyXho", R.string.barra_m3_1, 35);
        chain(Pause_8.class, Pause_9.class, Clase11ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
