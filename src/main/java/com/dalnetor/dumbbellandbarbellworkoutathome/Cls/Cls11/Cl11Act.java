/*
 * Builds Cls11's list screen by handing ClsHome a header, fifteen row() entries and, through
 * chain(), M1 and MainActivity. The step screens in p and w repeat each row's strings, GIF name
 * and seconds, and they follow this row order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 11: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl11Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_11, R.string.clases_11, R.string.Desc_clases_11);
        // The rows are numbered from one. M1 shows z01, the first row, and M10 shows z21, the
        // tenth.
        row(R.string.z01, R.string.Desc_z01, "z01.gif", "qcRAk5ydfu0", 40);
        row(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", 40);
        row(R.string.z03, R.string.Desc_z03, "z03.gif", "x08sjIS7Q-Y", 40);
        row(R.string.z07, R.string.Desc_z07, "z07.gif", "HPfyY8XATxo", 40);
        row(R.string.z08, R.string.Desc_z08, "z08.gif", "OzBfHyk3uvc", 40);
        row(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", 40);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 40);
        row(R.string.z17, R.string.Desc_z17, "z17.gif", "mDIeogZ8SYQ", 40);
        row(R.string.z18, R.string.Desc_z18, "z18.gif", "2lynchmmi9k", 40);
        row(R.string.z21, R.string.Desc_z21, "z21.gif", "MXCiTkb6AOU", 40);
        row(R.string.z22, R.string.Desc_z22, "z22.gif", "8DfxDglAL5Y", 40);
        row(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", 40);
        row(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", 40);
        row(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", 40);
        row(R.string.z34, R.string.Desc_z34, "z34.gif", "3HQdnyGzHEU", 40);
        // M1 is the step whose own chain() passes null as the earlier class, since it shows the
        // first row.
        chain(M1.class, MainActivity.class);
    }
}
