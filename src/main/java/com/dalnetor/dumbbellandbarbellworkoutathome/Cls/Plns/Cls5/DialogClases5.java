package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.DialogClasesN;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.C5ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.C5ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.C5ActN3;

/**
 * Level picker for plan 5: a close button and three level rows, each opening its own activity.
 */
public class DialogClases5 extends DialogClasesN {

    public DialogClases5(Context context) {
        super(context, C5ActN1.class, C5ActN2.class, C5ActN3.class);
    }
}
