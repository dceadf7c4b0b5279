/*
 * Configures the rutina2 menu entirely through its constructor. The constructor hands the base
 * menu activity a title, two drawables, a key prefix, the ten routine screen classes and a boolean
 * flag. The class has no methods of its own, so every behaviour of the menu comes from the base
 * class acting on these arguments.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.RutinaMenuActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas.Rutina2R10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas.Rutina2R1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas.Rutina2R2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas.Rutina2R3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas.Rutina2R4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas.Rutina2R5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas.Rutina2R6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas.Rutina2R7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas.Rutina2R8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas.Rutina2R9Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 2: ten rows, each opening its list screen, with a done tick kept under "Rutina2RN".
 */
public class Rutina2Activity extends RutinaMenuActivity {

    public Rutina2Activity() {
        // The array names Rutina2R1Activity first and Rutina2R10Activity last, in numeric order.
        // Each entry is a class literal, so every listed screen must exist for the code to
        // compile. Adding or removing a screen changes the array from ten entries, and the
        // "Rutina2R" prefix passed alongside stays the same.
        super(R.string.rutina2, 0, R.drawable.rutina_2, R.drawable.espacio, "Rutina2R",
                new Class<?>[]{Rutina2R1Activity.class,
                Rutina2R2Activity.class,
                Rutina2R3Activity.class,
                Rutina2R4Activity.class,
                Rutina2R5Activity.class,
                Rutina2R6Activity.class,
                Rutina2R7Activity.class,
                Rutina2R8Activity.class,
                Rutina2R9Activity.class,
                Rutina2R10Activity.class},
                true);
    }
}
