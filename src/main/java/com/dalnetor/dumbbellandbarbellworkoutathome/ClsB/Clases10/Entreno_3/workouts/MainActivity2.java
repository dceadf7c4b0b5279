/*
 * Configures the second workout screen of Entreno_3, placed between Pause_2 and Pause_3. It
 * repeats MainActivity1's man_m1_1 exercise with the value 35 and opens DialogInfoClase16 from
 * info.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity2 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer2, 0);
        // This argument list matches MainActivity1 exactly. Only the screen id, ejer2 against
        // ejer1, and the chain tell the two screens apart.
        exercise(R.string.man_m1_1, R.string.Desc_man_m1_1, "man_m1_1.gif", "aVGlkS5OG_o", R.string.man_m1_1, 35);
        // Pause_2 is the step MainActivity1 names as its next class, so this screen comes after it
        // in the sequence.
        chain(Pause_2.class, Pause_3.class, Clase10ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase16(this);
    }
}
