/*
 * Entreno_5 pause 5 gets its ClsP settings here. screen(), exercise() and chain() take fixed
 * arguments, and closeLayout gets the same resource as every other screen shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_5 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_05, R.id.ejer5, 0);
        // man_m8_7 is what MainActivity2 passes first, and the trailing man_m8_1 is what Pause_4
        // passes first.
        exercise(R.string.man_m8_7, R.string.Desc_man_m8_7, "man_m8_7.gif", "3zouEtlijSo", R.string.man_m8_1, 10);
        chain(MainActivity4.class, MainActivity5.class, Clase13ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // Nothing is kept from the dialog, so its constructor alone decides what appears.
        new DialogInfoGiantSet(this);
    }
}
