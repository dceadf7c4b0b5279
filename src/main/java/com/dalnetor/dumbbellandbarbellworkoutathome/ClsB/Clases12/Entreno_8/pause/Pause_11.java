/*
 * Configures one Clase12ActivityEntreno8 step as a ClsP subclass: data() passes this step's
 * layout, image, view id, exercise resources and two neighbouring step classes to the inherited
 * screen, exercise and chain calls, and info() opens DialogInfoClase15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer11, 0);
        // man_m3_5 is passed both first and fifth. The trailing 60 is the value each ClsP subclass
        // in these packages passes, where each ClsM subclass passes 35.
        exercise(R.string.man_m3_5, R.string.Desc_man_m3_5, "man_m3_5.gif", "i4hJLPsjNgU", R.string.man_m3_5, 60);
        chain(MainActivity10.class, MainActivity11.class, Clase12ActivityEntreno8.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The new dialog is not kept in a field, so all of its work happens in its constructor,
        // with this activity as the context.
        new DialogInfoClase15(this);
    }
}
