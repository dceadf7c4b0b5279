/*
 * Entreno_7 pause screen for exercise man_m2_8, which is also the title MainActivity26 shows,
 * configured through ClsP hooks with the giant set layout and dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_26 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_02, R.id.ejer26, 0);
        // man_m2_6 fills the fifth slot; in Pause_5 and Pause_19 this slot matches the title of
        // the workout numbered one below the pause.
        exercise(R.string.man_m2_8, R.string.Desc_man_m2_8, "man_m2_8.gif", "UsZvVJwWlQw", R.string.man_m2_6, 10);
        chain(MainActivity25.class, MainActivity26.class, Clase8ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
