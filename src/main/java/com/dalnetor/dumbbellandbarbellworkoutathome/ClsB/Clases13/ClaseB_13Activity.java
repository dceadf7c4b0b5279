/*
 * Builds the overview of program 13 by giving ClaseBOverview a 30-day layout, the clases_b_13 and
 * Desc_clases_b_13 strings, the clases_b_13 picture and a day-by-day table of training activities.
 * Each table entry is either the activity class for that day's training or null. The trainings run
 * in ascending order, from Clase13ActivityEntreno1 to Clase13ActivityEntreno22.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13;

import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.ClaseBOverview;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Program 13: 22 trainings over 30 days, rest days as in ClaseB_10Activity.
 */
public class ClaseB_13Activity extends ClaseBOverview {
    @Override
    protected void data() {
        // The layout activity_clase_detalle_30 pairs with the 30 entries given to days below. The
        // literal ClaseB_13_ is passed alongside the resource ids and is the only plain string in
        // the call.
        screen(R.layout.activity_clase_detalle_30, R.string.clases_b_13, R.string.Desc_clases_b_13, R.drawable.clases_b_13, "ClaseB_13_");
        // The position in this list gives the day, four entries to each source line, with 30
        // entries in total: 22 trainings and 8 nulls. Counting from day 1, the nulls fall on days
        // 5, 6, 11, 12, 16, 21, 22 and 26. For example, Entreno4 falls on day 4, and the two nulls
        // that follow push Clase13ActivityEntreno5 to day 7. Inserting or removing one entry moves
        // every later training to another day.
        days(Clase13ActivityEntreno1.class, Clase13ActivityEntreno2.class, Clase13ActivityEntreno3.class, Clase13ActivityEntreno4.class,
                null, null, Clase13ActivityEntreno5.class, Clase13ActivityEntreno6.class,
                Clase13ActivityEntreno7.class, Clase13ActivityEntreno8.class, null, null,
                Clase13ActivityEntreno9.class, Clase13ActivityEntreno10.class, Clase13ActivityEntreno11.class, null,
                Clase13ActivityEntreno12.class, Clase13ActivityEntreno13.class, Clase13ActivityEntreno14.class, Clase13ActivityEntreno15.class,
                null, null, Clase13ActivityEntreno16.class, Clase13ActivityEntreno17.class,
                Clase13ActivityEntreno18.class, null, Clase13ActivityEntreno19.class, Clase13ActivityEntreno20.class,
                Clase13ActivityEntreno21.class, Clase13ActivityEntreno22.class);
    }
}
