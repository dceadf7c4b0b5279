/*
 * Sets up pause screen 19 of Entreno_10 through the ClsP hooks. data() passes the weider layout,
 * view id ejer19 and exercise man_m9_10, and links MainActivity18 and MainActivity19. info()
 * builds DialogInfoClase9Entreno2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_19 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer19, 0);
        // The fifth argument, barra_m9_8, differs from the first, man_m9_10. It matches the
        // exercise of MainActivity18, the first class in this pause's chain, while the first two
        // arguments match MainActivity19.
        exercise(R.string.man_m9_10, R.string.Desc_man_m9_10, "man_m9_10.gif", "8xUcnn-GH7U", R.string.barra_m9_8, 60);
        chain(MainActivity18.class, MainActivity19.class, Clase12ActivityEntreno10.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno2(this);
    }
}
