/*
 * Binds the routine-type dialog of DialogClasesN to the three level activities of Clase1; the
 * class adds no behaviour of its own beyond these constructor arguments.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.DialogClasesN;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class DialogClases1 extends DialogClasesN {
	public DialogClases1(Context context) {
		// The level classes follow the layout in the order 1, 2, 3.
		super(context, R.layout.cuadro_dialogo_tipo_rutina, Clase1ActivityNivel_1.class, Clase1ActivityNivel_2.class, Clase1ActivityNivel_3.class);
	}
}
