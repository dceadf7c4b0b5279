/*
 * Fills in a workout screen of the sixth routine on ClsM with the man_m9_6 exercise, chaining
 * Pause_22 and Pause_23 and showing the routine's giant-set dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity22 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_06, R.id.ejer22, 0);
        // The fifth argument, R.string.man_m9_9, is MainActivity23's exercise string, and the 35
        // matches the other workout screens, against 10 in the pause screens. MainActivity18 and
        // MainActivity21 pass this screen's man_m9_6 as their fifth argument.
        exercise(R.string.man_m9_6, R.string.Desc_man_m9_6, "man_m9_6.gif", "n9V9yrCnZoc", R.string.man_m9_9, 35);
        chain(Pause_22.class, Pause_23.class, Clase13ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
