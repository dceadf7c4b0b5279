/*
 * Defines the rutina6 menu entirely through its constructor. It hands RutinaMenuActivity a title
 * string, two drawables, the string "Rutina6R", the ten routine screen classes and a flag, and the
 * base class does all the work.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R6;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.RutinaMenuActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R6.Rutinas.Rutina6R10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R6.Rutinas.Rutina6R1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R6.Rutinas.Rutina6R2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R6.Rutinas.Rutina6R3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R6.Rutinas.Rutina6R4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R6.Rutinas.Rutina6R5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R6.Rutinas.Rutina6R6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R6.Rutinas.Rutina6R7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R6.Rutinas.Rutina6R8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R6.Rutinas.Rutina6R9Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 6: ten rows, each opening its list screen, with a done tick kept under "Rutina6RN".
 */
public class Rutina6Activity extends RutinaMenuActivity {

    /**
     * Must stay public and argument-free, since Android creates Activity instances through that
     * constructor.
     */
    public Rutina6Activity() {
        // The Class array lists Rutina6R1Activity through Rutina6R10Activity in numeric order,
        // even though the imports sort R10 first. Adding or removing a screen means changing both
        // the import list and this array. The literal 0 and the final true go straight to the base
        // constructor, and nothing else in this class reads them.
        super(R.string.rutina6, 0, R.drawable.rutina_6, R.drawable.espacio, "Rutina6R",
                new Class<?>[]{Rutina6R1Activity.class,
                Rutina6R2Activity.class,
                Rutina6R3Activity.class,
                Rutina6R4Activity.class,
                Rutina6R5Activity.class,
                Rutina6R6Activity.class,
                Rutina6R7Activity.class,
                Rutina6R8Activity.class,
                Rutina6R9Activity.class,
                Rutina6R10Activity.class},
                true);
    }
}
