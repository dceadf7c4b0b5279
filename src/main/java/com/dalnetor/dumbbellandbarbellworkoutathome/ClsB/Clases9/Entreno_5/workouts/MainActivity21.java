/*
 * Builds Entreno_5 workout screen 21, the last on barra_m8_5, through ClsM setters. info() opens
 * the Entreno_5 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity21 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer21, 0);
        // The fifth argument switches to barra_m8_2, the first string of MainActivity22. Pause_22
        // shows barra_m8_2 first and barra_m8_5 fifth, the same change seen from the pause side.
        exercise(R.string.barra_m8_5, R.string.Desc_barra_m8_5, "barra_m8_5.gif", "1mcKbZd7SlA", R.string.barra_m8_2, 35);
        // Pause_22 takes this class as its first chain argument.
        chain(Pause_21.class, Pause_22.class, Clase9ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno5(this);
    }
}
