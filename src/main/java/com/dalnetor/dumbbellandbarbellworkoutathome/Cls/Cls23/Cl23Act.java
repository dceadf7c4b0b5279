/*
 * Builds the Cls23 class home for ClsHome: data() sets layout, image, title and description, lists
 * fifteen exercise rows, then links the first exercise screen M1 and MainActivity. Each row's
 * position matches the index of the M and P screens that show that exercise, so the list order and
 * those classes must stay aligned.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 23: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl23Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_23, R.string.clases_23, R.string.Desc_clases_23);
        // Each row reuses the exact string, gif, code string and 50 that its screens pass; for
        // example z33 is row 2 and both M2 and P2 show z33, so moving a row without renumbering
        // the screens would mismatch them.
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 50);
        row(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", 50);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 50);
        row(R.string.z39, R.string.Desc_z39, "z39.gif", "GzjEFH4ioqY", 50);
        row(R.string.z43, R.string.Desc_z43, "z43.gif", "4h8Kr1iYGqs", 50);
        row(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", 50);
        row(R.string.z52, R.string.Desc_z52, "z52.gif", "E0H8ps7zvb8", 50);
        row(R.string.z86, R.string.Desc_z86, "z86.gif", "ZcEpO65_OdU", 50);
        row(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", 50);
        row(R.string.z64, R.string.Desc_z64, "z64.gif", "kJTcAzsC1Go", 50);
        row(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", 50);
        row(R.string.z17, R.string.Desc_z17, "z17.gif", "mDIeogZ8SYQ", 50);
        row(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", 50);
        row(R.string.z20, R.string.Desc_z20, "z20.gif", "cGd6TOb4q1I", 50);
        row(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", 50);
        chain(M1.class, MainActivity.class);
    }
}
