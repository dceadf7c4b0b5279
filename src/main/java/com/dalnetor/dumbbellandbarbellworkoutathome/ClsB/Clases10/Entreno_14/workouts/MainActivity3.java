/*
 * Describes step 3, the last exercise of the first round over rows 1–3, linked to Pause_3 and
 * Pause_4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity3 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer3, 0);
        // The fifth argument wraps back to row 1 (man_m3_1) because step 4 begins the second round
        // of the first group.
        exercise(R.string.man_m3_22, R.string.Desc_man_m3_22, "man_m3_22.gif", "N2RsY3175lM", R.string.man_m3_1, 35);
        chain(Pause_3.class, Pause_4.class, Clase10ActivityEntreno14.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
