/*
 * Builds the overview of the Ent19 training. data() passes ClsHome the layout, image and dia25
 * title, adds one row per exercise (name, description, GIF, video id, seconds), and then names M1
 * as the first step along with C6ActN2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.C6ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of training 19 of plan 6, level 2 (day 25): its exercises, settings and the 10-second start. Generated from the chain data.
 */
public class Clase6Nivel2Entreno19 extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_06, R.string.dia25, 0);
        // The rows run in workout order. They must stay aligned with the three arrays of
        // DialogInfoClases6Nivel2Entreno19 and with the fifth argument of each step screen: for
        // example, M1 passes z33, which is the second row here.
        row(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", 35);
        row(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", 35);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 35);
        row(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", 35);
        row(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", 35);
        row(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", 35);
        row(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", 35);
        row(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", 35);
        row(R.string.z64, R.string.Desc_z64, "z64.gif", "kJTcAzsC1Go", 35);
        row(R.string.z65, R.string.Desc_z65, "z65.gif", "BCW8kgr8D9c", 35);
        row(R.string.z74, R.string.Desc_z74, "z74.gif", "RbeZLKiAk50", 35);
        row(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", 35);
        row(R.string.z83, R.string.Desc_z83, "z83.gif", "gRpViqO-H6M", 35);
        row(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", 35);
        // z38 appears twice, as the third and the fifteenth row. The fifteenth is the exercise of
        // M15, the screen whose chain has no next class.
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 35);
        chain(M1.class, C6ActN2.class);
    }
}
