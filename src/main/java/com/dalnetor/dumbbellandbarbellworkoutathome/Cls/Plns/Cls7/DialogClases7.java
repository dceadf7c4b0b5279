package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.DialogClasesN;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;

/**
 * Level picker for plan 7: a close button and three level rows, each opening its own activity.
 */
public class DialogClases7 extends DialogClasesN {

    public DialogClases7(Context context) {
        super(context, C7ActN1.class, C7ActN2.class, C7ActN3.class);
    }
}
