/*
 * Sets up step 27, the last step, which shows row 9's exercise and imports only one pause class
 * because no pause follows it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity27 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer27, 0);
        // Passes 0 where the other steps pass the next exercise's string resource, since no step
        // comes after this one.
        exercise(R.string.man_m3_5, R.string.Desc_man_m3_5, "man_m3_5.gif", "i4hJLPsjNgU", 0, 35);
        // A null second class stands where the following pause would be, and the entry screen
        // class is still passed third.
        chain(Pause_27.class, null, Clase10ActivityEntreno14.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
