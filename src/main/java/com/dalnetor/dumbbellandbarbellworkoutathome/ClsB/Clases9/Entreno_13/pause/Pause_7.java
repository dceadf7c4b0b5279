/*
 * Sets up Entreno_13 pause screen 7, which shows barra_m3_6 and links workout screens 6 and 7.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.Clase9ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_7 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer7, 0);
        // The first three values name barra_m3_6, the third row of the home screen, while the
        // fifth ID is man_m3_15, its second row.
        exercise(R.string.barra_m3_6, R.string.Desc_barra_m3_6, "barra_m3_6.gif", "NIODZmelDQI", R.string.man_m3_15, 60);
        // Clase9ActivityEntreno13 comes third, as it does in each pause and workout screen of this
        // routine shown here.
        chain(MainActivity6.class, MainActivity7.class, Clase9ActivityEntreno13.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno13(this);
    }
}
