/*
 * Configures the pause screen between workout steps 15 and 16 through ClsP. It follows the same
 * data() pattern as the other pauses: layout and ejer16 id, then the upcoming exercise, then the
 * two neighbouring workout steps. info() shows the routine's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_16 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_01, R.id.ejer16, 0);
        // barra_m1_2 is MainActivity16's exercise, the next one, and barra_m1_7 is
        // MainActivity15's, the one just finished; this pause passes 70 where Pause_15 passes 10.
        exercise(R.string.barra_m1_2, R.string.Desc_barra_m1_2, "barra_m1_2.gif", "Pq9ggVDsro4", R.string.barra_m1_7, 70);
        chain(MainActivity15.class, MainActivity16.class, Clase12ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
