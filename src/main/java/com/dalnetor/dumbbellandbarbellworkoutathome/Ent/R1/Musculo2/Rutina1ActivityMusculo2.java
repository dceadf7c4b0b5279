/*
 * Configures the muscle-2 routine menu entirely through the RutinaMenuActivity constructor. It
 * passes two string ids, two drawables, a key prefix, the activity each row opens and a flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.RutinaMenuActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutinas.R10M2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutinas.R1M2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutinas.R2M2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutinas.R3M2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutinas.R4M2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutinas.R5M2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutinas.R6M2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutinas.R7M2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutinas.R8M2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutinas.R9M2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * The routines of muscle menu 2: ten rows, each opening its list screen, with a done tick kept under "R1M2RutinaN".
 */
public class Rutina1ActivityMusculo2 extends RutinaMenuActivity {

    public Rutina1ActivityMusculo2() {
        // The menu name fills both string slots, and rutina_2 is the image that row 2 of
        // DatosRutinas.EJER also uses. The array is in row order, so position 0 opens R1M2Activity
        // and position 9 opens R10M2Activity. The imports list R10 first, but only this array
        // decides the order. Adding a routine means a new class and a matching entry in this
        // array.
        super(R.string.musculo_2, R.string.musculo_2, R.drawable.rutina_2, R.drawable.musculo2, "R1M2Rutina",
                new Class<?>[]{R1M2Activity.class,
                R2M2Activity.class,
                R3M2Activity.class,
                R4M2Activity.class,
                R5M2Activity.class,
                R6M2Activity.class,
                R7M2Activity.class,
                R8M2Activity.class,
                R9M2Activity.class,
                R10M2Activity.class},
                false);
    }
}
