/*
 * Sets up a man_m3_5 step of Entreno_1 through the ClsM data() and info() hooks. It supplies the
 * layout, the image, the view id ejer8, the exercise strings and assets, the linked pauses and the
 * close layout, and it opens DialogInfoClase9Entreno3 for information.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity8 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer8, 0);
        exercise(R.string.man_m3_5, R.string.Desc_man_m3_5, "man_m3_5.gif", "i4hJLPsjNgU", R.string.man_m3_5, 35);
        // Pause_8 and Pause_9 bracket this step in numbering, and Clase11ActivityEntreno1 is
        // handed over as the final argument, as in the other Entreno_1 screens.
        chain(Pause_8.class, Pause_9.class, Clase11ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno3(this);
    }
}
