/*
 * Configures a ClsP screen on the giantset layout for view id ejer11, passing its resources and
 * linked MainActivity classes in data() and opening DialogInfoGiantSet from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_08, R.id.ejer11, 0);
        // The first resource, barra_m3_6, is what MainActivity11, the second class chained, leads
        // with. The fifth, barra_m3_1, is what MainActivity10, the first class chained, leads
        // with.
        exercise(R.string.barra_m3_6, R.string.Desc_barra_m3_6, "barra_m3_6.gif", "NIODZmelDQI", R.string.barra_m3_1, 10);
        chain(MainActivity10.class, MainActivity11.class, Clase8ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
