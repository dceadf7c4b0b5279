/*
 * Sets up pause screen 2 of Entreno_3. data() passes the weider layout, banner, view id, exercise
 * and surrounding workout classes to ClsP, and info() constructs DialogInfoWeider with this
 * activity as context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_2 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_03, R.id.ejer2, 0);
        // man_m3_1 fills both name slots, as in MainActivity2, but the last value is 60 rather
        // than 35.
        exercise(R.string.man_m3_1, R.string.Desc_man_m3_1, "man_m3_1.gif", "HApp2x3oACg", R.string.man_m3_1, 60);
        // MainActivity1 comes before this pause and MainActivity2 matches its number, followed by
        // Clase12ActivityEntreno3.
        chain(MainActivity1.class, MainActivity2.class, Clase12ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
