/*
 * Configures step 4, which opens the second round of the first group with row 1's exercise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity4 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer4, 0);
        // The fifth argument is row 2 (man_m3_7), the exercise of step 5, which follows after
        // Pause_5.
        exercise(R.string.man_m3_1, R.string.Desc_man_m3_1, "man_m3_1.gif", "HApp2x3oACg", R.string.man_m3_7, 35);
        chain(Pause_4.class, Pause_5.class, Clase10ActivityEntreno14.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
