/*
 * Gives ClsM the data of one exercise screen through data(), and through info() opens
 * DialogInfoGiantSet; nothing runs here beyond these inherited calls and one field assignment.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity22 extends ClsM {
    @Override
    protected void data() {
        // The view id ejer22 follows the class number, as in every screen shown.
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_01, R.id.ejer22, 0);
        // Same arguments as MainActivity19; the last resource, man_m1_21, is the first one
        // MainActivity23 passes, linking the two screens by exercise.
        exercise(R.string.man_m1_16, R.string.Desc_man_m1_16, "man_m1_16.gif", "9JRRe3zgWZE", R.string.man_m1_21, 35);
        chain(Pause_22.class, Pause_23.class, Clase13ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
