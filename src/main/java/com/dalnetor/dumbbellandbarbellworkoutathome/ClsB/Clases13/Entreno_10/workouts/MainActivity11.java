/*
 * Gives ClsM the data for one exercise screen: layout, image, view id, exercise resources, two
 * pause classes and Clase13ActivityEntreno10, with DialogInfoClase9Entreno3 opened by info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity11 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer11, 0);
        // Names barra_m3_9 both first and fifth; MainActivity12 shows the same exercise but is
        // where the fifth argument switches to man_m3_21.
        exercise(R.string.barra_m3_9, R.string.Desc_barra_m3_9, "barra_m3_9.gif", "zQdnfZpEVho", R.string.barra_m3_9, 35);
        chain(Pause_11.class, Pause_12.class, Clase13ActivityEntreno10.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno3(this);
    }
}
