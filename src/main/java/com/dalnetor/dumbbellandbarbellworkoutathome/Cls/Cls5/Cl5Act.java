/*
 * Sets up the class-5 home screen by overriding data() from ClsHome: one screen(...) call with a
 * layout, an image and two strings, then eight row(...) calls in display order, then chain(...)
 * with the first exercise screen and MainActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls5.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 5: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl5Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_05, R.string.clases_05, R.string.Desc_clases_05);
        // Each row passes a name string, its description, a GIF file name, a short video id and 35
        // as the seconds. The order must match the three arrays in DialogInfoClases5NoEquip.
        row(R.string.z61, R.string.Desc_z61, "z61.gif", "KM56YRZ-RJ8", 35);
        row(R.string.z63, R.string.Desc_z63, "z63.gif", "W-whbDygCLM", 35);
        row(R.string.z64, R.string.Desc_z64, "z64.gif", "kJTcAzsC1Go", 35);
        row(R.string.z73, R.string.Desc_z73, "z73.gif", "CfPpScpPQVc", 35);
        row(R.string.z75, R.string.Desc_z75, "z75.gif", "sFNgGBd9M7w", 35);
        row(R.string.z79, R.string.Desc_z79, "z79.gif", "p4_2zLcvmLY", 35);
        row(R.string.z83, R.string.Desc_z83, "z83.gif", "gRpViqO-H6M", 35);
        row(R.string.z92, R.string.Desc_z92, "z92.gif", "-yK3pmNJ6eI", 35);
        // M1 is the Cls5.w class from the import, not a same-named class of another Cls package.
        chain(M1.class, MainActivity.class);
    }
}
