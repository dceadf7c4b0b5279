/*
 * Fills in the first rest screen of this routine, after MainActivity1 and before MainActivity2,
 * for the inherited ClsP code.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_2 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_01, R.id.ejer2, 0);
        // Shows man_m1_1, the first row on the home screen, whose chain also starts at
        // MainActivity1. The last value is 60.
        exercise(R.string.man_m1_1, R.string.Desc_man_m1_1, "man_m1_1.gif", "aVGlkS5OG_o", R.string.man_m1_1, 60);
        // MainActivity1 comes before this screen, and the home screen names it as its own first
        // link too.
        chain(MainActivity1.class, MainActivity2.class, Clase10ActivityEntreno12.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
