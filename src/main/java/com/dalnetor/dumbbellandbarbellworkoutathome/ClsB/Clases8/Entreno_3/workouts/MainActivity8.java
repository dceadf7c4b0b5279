/*
 * Configures the Entreno_3 giant-set screen for R.id.ejer8 on ClsM. data() supplies the layout,
 * artwork, exercise data and the Pause_8 and Pause_9 neighbours, and info() builds
 * DialogInfoGiantSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity8 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_08, R.id.ejer8, 0);
        // Identical to MainActivity2's exercise call, with man_m3_22 in the fifth slot; view id
        // ejer8 and the Pause_8/Pause_9 pair set this screen apart.
        exercise(R.string.man_m3_7, R.string.Desc_man_m3_7, "man_m3_7.gif", "W3dWc1p_JFs", R.string.man_m3_22, 35);
        chain(Pause_8.class, Pause_9.class, Clase8ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
