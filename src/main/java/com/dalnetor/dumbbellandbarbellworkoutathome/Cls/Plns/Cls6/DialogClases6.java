package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.DialogClasesN;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.C6ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.C6ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.C6ActN3;

/**
 * Level picker for plan 6: a close button and three level rows, each opening its own activity.
 */
public class DialogClases6 extends DialogClasesN {

    public DialogClases6(Context context) {
        super(context, C6ActN1.class, C6ActN2.class, C6ActN3.class);
    }
}
