/*
 * Rest screen in the Entreno_15 sequence. data() passes the layout, exercise resources and
 * adjoining workouts to ClsP setters, and info() shows the routine's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_15 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer15, 0);
        // This is the same call as in Pause_14, so R.id.ejer15 and the chain classes are all that
        // set the two screens apart.
        exercise(R.string.barra_m3_20, R.string.Desc_barra_m3_20, "barra_m3_20.gif", "1FDYUAsPMV8", R.string.barra_m3_20, 60);
        // MainActivity14 and MainActivity15 follow the rule of one workout one below this pause's
        // number and one equal to it.
        chain(MainActivity14.class, MainActivity15.class, Clase12ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno7(this);
    }
}
