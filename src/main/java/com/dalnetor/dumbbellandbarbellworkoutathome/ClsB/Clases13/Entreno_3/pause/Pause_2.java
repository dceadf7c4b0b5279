/*
 * Configures pause 2 of Entreno_3 on ClsP. data() passes screen resources, exercise data and
 * neighbour classes to inherited calls, and info() creates DialogInfoGiantSet with this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_2 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer2, 0);
        // The title man_m3_7 is the same one that Entreno_3's MainActivity2 uses, so this pause
        // shows the exercise of the step it leads to.
        exercise(R.string.man_m3_7, R.string.Desc_man_m3_7, "man_m3_7.gif", "W3dWc1p_JFs", R.string.man_m3_1, 10);
        // These imports resolve MainActivity1 and MainActivity2 to the Entreno_3 workouts package,
        // not to Entreno_22.
        chain(MainActivity1.class, MainActivity2.class, Clase13ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
