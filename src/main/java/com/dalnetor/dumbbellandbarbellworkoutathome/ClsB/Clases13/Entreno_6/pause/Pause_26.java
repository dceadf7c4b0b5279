/*
 * Configures a pause screen of the sixth routine on ClsP with the man_m9_9 exercise data, chained
 * to MainActivity25 and MainActivity26, plus the routine's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_26 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_06, R.id.ejer26, 0);
        // R.string.man_m9_9 and the strings after it match the start of MainActivity26's exercise
        // call. The 10 here stands where the workout screens pass 35.
        exercise(R.string.man_m9_9, R.string.Desc_man_m9_9, "man_m9_9.gif", "aS9nScsjqZk", R.string.man_m9_6, 10);
        chain(MainActivity25.class, MainActivity26.class, Clase13ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
