/*
 * Sets up the pause between MainActivity2 and MainActivity3 of Entreno_9. data() passes its values
 * to inherited ClsP calls, and info() opens the routine's dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_3 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer3, 0);
        // Home row 1's man_m2_1 is repeated as both the title and the fifth argument, with its gif
        // and key; 60 again replaces the workout steps' 35.
        exercise(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", R.string.man_m2_1, 60);
        // MainActivity2 comes first, MainActivity3 second and the routine home third, following
        // the pause numbering N-1, N.
        chain(MainActivity2.class, MainActivity3.class, Clase13ActivityEntreno9.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The reference is discarded, so any display has to be triggered inside the constructor.
        new DialogInfoClase9Entreno2(this);
    }
}
