/*
 * Pause step 26 of the fourth giant-set session, between workout steps 25 and 26. It gives ClsP
 * its screen, exercise and neighbours, and builds the help object in info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_26 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_04, R.id.ejer26, 0);
        // Shows man_m7_21 and passes man_m7_16 as the fifth id, in line with the session screen's
        // row order of man_m7_16 followed by man_m7_21.
        exercise(R.string.man_m7_21, R.string.Desc_man_m7_21, "man_m7_21.gif", "M5423gYBkpU", R.string.man_m7_16, 10);
        // The imports resolve these names to the Entreno_4 workout steps, not the same-named
        // classes in Entreno_3.
        chain(MainActivity25.class, MainActivity26.class, Clase13ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
