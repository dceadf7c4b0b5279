/*
 * Describes one exercise screen of the routine, between Pause_5 and Pause_6, for the inherited
 * ClsM code through data and info.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity5 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer5, 0);
        // Identical exercise arguments to MainActivity4, so only the id, ejer5, and the links set
        // this screen apart.
        exercise(R.string.barra_m3_1, R.string.Desc_barra_m3_1, "barra_m3_1.gif", "UXKtMxFOe6M", R.string.barra_m3_1, 35);
        // Pause_5 is the next link of MainActivity4, and Pause_6 is the previous link of
        // MainActivity6.
        chain(Pause_5.class, Pause_6.class, Clase10ActivityEntreno11.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno7(this);
    }
}
