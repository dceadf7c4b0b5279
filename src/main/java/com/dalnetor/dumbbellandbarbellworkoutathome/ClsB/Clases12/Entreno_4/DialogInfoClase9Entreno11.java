/*
 * Builds and immediately shows a dialog that fills one two-column layout with two heading strings,
 * eight exercise rows and eight animated GIFs read from the app assets. Each row also gets a fixed
 * seconds label. All the work happens in the constructor, and no state is kept afterwards. Callers
 * only need `new DialogInfoClase9Entreno11(context)`, and the dialog lives on by itself until it
 * is closed.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DialogInfoClase9Entreno11 {

    public DialogInfoClase9Entreno11(Context context) {

        // Declared final so the close-button listener below can capture it and dismiss it.
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before content is set, so this call has
        // to stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background means only what the layout itself draws is visible
        // around the content.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.cuadro_dialogo_tipo_rutina_weider_dos_musculos);

        // The close icon dismisses the dialog, and because the dialog is cancelable the back key
        // dismisses it too.
        ImageView cancelButton = dialog.findViewById(R.id.buttonCerrar);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Rows pair up by index. Each textNN shows the string whose resource name matches the
        // asset loaded into gifNN further down, so text01 and gif01 both use man_m8_1.
        TextView t = (TextView) dialog.findViewById(R.id.musculo_1);
        t.setText(R.string.musculo_8);
        t=  (TextView) dialog.findViewById(R.id.musculo_2);
        t.setText(R.string.musculo_9);
        t= (TextView) dialog.findViewById(R.id.text01);
        t.setText(R.string.man_m8_1);
        t=  (TextView) dialog.findViewById(R.id.text02);
        t.setText(R.string.man_m8_15);
        t=  (TextView) dialog.findViewById(R.id.text03);
        t.setText(R.string.barra_m8_9);
        t=  (TextView) dialog.findViewById(R.id.text04);
        t.setText(R.string.barra_m8_7);
        t=  (TextView) dialog.findViewById(R.id.text05);
        t.setText(R.string.man_m9_6);
        t=  (TextView) dialog.findViewById(R.id.text06);
        t.setText(R.string.man_m9_7);
        t=  (TextView) dialog.findViewById(R.id.text07);
        t.setText(R.string.barra_m9_10);
        t=  (TextView) dialog.findViewById(R.id.text08);
        t.setText(R.string.barra_m9_12);


        GifImageView view = dialog.findViewById(R.id.gif01);
        // The stream is closed by try-with-resources. An IOException is swallowed, which leaves
        // just that GIF blank while the remaining seven still load.
        try (InputStream in = context.getAssets().open("man_m8_1.gif")) {
            view.setBytes(IOUtils.toByteArray(in));
            view.startAnimation();
        } catch (IOException ignored) {
        }
        view = dialog.findViewById(R.id.gif02);
        try (InputStream in = context.getAssets().open("man_m8_15.gif")) {
            view.setBytes(IOUtils.toByteArray(in));
            view.startAnimation();
        } catch (IOException ignored) {
        }
        view = dialog.findViewById(R.id.gif03);
        try (InputStream in = context.getAssets().open("barra_m8_9.gif")) {
            view.setBytes(IOUtils.toByteArray(in));
            view.startAnimation();
        } catch (IOException ignored) {
        }view = dialog.findViewById(R.id.gif04);
        try (InputStream in = context.getAssets().open("barra_m8_7.gif")) {
            view.setBytes(IOUtils.toByteArray(in));
            view.startAnimation();
        } catch (IOException ignored) {
        }
        view = dialog.findViewById(R.id.gif05);
        try (InputStream in = context.getAssets().open("man_m9_6.gif")) {
            view.setBytes(IOUtils.toByteArray(in));
            view.startAnimation();
        } catch (IOException ignored) {
        }
        view = dialog.findViewById(R.id.gif06);
        try (InputStream in = context.getAssets().open("man_m9_7.gif")) {
            view.setBytes(IOUtils.toByteArray(in));
            view.startAnimation();
        } catch (IOException ignored) {
        }
        view = dialog.findViewById(R.id.gif07);
        try (InputStream in = context.getAssets().open("barra_m9_10.gif")) {
            view.setBytes(IOUtils.toByteArray(in));
            view.startAnimation();
        } catch (IOException ignored) {
        }view = dialog.findViewById(R.id.gif08);
        try (InputStream in = context.getAssets().open("barra_m9_12.gif")) {
            view.setBytes(IOUtils.toByteArray(in));
            view.startAnimation();
        } catch (IOException ignored) {
        }


        // Every one of the eight rows gets the same literal "35" rather than a string resource.
        TextView textView = (TextView) dialog.findViewById(R.id.secs01);
        textView.setText("35");
        textView = (TextView) dialog.findViewById(R.id.secs02);
        textView.setText("35");
        textView = (TextView) dialog.findViewById(R.id.secs03);
        textView.setText("35");
        textView = (TextView) dialog.findViewById(R.id.secs04);
        textView.setText("35");
        textView = (TextView) dialog.findViewById(R.id.secs05);
        textView.setText("35");
        textView = (TextView) dialog.findViewById(R.id.secs06);
        textView.setText("35");
        textView = (TextView) dialog.findViewById(R.id.secs07);
        textView.setText("35");
        textView = (TextView) dialog.findViewById(R.id.secs08);
        textView.setText("35");

        // Showing comes last so every view is filled before the dialog appears. The constructed
        // object holds no reference, and the Dialog keeps itself alive while it is on screen.
        dialog.show();
    }
}
