/*
 * Configures via ClsP the pause after MainActivity22 and before MainActivity23 in level 3 of class
 * six, with the giant-set info dialog behind info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_23 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_06, R.id.ejer23, 0);
        // Shows man_m9_9, the exercise MainActivity23 runs, and passes man_m9_6 as its fifth
        // argument.
        exercise(R.string.man_m9_9, R.string.Desc_man_m9_9, "man_m9_9.gif", "aS9nScsjqZk", R.string.man_m9_6, 10);
        // MainActivity22 points forward to Pause_23 and MainActivity23 points back to it, so a
        // change to this link must be made on both sides together.
        chain(MainActivity22.class, MainActivity23.class, Clase6ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
