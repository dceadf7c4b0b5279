/*
 * Supplies the pause screen between MainActivity18 and MainActivity19 of Entreno_20, giving ClsP
 * its layout, exercise and neighbours.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_19 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer19, 0);
        // Shows man_m2_10, the exercise MainActivity19 runs next. The fifth argument, barra_m2_10,
        // is MainActivity18's title, and 60 is the value every pause shown here passes.
        exercise(R.string.man_m2_10, R.string.Desc_man_m2_10, "man_m2_10.gif", "2hZ3oA7mlIQ", R.string.barra_m2_10, 60);
        // MainActivity18 lists this class as its next screen, and MainActivity19 lists it as its
        // previous one.
        chain(MainActivity18.class, MainActivity19.class, Clase10ActivityEntreno20.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno9(this);
    }
}
