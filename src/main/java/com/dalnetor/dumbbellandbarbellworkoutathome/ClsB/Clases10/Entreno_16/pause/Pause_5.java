/*
 * Pause screen of the Entreno_16 weider run, configured through the ClsP hooks data() and info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_5 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_05, R.id.ejer5, 0);
        // Unlike Pause_11, 14 and 15, the fifth argument here, man_m8_1, differs from the title,
        // and the final number is 90 rather than 60.
        exercise(R.string.man_m8_9, R.string.Desc_man_m8_9, "man_m8_9.gif", "UdscXvRghac", R.string.man_m8_1, 90);
        // Sits between MainActivity4 and MainActivity5 of Entreno_16, with
        // Clase10ActivityEntreno16 as the third class.
        chain(MainActivity4.class, MainActivity5.class, Clase10ActivityEntreno16.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
