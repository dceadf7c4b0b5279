/*
 * Defines the rutina5 menu entirely through its constructor. It hands RutinaMenuActivity a title
 * string, two drawables, the string "Rutina5R", the ten routine screen classes and a flag, and the
 * base class does all the work.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.RutinaMenuActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas.Rutina5R10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas.Rutina5R1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas.Rutina5R2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas.Rutina5R3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas.Rutina5R4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas.Rutina5R5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas.Rutina5R6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas.Rutina5R7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas.Rutina5R8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas.Rutina5R9Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 5: ten rows, each opening its list screen, with a done tick kept under "Rutina5RN".
 */
public class Rutina5Activity extends RutinaMenuActivity {

    /**
     * Must stay public and argument-free, since Android creates Activity instances through that
     * constructor.
     */
    public Rutina5Activity() {
        // The Class array lists Rutina5R1Activity through Rutina5R10Activity in numeric order,
        // even though the imports sort R10 first. Adding or removing a screen means changing both
        // the import list and this array. The literal 0 and the final true go straight to the base
        // constructor, and nothing else in this class reads them.
        super(R.string.rutina5, 0, R.drawable.rutina_5, R.drawable.espacio, "Rutina5R",
                new Class<?>[]{Rutina5R1Activity.class,
                Rutina5R2Activity.class,
                Rutina5R3Activity.class,
                Rutina5R4Activity.class,
                Rutina5R5Activity.class,
                Rutina5R6Activity.class,
                Rutina5R7Activity.class,
                Rutina5R8Activity.class,
                Rutina5R9Activity.class,
                Rutina5R10Activity.class},
                true);
    }
}
