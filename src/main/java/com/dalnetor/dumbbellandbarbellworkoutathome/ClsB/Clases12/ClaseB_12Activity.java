/*
 * Describes training program 12 for the ClaseBOverview base class. data() supplies the detail
 * screen resources, then a day-by-day list of training activities. data() is the only override, so
 * everything about how the list is shown or opened comes from the base class.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12;

import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.ClaseBOverview;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Program 12: 16 trainings over 21 days, rest days as in ClaseB_9Activity.
 */
public class ClaseB_12Activity extends ClaseBOverview {
    @Override
    protected void data() {
        // The layout named for 21 entries has to stay matched with days() below, which passes
        // exactly 21 slots; the final string is passed as-is.
        screen(R.layout.activity_clase_detalle_21, R.string.clases_b_12, R.string.Desc_clases_b_12, R.drawable.clases_b_12, "ClaseB_12_");
        // Slots are positional, one per day in order, and null marks a day with no training class.
        // Traced: days 1 to 4 hold Entreno1 to Entreno4, and days 5 and 6 are null. Day 7 holds
        // Entreno5, and the remaining nulls fall on days 11, 16 and 17, which leaves 16 classes.
        // Inserting or removing one entry shifts every later day onto the wrong training.
        days(Clase12ActivityEntreno1.class, Clase12ActivityEntreno2.class, Clase12ActivityEntreno3.class, Clase12ActivityEntreno4.class,
                null, null, Clase12ActivityEntreno5.class, Clase12ActivityEntreno6.class,
                Clase12ActivityEntreno7.class, Clase12ActivityEntreno8.class, null, Clase12ActivityEntreno9.class,
                Clase12ActivityEntreno10.class, Clase12ActivityEntreno11.class, Clase12ActivityEntreno12.class, null,
                null, Clase12ActivityEntreno13.class, Clase12ActivityEntreno14.class, Clase12ActivityEntreno15.class,
                Clase12ActivityEntreno16.class);
    }
}
