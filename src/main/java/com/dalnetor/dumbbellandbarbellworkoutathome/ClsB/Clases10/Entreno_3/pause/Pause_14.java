/*
 * Entreno_3 pause screen for view ejer14. It follows the Entreno_22 pattern but uses image
 * clases_b_16, Clase10ActivityEntreno3 as the third chain entry, and DialogInfoClase16 in info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_14 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer14, 0);
        // man_m3_6 fills both string parameters.
        exercise(R.string.man_m3_6, R.string.Desc_man_m3_6, "man_m3_6.gif", "L47_4VQyXho", R.string.man_m3_6, 60);
        // MainActivity13 and MainActivity14 here come from the Entreno_3 workouts package, not
        // Entreno_22, even though they share class names with it.
        chain(MainActivity13.class, MainActivity14.class, Clase10ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase16(this);
    }
}
