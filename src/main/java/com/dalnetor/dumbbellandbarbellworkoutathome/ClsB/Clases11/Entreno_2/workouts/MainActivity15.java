/*
 * Sets up the man_m9_3 workout step that chain() places between Pause_15 and Pause_16 in
 * Entreno_2. Through ClsM it supplies the layout, the image, the view id ejer15, the exercise
 * strings and assets and the close layout. info() builds DialogInfoClase9Entreno2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity15 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer15, 0);
        // The fifth argument is barra_m9_8, not the man_m9_3 title. MainActivity16 then shows
        // barra_m9_8 as its exercise.
        exercise(R.string.man_m9_3, R.string.Desc_man_m9_3, "man_m9_3.gif", "zvabFPcYVcs", R.string.barra_m9_8, 35);
        chain(Pause_15.class, Pause_16.class, Clase11ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno2(this);
    }
}
