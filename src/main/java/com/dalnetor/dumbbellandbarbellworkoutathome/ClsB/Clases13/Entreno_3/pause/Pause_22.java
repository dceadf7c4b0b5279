/*
 * Sets up pause 22 of Entreno_3 as a ClsP subclass. data() hands over screen, exercise and chain
 * settings, and info() constructs DialogInfoGiantSet for this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_22 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer22, 0);
        // The title man_m3_16 is also MainActivity19's title. The fifth id, man_m3_5, is the title
        // Pause_21 shows. The final 70 matches Pause_13 and Pause_7, not the usual 10.
        exercise(R.string.man_m3_16, R.string.Desc_man_m3_16, "man_m3_16.gif", "Uh-FSTBcqJU", R.string.man_m3_5, 70);
        // MainActivity21 precedes this pause and MainActivity22 follows it.
        chain(MainActivity21.class, MainActivity22.class, Clase13ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
