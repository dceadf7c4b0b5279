/*
 * Exercise screen of the Entreno_15 superset run, configured through the ClsM hooks data() and
 * info(); info() builds the same DialogInfoSuperSet the pauses use.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity14 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_04, R.id.ejer14, 0);
        // barra_m7_21 alternates with barra_m7_18: MainActivity15 passes the two in swapped order,
        // and MainActivity16 repeats these arguments exactly.
        exercise(R.string.barra_m7_21, R.string.Desc_barra_m7_21, "barra_m7_21.gif", "-0gfNtSHQhA", R.string.barra_m7_18, 35);
        // Pause_14 and Pause_15 bracket this screen, matching the pause-then-exercise alternation
        // of the run.
        chain(Pause_14.class, Pause_15.class, Clase10ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
