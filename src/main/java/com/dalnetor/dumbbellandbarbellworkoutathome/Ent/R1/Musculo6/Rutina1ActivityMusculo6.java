/*
 * Sets up a routine menu screen entirely through its constructor. It hands RutinaMenuActivity the
 * musculo_7 title resources, two drawables, the key prefix "R1M6Rutina" and the ten routine screen
 * classes, and adds no behaviour of its own.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.RutinaMenuActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6.Rutinas.R10M6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6.Rutinas.R1M6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6.Rutinas.R2M6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6.Rutinas.R3M6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6.Rutinas.R4M6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6.Rutinas.R5M6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6.Rutinas.R6M6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6.Rutinas.R7M6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6.Rutinas.R8M6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6.Rutinas.R9M6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * The routines of muscle menu 6: ten rows, each opening its list screen, with a done tick kept under "R1M6RutinaN".
 */
public class Rutina1ActivityMusculo6 extends RutinaMenuActivity {

    /**
     * The package is named Musculo6, yet every resource passed is the musculo_7 / musculo7 one, so
     * package numbers and resource numbers must not be lined up when editing. The routine screens
     * in Rutinas pass the same musculo_7 label and rutina_5 image, so the menu and its screens
     * match only while both are changed together. The array runs from R1M6Activity to
     * R10M6Activity, and the trailing false is forwarded unchanged.
     */
    public Rutina1ActivityMusculo6() {
        super(R.string.musculo_7, R.string.musculo_7, R.drawable.rutina_5, R.drawable.musculo7, "R1M6Rutina",
                new Class<?>[]{R1M6Activity.class,
                R2M6Activity.class,
                R3M6Activity.class,
                R4M6Activity.class,
                R5M6Activity.class,
                R6M6Activity.class,
                R7M6Activity.class,
                R8M6Activity.class,
                R9M6Activity.class,
                R10M6Activity.class},
                false);
    }
}
