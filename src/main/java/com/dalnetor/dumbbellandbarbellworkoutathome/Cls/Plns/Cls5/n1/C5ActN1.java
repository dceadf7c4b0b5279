/*
 * Gives the CActN base the data for plan 5, level 1. This is a detail layout, plan 5 artwork, two
 * string resources and a text prefix, set with screen(). It is followed by the training overview
 * classes in order, through trainings().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.CActN;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.C5N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.C5N1E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.C5N1E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.C5N1E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.C5N1E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.C5N1E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.C5N1E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.C5N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.C5N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.C5N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent7.C5N1E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent8.C5N1E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent9.C5N1E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Level 1 of plan 5: its 15 trainings and rest days, each with a done tick. Generated.
 */
public class C5ActN1 extends CActN {

    @Override
    protected void data() {
        // The layout name ends in 15, the same as the number of classes passed to trainings(). The
        // text "Clase5nivel1_" carries the plan and level numbers, 5 and 1, and is passed exactly
        // as written.
        screen(R.layout.activity_clase_no_eq_detalle_15, R.drawable.clases_05, R.string.planes_05, R.string.levelFacil, "Clase5nivel1_");
        // Classes are listed by training number, 1 to 15, though the imports sort E10 to E15
        // before E2. Only the argument order reaches trainings(), so keep it numeric when adding
        // or moving a training.
        trainings(C5N1E1.class,
                C5N1E2.class,
                C5N1E3.class,
                C5N1E4.class,
                C5N1E5.class,
                C5N1E6.class,
                C5N1E7.class,
                C5N1E8.class,
                C5N1E9.class,
                C5N1E10.class,
                C5N1E11.class,
                C5N1E12.class,
                C5N1E13.class,
                C5N1E14.class,
                C5N1E15.class);
    }
}
