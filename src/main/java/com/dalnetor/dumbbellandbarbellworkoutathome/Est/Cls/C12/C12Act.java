package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.RutEst;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of stretch class 12 (row 12 of AdaptadorEstClases): its 7 stretches, then M1; close and
 * back return to RutEst. Title and subtitle as the row shows them (est_clases_12).
 */
public class C12Act extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.est_clases_11, R.string.est_clases_12, R.string.Desc_est_clases_12);
        row(R.string.est_21, R.string.Desc_est_21, "est_21.gif", "nUxyg0ewsiE", 25);
        row(R.string.est_41, R.string.Desc_est_41, "est_41.gif", "sp28oU5Iiac", 25);
        row(R.string.est_42, R.string.Desc_est_42, "est_42.gif", "-5gda_AtYeU", 25);
        row(R.string.est_47, R.string.Desc_est_47, "est_47.gif", "6yqLkZbxQzc", 25);
        row(R.string.est_53, R.string.Desc_est_53, "est_53.gif", "ln7hxwKSUqw", 25);
        row(R.string.est_54, R.string.Desc_est_54, "est_54.gif", "Xwr91DKy9-k", 25);
        row(R.string.est_60, R.string.Desc_est_60, "est_60.gif", "DpvzSmVCPJ4", 25);
        chain(M1.class, RutEst.class);
    }
}
