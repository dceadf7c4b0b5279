/*
 * Builds the start screen of the Entreno_7 routine as a ClsHome subclass. data() sets the layout,
 * image, day and muscle titles, adds nine exercise rows in listed order, then links the first
 * exercise step and the parent ClaseB_13Activity. The routine's steps and pauses name this class
 * as their third chain() target.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.ClaseB_13Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase13ActivityEntreno7 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_giantset, R.drawable.clases_b_07, R.string.dia9, R.string.musculo_6);
        // Each row takes a name, a description, a gif file, a clip id and 35, the same last value
        // the workout steps pass to exercise().
        row(R.string.man_m6_13, R.string.Desc_man_m6_13, "man_m6_13.gif", "eYD9KZj9yP8", 35);
        row(R.string.man_m6_7, R.string.Desc_man_m6_7, "man_m6_7.gif", "AETP48Un85M", 35);
        row(R.string.man_m6_3, R.string.Desc_man_m6_3, "man_m6_3.gif", "OARzmxR_B08", 35);
        row(R.string.barra_m6_8, R.string.Desc_barra_m6_8, "barra_m6_8.gif", "w8tq3-9aLWc", 35);
        row(R.string.barra_m6_1, R.string.Desc_barra_m6_1, "barra_m6_1.gif", "sZkBV9rtU_k", 35);
        row(R.string.barra_m6_4, R.string.Desc_barra_m6_4, "barra_m6_4.gif", "gOW7JYrP3xw", 35);
        row(R.string.man_m6_6, R.string.Desc_man_m6_6, "man_m6_6.gif", "ydrrNlJvLlM", 35);
        row(R.string.man_m6_9, R.string.Desc_man_m6_9, "man_m6_9.gif", "AHwg8nLmpSs", 35);
        row(R.string.man_m6_5, R.string.Desc_man_m6_5, "man_m6_5.gif", "oDUJ_NeYJXw", 35);
        // Only two classes are passed, unlike the steps and pauses, which link a previous and a
        // next screen before this home class.
        chain(MainActivity1.class, ClaseB_13Activity.class);
    }
}
