package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.RutEst;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of stretch class 11 (row 11 of AdaptadorEstClases): its 7 stretches, then M1; close and
 * back return to RutEst. Title and subtitle as the row shows them (est_clases_11).
 */
public class C11Act extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.est_clases_12, R.string.est_clases_11, R.string.Desc_est_clases_11);
        row(R.string.est_70, R.string.Desc_est_70, "est_70.gif", "5TSZyxa5C6E", 25);
        row(R.string.est_71, R.string.Desc_est_71, "est_71.gif", "iGh0VLj7-vk", 25);
        row(R.string.est_72, R.string.Desc_est_72, "est_72.gif", "w6BsylXD_jA", 25);
        row(R.string.est_73, R.string.Desc_est_73, "est_73.gif", "8tOrR8wvCLw", 25);
        row(R.string.est_74, R.string.Desc_est_74, "est_74.gif", "kxjVfecBkgk", 25);
        row(R.string.est_45, R.string.Desc_est_45, "est_45.gif", "THWOmmaZbug", 25);
        row(R.string.est_46, R.string.Desc_est_46, "est_46.gif", "yuGOh58qSu0", 25);
        chain(M1.class, RutEst.class);
    }
}
