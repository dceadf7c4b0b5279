/*
 * Lists seven choices on one screen and opens a different activity for each. onCreate sets the
 * layout, title and header image, then finds seven LinearLayout rows and makes this activity the
 * click listener of each. onClick maps the clicked view's id to one of C1ActM1 through C1ActM7 and
 * starts it. Every id looked up must exist in activity_clase_modos, or findViewById returns null
 * and the next setOnClickListener call throws.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Class 1 comes in seven versions (packages M1 to M7, each with its home C1ActMk and its own
 * chain): this screen lists them, and a tap opens that version's home.
 */
public class Cl1Act extends AppCompatActivity implements View.OnClickListener {

    /**
     * Seven rows used as buttons. They are assigned only in onCreate, and onClick works from the
     * view's id rather than from these fields.
     */
    LinearLayout Button1, Button2, Button3, Button4, Button5, Button6, Button7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clase_modos);
        setTitle(R.string.clases_01);

        // The cast assumes R.id.image is an ImageView. The header uses R.drawable.clases_01, the
        // same drawable C1ActM1 passes to screen().
        ImageView imageview = (ImageView) findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_01);

        Button1 = (LinearLayout) findViewById(R.id.Button1);
        Button1.setOnClickListener(this);
        Button2 = (LinearLayout) findViewById(R.id.Button2);
        Button2.setOnClickListener(this);
        Button3 = (LinearLayout) findViewById(R.id.Button3);
        Button3.setOnClickListener(this);
        Button4 = (LinearLayout) findViewById(R.id.Button4);
        Button4.setOnClickListener(this);
        Button5 = (LinearLayout) findViewById(R.id.Button5);
        Button5.setOnClickListener(this);
        Button6 = (LinearLayout) findViewById(R.id.Button6);
        Button6.setOnClickListener(this);
        Button7 = (LinearLayout) findViewById(R.id.Button7);
        Button7.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Starts as null, and only a case for one of the seven rows replaces it.
        Intent intent = null;
        // Row k opens C1ActMk, so a tap on Button3 gives an Intent for C1ActM3. Adding a row takes
        // both a find-and-register step in onCreate and a case here.
        switch (v.getId()) {
            case R.id.Button1:
                intent = new Intent(Cl1Act.this, C1ActM1.class);
                break;
            case R.id.Button2:
                intent = new Intent(Cl1Act.this, C1ActM2.class);
                break;
            case R.id.Button3:
                intent = new Intent(Cl1Act.this, C1ActM3.class);
                break;
            case R.id.Button4:
                intent = new Intent(Cl1Act.this, C1ActM4.class);
                break;
            case R.id.Button5:
                intent = new Intent(Cl1Act.this, C1ActM5.class);
                break;
            case R.id.Button6:
                intent = new Intent(Cl1Act.this, C1ActM6.class);
                break;
            case R.id.Button7:
                intent = new Intent(Cl1Act.this, C1ActM7.class);
                break;
            default:
                // Any other id returns without starting anything, so startActivity below never
                // receives the initial null.
                return;
        }
        startActivity(intent);
    }
}
