package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Shows a dialog offering three difficulty levels for this routine. Constructing the object is all
 * it takes; no reference to the dialog is kept.
 */
public class DialogClases4 {
	public DialogClases4(Context context) {
		final Context ctx = context;
		final Dialog dialog = new Dialog(ctx);
		// Has to come before setContentView, because Android rejects window features requested
		// after the content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		// Color 0 is fully transparent, so only the layout's own background is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina);

		// setup the dialog click listener
		ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
		LinearLayout levelFacil = (LinearLayout) dialog.findViewById(R.id.levelFacil);
		LinearLayout levelMedio = (LinearLayout) dialog.findViewById(R.id.levelMedio);
		LinearLayout levelDificil = (LinearLayout) dialog.findViewById(R.id.levelDificil);

		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		// The level tiles start their activity without dismissing, so the dialog is still open
		// when the user comes back.
		levelFacil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ctx, Clase4ActivityNivel_1.class);
				ctx.startActivity(intent);
			}
		});
		levelMedio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ctx, Clase4ActivityNivel_2.class);
				ctx.startActivity(intent);
			}
		});
		levelDificil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ctx, Clase4ActivityNivel_3.class);
				ctx.startActivity(intent);
			}
		});
		dialog.show();
	}
}
