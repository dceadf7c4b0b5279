/*
 * Rest screen of Entreno_7 between MainActivity23 and MainActivity24, configured like the barra
 * pauses but with man_m6 exercise ids.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_24 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_07, R.id.ejer24, 0);
        // man_m6_5 is MainActivity24's first id and man_m6_9 is MainActivity23's, matching the
        // last two rows of Clase13ActivityEntreno7's list. The value 10 replaces the steps' 35.
        exercise(R.string.man_m6_5, R.string.Desc_man_m6_5, "man_m6_5.gif", "oDUJ_NeYJXw", R.string.man_m6_9, 10);
        chain(MainActivity23.class, MainActivity24.class, Clase13ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
