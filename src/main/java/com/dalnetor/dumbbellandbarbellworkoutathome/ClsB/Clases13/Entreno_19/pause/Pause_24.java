/*
 * Configures the pause between MainActivity23 and MainActivity24 of Entreno_19. data() gives ClsP
 * the layout, image, view id, exercise resources and neighbours, and info() opens
 * DialogInfoClase9Entreno12, as in every Entreno_19 pause shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_24 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer24, 0);
        // Shows man_m6_8, the last of the eight rows on the Entreno_19 screen, and repeats it as
        // the fifth resource. MainActivity24 is named as the next screen.
        exercise(R.string.man_m6_8, R.string.Desc_man_m6_8, "man_m6_8.gif", "YarHC7Evw_U", R.string.man_m6_8, 60);
        chain(MainActivity23.class, MainActivity24.class, Clase13ActivityEntreno19.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno12(this);
    }
}
