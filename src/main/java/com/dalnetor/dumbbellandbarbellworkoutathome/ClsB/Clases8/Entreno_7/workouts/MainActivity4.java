/*
 * Entreno_7 workout screen for barra_m2_1 whose data() and info() give ClsM the layout, the
 * exercise, the linked screens and the dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity4 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_02, R.id.ejer4, 0);
        // Traced: the fifth slot, barra_m2_4, is the title MainActivity5 shows, and Pause_5,
        // numbered between them, shows barra_m2_4 with barra_m2_1 fifth.
        exercise(R.string.barra_m2_1, R.string.Desc_barra_m2_1, "barra_m2_1.gif", "EsdA3JnQwq8", R.string.barra_m2_4, 35);
        chain(Pause_4.class, Pause_5.class, Clase8ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
