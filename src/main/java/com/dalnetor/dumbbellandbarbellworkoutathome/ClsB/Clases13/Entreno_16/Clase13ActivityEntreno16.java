/*
 * Shows one workout day of eight exercises, each with a title, an animated GIF from the app assets
 * and a fixed 35 in its seconds label, and runs a ten-second start countdown before moving to the
 * workout screen. onCreate fills the views, wires the exercise rows, the menu buttons and the
 * countdown controls, and loads a bottom banner unless a subscription flag is stored. start()
 * builds a CountDownTimer from the shared timeRemaining field, and every tick stores the time left
 * there so a later start() resumes from it. The isPaused and isCanceled flags are shared by the
 * click handlers, the timer and onStop/onStart; the timer checks them on each tick to stop itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.UserSettingsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.ClaseB_13Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase13ActivityEntreno16 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Default shared preferences, read for the "voz" (speech) and "pito" (whistle) switches; both
     * default to true when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * Created in onCreate and used by the pause button, start() and onFinish to queue spoken text.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView, textView2;
    /**
     * Set by the pause button, the exercise rows, the share button and onStop; the running timer
     * checks it on its next tick and cancels.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen or opening an exercise; cleared only by start(), so onStop does
     * not schedule a resume after a cancel.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown: starts at 10000 and is overwritten on every tick, so
     * start() resumes from the last saved value instead of restarting at ten seconds.
     */
    private long timeRemaining = 10 * 1000;
    /**
     * Holds the current timer so start() can cancel it before building a new one and onStop can
     * cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running; onStart clears it and resumes
     * once.
     */
    private boolean resumeOnStart = false;

    //-------------Subs--------------------

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app reads the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Opens the same file as getPreferenceObject and returns a fresh editor each call.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String Key) {
        // Returns false when the key was never saved, which the code treats as "not subscribed".
        return getPreferenceObject().getBoolean(Key, false);
    }
    public void saveSubscribeItemValueToPref(String Key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(Key, value).commit();
    }

    //-------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views must be inflated before the findViewById calls, and sharedPref
        // is assigned later in this method, before any button that reads it can be tapped.
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation does not recreate the activity and reset the
        // countdown state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_weider_dos_musculos);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        TextView textView1 = (TextView) findViewById(R.id.titulo);
        TextView textViewDesc = (TextView) findViewById(R.id.desc);

        TextView textView3 = (TextView) findViewById(R.id.musculo_1);
        TextView textView4 = (TextView) findViewById(R.id.musculo_2);

        TextView textView5 = (TextView) findViewById(R.id.text01);
        TextView textView6 = (TextView) findViewById(R.id.text02);
        TextView textView7 = (TextView) findViewById(R.id.text03);
        TextView textView8 = (TextView) findViewById(R.id.text04);
        TextView textView9 = (TextView) findViewById(R.id.text05);
        TextView textView10 = (TextView) findViewById(R.id.text06);
        TextView textView11 = (TextView) findViewById(R.id.text07);
        TextView textView12 = (TextView) findViewById(R.id.text08);

        // The header image, title and description are fixed resources for this day; each text01 to
        // text08 label below gets the title string of the matching gif01 to gif08 exercise.
        imageView.setImageResource(R.drawable.clases_b_09);
        textView1.setText(R.string.dia23);
        textViewDesc.setText(R.string.musculo_18);

        textView3.setText(R.string.musculo_1);
        textView4.setText(R.string.musculo_2);
        textView5.setText(R.string.man_m1_1);
        textView6.setText(R.string.barra_m1_10);
        textView7.setText(R.string.man_m1_5);
        textView8.setText(R.string.barra_m1_8);
        textView9.setText(R.string.man_m2_3);
        textView10.setText(R.string.barra_m2_10);
        textView11.setText(R.string.man_m2_10);
        textView12.setText(R.string.barra_m2_4);

        GifImageView gifImageView01 = (GifImageView) findViewById(R.id.gif01);
        try {
            // Reads the whole asset into a byte array and hands it to the GifImageView; if the
            // asset cannot be opened the IOException is swallowed and that view simply shows no
            // animation. The seven blocks below repeat this for the other exercises.
            gifImageView01.setBytes(IOUtils.toByteArray(getAssets().open("man_m1_1.gif")));gifImageView01.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView02 = (GifImageView) findViewById(R.id.gif02);
        try {gifImageView02.setBytes(IOUtils.toByteArray(getAssets().open("barra_m1_10.gif")));
            gifImageView02.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView03 = (GifImageView) findViewById(R.id.gif03);
        try {
            gifImageView03.setBytes(IOUtils.toByteArray(getAssets().open("man_m1_5.gif")));
            gifImageView03.startAnimation(); } catch (IOException ignored) { }

        GifImageView gifImageView04 = (GifImageView) findViewById(R.id.gif04);
        try {
            gifImageView04.setBytes(IOUtils.toByteArray(getAssets().open("barra_m1_8.gif")));
            gifImageView04.startAnimation(); } catch (IOException ignored) { }

        GifImageView gifImageView05 = (GifImageView) findViewById(R.id.gif05);
        try {
            gifImageView05.setBytes(IOUtils.toByteArray(getAssets().open("man_m2_3.gif")));
            gifImageView05.startAnimation(); } catch (IOException ignored) { }

        GifImageView gifImageView06 = (GifImageView) findViewById(R.id.gif06);
        try {
            gifImageView06.setBytes(IOUtils.toByteArray(getAssets().open("barra_m2_10.gif")));
            gifImageView06.startAnimation(); } catch (IOException ignored) { }

        GifImageView gifImageView07 = (GifImageView) findViewById(R.id.gif07);
        try {
            gifImageView07.setBytes(IOUtils.toByteArray(getAssets().open("man_m2_10.gif")));
            gifImageView07.startAnimation();
        } catch (IOException ignored) { }

        GifImageView gifImageView08 = (GifImageView) findViewById(R.id.gif08);
        try {gifImageView08.setBytes(IOUtils.toByteArray(getAssets().open("barra_m2_4.gif")));
            gifImageView08.startAnimation();
        } catch (IOException ignored) { }

        TextView textView13 = (TextView) findViewById(R.id.secs01);
        TextView textView14 = (TextView) findViewById(R.id.secs02);
        TextView textView15 = (TextView) findViewById(R.id.secs03);
        TextView textView16 = (TextView) findViewById(R.id.secs04);

        TextView textView17 = (TextView) findViewById(R.id.secs05);
        TextView textView18 = (TextView) findViewById(R.id.secs06);
        TextView textView19 = (TextView) findViewById(R.id.secs07);
        TextView textView20 = (TextView) findViewById(R.id.secs08);

        // Every exercise label shows 35; these are plain text and are not tied to timeRemaining.
        textView13.setText("35");
        textView14.setText("35");
        textView15.setText("35");
        textView16.setText("35");
        textView17.setText("35");
        textView18.setText("35");
        textView19.setText("35");
        textView20.setText("35");

        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);

        // Titles and descriptions are resolved once here and captured by the click listeners below
        // as final locals.
        final String titu01=getString(R.string.man_m1_1);
        final String des01=getString(R.string.Desc_man_m1_1);

        final String titu02=getString(R.string.barra_m1_10);
        final String des02=getString(R.string.Desc_barra_m1_10);

        final String titu03=getString(R.string.man_m1_5);
        final String des03=getString(R.string.Desc_man_m1_5);

        final String titu04=getString(R.string.barra_m1_8);
        final String des04=getString(R.string.Desc_barra_m1_8);

        final String titu05=getString(R.string.man_m2_3);
        final String des05=getString(R.string.Desc_man_m2_3);

        final String titu06=getString(R.string.barra_m2_10);
        final String des06=getString(R.string.Desc_barra_m2_10);

        final String titu07=getString(R.string.man_m2_10);
        final String des07=getString(R.string.Desc_man_m2_10);

        final String titu08=getString(R.string.barra_m2_4);
        final String des08=getString(R.string.Desc_barra_m2_4);

        // Each of the eight rows follows the same pattern: it sets both isPaused and isCanceled so
        // a running countdown cancels on its next tick, then opens DetailActCls with that
        // exercise's title, description, GIF asset name and a video id.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // The "gif" extra is an asset file name, the same one loaded into the row's
                // GifImageView above.
                Intent i = new Intent(Clase13ActivityEntreno16.this, DetailActCls.class);
                i.putExtra("titulo", titu01);
                i.putExtra("desc", des01);
                i.putExtra("gif", "man_m1_1.gif");
                i.putExtra("video", "aVGlkS5OG_o");
                startActivity(i);
            }

        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent i = new Intent(Clase13ActivityEntreno16.this, DetailActCls.class);
                i.putExtra("titulo", titu02);
                i.putExtra("desc", des02);
                i.putExtra("gif", "barra_m1_10.gif");
                i.putExtra("video", "yeTtpNDL0k8");
                startActivity(i);
            }

        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent i = new Intent(Clase13ActivityEntreno16.this, DetailActCls.class);
                i.putExtra("titulo", titu03);
                i.putExtra("desc", des03);
                i.putExtra("gif", "man_m1_5.gif");
                i.putExtra("video", "UhgmoSGxTGU");
                startActivity(i);
            }

        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent i = new Intent(Clase13ActivityEntreno16.this, DetailActCls.class);
                i.putExtra("titulo", titu04);
                i.putExtra("desc", des04);
                i.putExtra("gif", "barra_m1_8.gif");
                i.putExtra("video", "X7-hLipTyZY");
                startActivity(i);
            }

        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent i = new Intent(Clase13ActivityEntreno16.this, DetailActCls.class);
                i.putExtra("titulo", titu05);
                i.putExtra("desc", des05);
                i.putExtra("gif", "man_m2_3.gif");
                i.putExtra("video", "IlJeJOsm86A");
                startActivity(i);
            }

        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent i = new Intent(Clase13ActivityEntreno16.this, DetailActCls.class);
                i.putExtra("titulo", titu06);
                i.putExtra("desc", des06);
                i.putExtra("gif", "barra_m2_10.gif");
                i.putExtra("video", "E_YTRdNN9Z8");
                startActivity(i);
            }

        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent i = new Intent(Clase13ActivityEntreno16.this, DetailActCls.class);
                i.putExtra("titulo", titu07);
                i.putExtra("desc", des07);
                i.putExtra("gif", "man_m2_10.gif");
                i.putExtra("video", "2hZ3oA7mlIQ");
                startActivity(i);
            }

        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent i = new Intent(Clase13ActivityEntreno16.this, DetailActCls.class);
                i.putExtra("titulo", titu08);
                i.putExtra("desc", des08);
                i.putExtra("gif", "barra_m2_4.gif");
                i.putExtra("video", "lnQN-X_h2qE");
                startActivity(i);
            }

        });

        //-----------------Publi Banner-----------------------------------

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides here: when it is true the banner is hidden whatever the
        // other flags hold, and when it is false the banner loads without checking biyearlyId or
        // yearlyId.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            // Loads an ad only for users without the monthly flag; the lifecycle methods below
            // still pause, resume and destroy the view in both cases.
            setUpBottomBanner();
        }

        //-------------------------------------------------------------------

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it empty from the opposite side as the progress
        // value drops toward zero.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The second timer label shows the start text until the first tick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Set up before any button can call start() or the pause handler, which both use
        // ttsManager.
        ttsManager.init(this);

        //---------------Botones de menú-------------------------------------

        //boton Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled before finish() makes a running timer cancel on its next tick
                // and keeps onStop from scheduling a resume.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(),
                        ClaseB_13Activity.class));
            }
        });

        //boton Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses, without canceling, so if the activity stops while the share chooser
                // is open onStop does not schedule a resume and the user must tap continue.
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //boton Menu
        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DialogMenu constructor builds and shows the dialog itself, so the new
                // instance is not kept.
                new DialogMenu(Clase13ActivityEntreno16.this);
            }
        });

        //boton Editar
        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the settings screen; it does not pause the countdown, so onStop handles
                // the timer if this activity is hidden.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        //---------------------------------------------------------------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //boton continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts or resumes the countdown from the saved timeRemaining; tapping it again
                // while running replaces the timer with one from the last saved tick.
                start();
            }
        });

        //boton stop / pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the pause prompt only when the "voz" preference is on (default true); the
                // pause itself happens either way.
                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text2);
                }
                // The timer is not canceled here directly; it checks this flag on its next tick,
                // at most about 100 ms later, and cancels itself.
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    //---------------------------Barra de progreso--------------------------

    private void start(){
        // Both flags are cleared first, otherwise the new timer would see an old pause or cancel
        // on its first tick and stop at once.
        isPaused = false;
        isCanceled = false;

        // Copies the field so the new timer starts from the value saved by the last tick, for
        // example 7350 ms after a pause at 7.35 seconds.
        long timeRemaining = this.timeRemaining;

        // Each call cancels the old timer and builds a new one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms over the remaining time.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause and cancel are both handled by canceling the timer from inside its own
                // tick; timeRemaining keeps the value from the previous tick, so resuming loses at
                // most one tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 7350 ms shows as 7 and the last second shows
                    // as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress is in tenths of a second: 10000 ms gives 100, 7350 ms gives 73.
                    int i = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(i);
                    // Qualified with the outer class because start() declares a local variable
                    // with the same name.
                    Clase13ActivityEntreno16.this.timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // The whistle and the spoken text are each gated by their own preference, both
                // defaulting to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); }

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the title of the first exercise, the same string shown in the
                    // first row.
                    String text2 = getResources().getString(R.string.man_m1_1);
                    ttsManager.initQueue(text2);
                }

                // Empties the bar before leaving.
                progressBar.setProgress(0);

                Intent i = new Intent(Clase13ActivityEntreno16.this,
                        MainActivity1.class);
                startActivity(i);
                // Zero animation ids suppress the transition animation to the next screen.
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the same task, so going back from
                // MainActivity1 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        // Speaks the start prompt on every call, including a resume after onStop.
        if (sharedPref.getBoolean("voz", true)) { // Si la preferencia está activada
            String text2 = getResources().getString(R.string.start2);
            ttsManager.initQueue(text2);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the click so this resume happens only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's listener, which calls start() with the time saved
            // before the stop.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running, neither paused nor canceled, is marked for resume;
        // isPaused then makes any further tick cancel.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    //boton volver
    public void onBackPressed(){
        // Canceling first stops the timer and blocks a resume in onStop before this screen
        // finishes and the list screen opens.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_13Activity.class));
    }

    //--------------Dialog Menu--------------------------------------
    public class DialogMenu {
        /**
         * Builds and shows a menu dialog with close, subscription and more-apps buttons; the
         * constructor returns after show() and keeps no reference.
         */
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPRO = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // As with the banner, only the monthlyId flag hides the subscription button; when it
            // is false the button stays visible whatever the other flags hold.
            if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            } else {
                //Compra bloqueada
                buttonPRO.setVisibility(View.GONE);
            }

            buttonPRO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The subscription button stays clickable whenever it is visible and opens
                    // SubsActivity.
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mster = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(mster);
                }
            });

            // setCancelable(true) above lets back or an outside tap dismiss the dialog as well as
            // the close button.
            dialog.show();
        }
    }

    //-------------- Publicidad Banner---------------------------------------
    private void setUpBottomBanner() {
        AdRequest adRequest;
        // Marks the given id as a test device for this request.
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd; both callbacks are empty, so ad events change
        // nothing on this screen.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the case where the banner view was not found; the ad view is
        // resumed even when it was hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view alongside the activity; the countdown itself is handled in
            // onStop.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the ad view when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //-----------------------------------------------------------------------

}
