/*
 * Configures one pause screen of the Entreno_1 sequence: data() hands fixed layout, image, view
 * id, exercise and chain targets to the ClsP helpers, and info() builds DialogInfoClase15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_4 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer4, 0);
        // man_m3_6 is the exercise MainActivity4 shows, and the fifth argument man_m3_1 is
        // MainActivity3's; these are the two classes chained below. 60 stands where the
        // MainActivity screens pass 35.
        exercise(R.string.man_m3_6, R.string.Desc_man_m3_6, "man_m3_6.gif", "L47_4VQyXho", R.string.man_m3_1, 60);
        // MainActivity3 chains Pause_3 then Pause_4, so when screens are renumbered both sides
        // must change together.
        chain(MainActivity3.class, MainActivity4.class, Clase10ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase15(this);
    }
}
