/*
 * Sets up one step of the Entreno_3 sequence that sits between MainActivity21 and MainActivity22.
 * It fills the inherited screen, exercise and chain settings from resource ids and passes 60 where
 * the workout screens pass 35. Its info action opens DialogInfoClase16.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_22 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer22, 0);
        exercise(R.string.man_m8_1, R.string.Desc_man_m8_1, "man_m8_1.gif", "pepNEunDZx4", R.string.man_m2_1, 60);
        // MainActivity21 comes before this step and MainActivity22 after it. MainActivity22 passes
        // this class as its own first argument, so the two link to each other in both directions.
        chain(MainActivity21.class, MainActivity22.class, Clase10ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The new dialog is not stored, so any effect must come from its constructor, which gets
        // this activity.
        new DialogInfoClase16(this);
    }
}
