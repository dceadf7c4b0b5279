package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.DialogClasesN;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.C9ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.C9ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.C9ActN3;

/**
 * Level picker for plan 9: a close button and three level rows, each opening its own activity.
 */
public class DialogClases9 extends DialogClasesN {

    public DialogClases9(Context context) {
        super(context, C9ActN1.class, C9ActN2.class, C9ActN3.class);
    }
}
