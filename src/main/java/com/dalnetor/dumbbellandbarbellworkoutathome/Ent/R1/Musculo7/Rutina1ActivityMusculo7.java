/*
 * Sets up another routine menu screen through its constructor alone. It passes RutinaMenuActivity
 * the musculo_8 title resources, the rutina_2 and musculo8 drawables, the key prefix "R1M7Rutina"
 * and ten routine classes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.RutinaMenuActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas.R10M7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas.R1M7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas.R2M7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas.R3M7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas.R4M7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas.R5M7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas.R6M7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas.R7M7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas.R8M7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutinas.R9M7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * The routines of muscle menu 7: ten rows, each opening its list screen, with a done tick kept under "R1M7RutinaN".
 */
public class Rutina1ActivityMusculo7 extends RutinaMenuActivity {

    /**
     * The package is Musculo7, yet the resources are musculo_8 / musculo8, so names and resource
     * numbers are one apart. The screens shown in Rutinas pass the same musculo_8 label and
     * rutina_2 image, which keeps the menu and its screens matched. The classes go from
     * R1M7Activity to R10M7Activity, and the final false is forwarded as is.
     */
    public Rutina1ActivityMusculo7() {
        super(R.string.musculo_8, R.string.musculo_8, R.drawable.rutina_2, R.drawable.musculo8, "R1M7Rutina",
                new Class<?>[]{R1M7Activity.class,
                R2M7Activity.class,
                R3M7Activity.class,
                R4M7Activity.class,
                R5M7Activity.class,
                R6M7Activity.class,
                R7M7Activity.class,
                R8M7Activity.class,
                R9M7Activity.class,
                R10M7Activity.class},
                false);
    }
}
