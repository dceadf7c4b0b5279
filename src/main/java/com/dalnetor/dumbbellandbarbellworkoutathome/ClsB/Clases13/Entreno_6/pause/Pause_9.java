/*
 * Configures a pause screen of the sixth routine on ClsP, naming MainActivity8 and MainActivity9
 * in chain and showing the routine's giant-set dialog from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_9 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_06, R.id.ejer9, 0);
        exercise(R.string.man_m9_12, R.string.Desc_man_m9_12, "man_m9_12.gif", "Vu5Zn145tYw", R.string.man_m9_7, 10);
        // Apart from R.id.ejer9 and these chain classes, this setup is the same as Pause_3's,
        // including every exercise argument.
        chain(MainActivity8.class, MainActivity9.class, Clase13ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
