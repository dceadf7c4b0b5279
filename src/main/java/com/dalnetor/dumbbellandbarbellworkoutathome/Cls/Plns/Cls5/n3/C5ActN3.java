/*
 * Describes level 3 of plan 5 for CActN. data() first passes screen settings, then the fifteen
 * training overview classes, in numeric order E1 to E15. Drawing and any stored state come from
 * CActN; this class only supplies values.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.CActN;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.C5N3E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.C5N3E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.C5N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.C5N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.C5N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.C5N3E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Level 3 of plan 5: its 15 trainings and rest days, each with a done tick. Generated.
 */
public class C5ActN3 extends CActN {

    @Override
    protected void data() {
        // The layout passed here ends in _15, and fifteen classes are handed to trainings() below.
        // The trailing argument is the literal "Clase5nivel3_", passed as it stands.
        screen(R.layout.activity_clase_no_eq_detalle_15, R.drawable.clases_05, R.string.planes_05, R.string.levelDificil, "Clase5nivel3_");
        // The classes are listed E1 through E15 in numeric order, unlike the imports, where Ent10
        // to Ent15 sort before Ent2. trainings() receives the order of this call, not the order of
        // the imports.
        trainings(C5N3E1.class,
                C5N3E2.class,
                C5N3E3.class,
                C5N3E4.class,
                C5N3E5.class,
                C5N3E6.class,
                C5N3E7.class,
                C5N3E8.class,
                C5N3E9.class,
                C5N3E10.class,
                C5N3E11.class,
                C5N3E12.class,
                C5N3E13.class,
                C5N3E14.class,
                C5N3E15.class);
    }
}
