/*
 * Configures one class-8 day-one superset workout screen through ClsM's data() and info() hooks.
 * The layout, image, view id, exercise and neighbouring pauses are forwarded as constants.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity2 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_08, R.id.ejer2, 0);
        // barra_m1_6 is shown with barra_m1_1 in the fifth slot, the first row pair in
        // Clase8ActivityEntreno1's list.
        exercise(R.string.barra_m1_6, R.string.Desc_barra_m1_6, "barra_m1_6.gif", "0TdbrRvlJA8", R.string.barra_m1_1, 35);
        // Pause_2 and Pause_3 carry this screen's number and the next, followed by the day's list
        // activity.
        chain(Pause_2.class, Pause_3.class, Clase8ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
