/*
 * Supplies the data for one ClsM screen of Entreno_21. data() hands the layout, image, view id,
 * exercise resources and linked classes to inherited calls and sets closeLayout. info() builds a
 * DialogInfoClase9Entreno14 for this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity17 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer17, 0);
        // The fifth argument repeats man_m9_7, which is also the name resource MainActivity18
        // passes first. Every ClsM screen here passes 35 last, where the ClsP screens pass 60.
        exercise(R.string.man_m9_7, R.string.Desc_man_m9_7, "man_m9_7.gif", "P0K-WxUm-OA", R.string.man_m9_7, 35);
        chain(Pause_17.class, Pause_18.class, Clase13ActivityEntreno21.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno14(this);
    }
}
