/*
 * Describes the highest-numbered Entreno_21 workout step, R.id.ejer24, to ClsM. Unlike the other
 * workouts, it names no following step.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity24 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer24, 0);
        // 0 takes the place where the other workouts pass a string id as the fifth argument.
        exercise(R.string.man_m3_25, R.string.Desc_man_m3_25, "man_m3_25.gif", "J9K7aiY9dY0", 0, 35);
        // null fills the second chain slot that the other workouts fill with pause N+1, and only
        // one pause class is imported.
        chain(Pause_24.class, null, Clase10ActivityEntreno21.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno10(this);
    }
}
