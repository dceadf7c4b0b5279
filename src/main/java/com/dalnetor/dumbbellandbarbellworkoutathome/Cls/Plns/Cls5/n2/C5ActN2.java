/*
 * Describes level 2 of plan 5 as data for CActN. screen takes a layout, image, plan and level
 * title strings and a text prefix, and trainings takes the fifteen training classes. C5N2E1 names
 * this class as the second argument of its own chain call, so the level and its trainings refer to
 * each other by class literal. The classes are linked only through the arguments of these calls.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.CActN;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.C5N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.C5N2E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.C5N2E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.C5N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.C5N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.C5N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.C5N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.C5N2E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.C5N2E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Level 2 of plan 5: its 15 trainings and rest days, each with a done tick. Generated.
 */
public class C5ActN2 extends CActN {

    @Override
    protected void data() {
        // The layout name ends in _15, the same as the number of classes given to trainings below.
        // The prefix string is passed as it stands.
        screen(R.layout.activity_clase_no_eq_detalle_15, R.drawable.clases_05, R.string.planes_05, R.string.levelMedio, "Clase5nivel2_");
        // Arguments run E1 to E15 by number, while the imports sort Ent10 to Ent15 before Ent2.
        // Keep this list in numeric order when adding or removing a training, and keep its length
        // in step with the layout.
        trainings(C5N2E1.class,
                C5N2E2.class,
                C5N2E3.class,
                C5N2E4.class,
                C5N2E5.class,
                C5N2E6.class,
                C5N2E7.class,
                C5N2E8.class,
                C5N2E9.class,
                C5N2E10.class,
                C5N2E11.class,
                C5N2E12.class,
                C5N2E13.class,
                C5N2E14.class,
                C5N2E15.class);
    }
}
