/*
 * Sets up one exercise step of the Entreno_1 routine through the two ClsM hooks. data() passes the
 * base class a layout, an image, the view id ejer4, the barra_m3_15 strings and assets, the linked
 * screens and a close-dialog layout. info() builds DialogInfoClase9Entreno3 with this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity4 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer4, 0);
        exercise(R.string.barra_m3_15, R.string.Desc_barra_m3_15, "barra_m3_15.gif", "2kt9o2PNYZ0", R.string.barra_m3_15, 35);
        // Pause_4 shares this step's number and Pause_5 the next one, the same pattern the other
        // workout screens follow, and the day screen Clase11ActivityEntreno1 comes last.
        chain(Pause_4.class, Pause_5.class, Clase11ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno3(this);
    }
}
