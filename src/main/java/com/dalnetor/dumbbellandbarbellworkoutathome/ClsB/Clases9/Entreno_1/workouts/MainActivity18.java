/*
 * Configures ClsM for the Entreno_1 step with view id ejer18, showing barra_m8_3 between Pause_18
 * and Pause_19. info() builds the routine's info dialog with this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity18 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer18, 0);
        // The fifth string, man_m8_10, differs from this screen's barra_m8_3 and matches
        // MainActivity19's exercise. Pause_19 carries the same pair in reverse, with man_m8_10 as
        // its first string and barra_m8_3 as its fifth.
        exercise(R.string.barra_m8_3, R.string.Desc_barra_m8_3, "barra_m8_3.gif", "TuJr1qIi23A", R.string.man_m8_10, 35);
        chain(Pause_18.class, Pause_19.class, Clase9ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno1(this);
    }
}
