/*
 * Configures the Entreno_6 step after MainActivity8. It repeats MainActivity6's exercise with the
 * same animation file and clip id, but has a different view id and different onward links.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity9 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_06, R.id.ejer9, 0);
        // Unlike the three earlier steps, the fifth id is a barra_ resource, barra_m9_2, which
        // breaks the run of man_m9 ids.
        exercise(R.string.man_m9_12, R.string.Desc_man_m9_12, "man_m9_12.gif", "Vu5Zn145tYw", R.string.barra_m9_2, 35);
        // Pause_10 completes the run from Pause_6 to Pause_10 that these four steps link to in
        // pairs.
        chain(Pause_9.class, Pause_10.class, Clase13ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
