/*
 * Shows a level-2 superset class screen listing eight exercises, each with a title, a looping GIF
 * read from assets and a fixed value of 35, and runs a 10-second countdown before the workout
 * begins. Tapping an exercise row opens DetailActCls with that exercise's texts, GIF asset name
 * and a video string. The countdown state (isPaused, isCanceled, timeRemaining, countDownTimer) is
 * shared by start(), the pause button, the row and navigation handlers, and onStop/onStart, which
 * pause a running countdown when the screen leaves view and restart it on return. When the
 * countdown ends, control passes to MainActivity1 and the task's activities are closed.
 * Subscription flags kept in a private preferences file decide whether the bottom banner ad and
 * the Pro menu button appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase1ActivityNivel_2 extends AppCompatActivity {

    /**
     * Banner view found in onCreate; the lifecycle overrides below forward resume, pause and
     * destroy to it.
     */
    private AdView mBottomBanner;

    /**
     * Opens PREF_FILE in mode 0 (MODE_PRIVATE), the same file that saveSubscribeItemValueToPref
     * writes to.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so a new install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SKU) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(SKU, false);
    }
    /**
     * commit() writes synchronously, so a later read in this process sees the new flag at once.
     */
    public void saveSubscribeItemValueToPref(String SKU, boolean action) {
        SharedPreferences.Editor prefEdit = getPreferenceEditObject();
        prefEdit.putBoolean(SKU, action);
        prefEdit.commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Created and initialised in onCreate; start(), the pause button and onFinish queue speech
     * through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause button and by every handler that leaves this screen; the running timer
     * checks it on each tick and stops itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for good (close, back, exercise rows); with isPaused it stops
     * onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still left on the countdown; each tick stores its value here so that start()
     * after a pause continues from the last recorded tick instead of from 10 seconds.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when it interrupts a running countdown, and consumed by the next
     * onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences: "voz" turns spoken cues on and "pito" the end whistle, both on when the
     * key is missing.
     */
    private SharedPreferences sharedPref;

    //Anuncios
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds the whole screen, wires every click handler and decides whether to request an ad; the
     * countdown does not start until the continue button is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and reset the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_superset);

        //Imagen portada
        ImageView image1=(ImageView)findViewById(R.id.image);
        image1.setImageResource(R.drawable.clases_b_01);

        TextView titulo=(TextView)findViewById(R.id.titulo);
        titulo.setText(R.string.TipoRutina2);

        TextView desc=(TextView)findViewById(R.id.desc);
        desc.setText(R.string.Desc_TipoRutina2);

        //Textos
        TextView text01=(TextView)findViewById(R.id.text01);
        text01.setText(R.string.man_m1_2);
        TextView text02=(TextView)findViewById(R.id.text02);
        text02.setText(R.string.barra_m1_1);
        TextView text03=(TextView)findViewById(R.id.text03);
        text03.setText(R.string.man_m1_24);
        TextView text04=(TextView)findViewById(R.id.text04);
        text04.setText(R.string.barra_m1_4);
        TextView text05=(TextView)findViewById(R.id.text05);
        text05.setText(R.string.man_m1_4);
        TextView text06=(TextView)findViewById(R.id.text06);
        text06.setText(R.string.man_m1_1);
        TextView text07=(TextView)findViewById(R.id.text07);
        text07.setText(R.string.barra_m1_11);
        TextView text08=(TextView)findViewById(R.id.text08);
        text08.setText(R.string.man_m1_20);

        //GIFs
        GifImageView gif01 = findViewById(R.id.gif01);
        // Each GIF is read whole from assets into a byte array; if the asset cannot be read the
        // IOException is swallowed and that view stays empty while the rest of the screen still
        // loads.
        try {
            gif01.setBytes(IOUtils.toByteArray(getAssets().open("man_m1_2.gif")));
            gif01.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(getAssets().open("barra_m1_1.gif")));
            gif02.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(getAssets().open("man_m1_24.gif")));
            gif03.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(getAssets().open("barra_m1_4.gif")));
            gif04.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(getAssets().open("man_m1_4.gif")));
            gif05.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(getAssets().open("man_m1_1.gif")));
            gif06.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(getAssets().open("barra_m1_11.gif")));
            gif07.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            gif08.setBytes(IOUtils.toByteArray(getAssets().open("man_m1_20.gif")));
            gif08.startAnimation();
        } catch (IOException ex) {

        }

        //Series - Repeticiones

        TextView secs01=(TextView)findViewById(R.id.secs01);
        // Every exercise shows the same fixed value, 35.
        secs01.setText("35");
        TextView secs02=(TextView)findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03=(TextView)findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04=(TextView)findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05=(TextView)findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06=(TextView)findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07=(TextView)findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08=(TextView)findViewById(R.id.secs08);
        secs08.setText("35");

        //-------------------------------------------------------------
        //Ejercicios
        LinearLayout layoutEjer01=(LinearLayout)findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02=(LinearLayout)findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03=(LinearLayout)findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04=(LinearLayout)findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05=(LinearLayout)findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06=(LinearLayout)findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07=(LinearLayout)findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08=(LinearLayout)findViewById(R.id.layoutEjer08);

        // Texts are resolved once here and captured by the row listeners below, which need them as
        // final locals.
        final String titu01 = getString(R.string.man_m1_2);
        final String desc1 = getString(R.string.Desc_man_m1_2);
        final String titu02 = getString(R.string.barra_m1_1);
        final String desc2 = getString(R.string.Desc_barra_m1_1);
        final String titu03 = getString(R.string.man_m1_24);
        final String desc3 = getString(R.string.Desc_man_m1_24);
        final String titu04 = getString(R.string.barra_m1_4);
        final String desc4 = getString(R.string.Desc_barra_m1_4);
        final String titu05 = getString(R.string.man_m1_4);
        final String desc5 = getString(R.string.Desc_man_m1_4);
        final String titu06 = getString(R.string.man_m1_1);
        final String desc6 = getString(R.string.Desc_man_m1_1);
        final String titu07 = getString(R.string.barra_m1_11);
        final String desc7 = getString(R.string.Desc_barra_m1_11);
        final String titu08 = getString(R.string.man_m1_20);
        final String desc8 = getString(R.string.Desc_man_m1_20);

        // Each of the eight rows follows the same pattern, differing only in its title,
        // description, GIF asset and video string.
        layoutEjer01.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Setting both flags stops a running countdown at its next tick and keeps onStop
                // from arming a resume, so returning from the detail screen leaves the countdown
                // paused until continue is tapped.
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase1ActivityNivel_2.this, DetailActCls.class);
                String GifS01 = "man_m1_2.gif";
                String video01 = "C91TAswn1yw";
                // DetailActCls reads these four extras by key; renaming a key here breaks that
                // screen.
                i.putExtra("titulo", titu01);
                i.putExtra("desc", desc1);
                i.putExtra("gif", GifS01);
                i.putExtra("video", video01);
                startActivity(i);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase1ActivityNivel_2.this, DetailActCls.class);
                String GifS02 = "barra_m1_1.gif";
                String video02 = "0O0t3Ajkv4A";
                i.putExtra("titulo", titu02);
                i.putExtra("desc", desc2);
                i.putExtra("gif", GifS02);
                i.putExtra("video", video02);
                startActivity(i);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase1ActivityNivel_2.this, DetailActCls.class);
                String GifS03 = "man_m1_24.gif";
                String video03 = "MbcGvCkS6js";
                i.putExtra("titulo", titu03);
                i.putExtra("desc", desc3);
                i.putExtra("gif", GifS03);
                i.putExtra("video", video03);
                startActivity(i);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase1ActivityNivel_2.this, DetailActCls.class);
                String GifS04 = "barra_m1_4.gif";
                String video04 = "8MSIKTs9b24";
                i.putExtra("titulo", titu04);
                i.putExtra("desc", desc4);
                i.putExtra("gif", GifS04);
                i.putExtra("video", video04);
                startActivity(i);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase1ActivityNivel_2.this, DetailActCls.class);
                String GifS05 = "man_m1_4.gif";
                String video05 = "LIIHDA4dnPM";
                i.putExtra("titulo", titu05);
                i.putExtra("desc", desc5);
                i.putExtra("gif", GifS05);
                i.putExtra("video", video05);
                startActivity(i);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase1ActivityNivel_2.this, DetailActCls.class);
                String GifS06 = "man_m1_1.gif";
                String video06 = "aVGlkS5OG_o";
                i.putExtra("titulo", titu06);
                i.putExtra("desc", desc6);
                i.putExtra("gif", GifS06);
                i.putExtra("video", video06);
                startActivity(i);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase1ActivityNivel_2.this, DetailActCls.class);
                String GifS07 = "barra_m1_11.gif";
                String video07 = "QUvr8_RHHno";
                i.putExtra("titulo", titu07);
                i.putExtra("desc", desc7);
                i.putExtra("gif", GifS07);
                i.putExtra("video", video07);
                startActivity(i);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase1ActivityNivel_2.this, DetailActCls.class);
                String GifS08 = "man_m1_20.gif";
                String video08 = "P_jkzJaUPWI";
                i.putExtra("titulo", titu08);
                i.putExtra("desc", desc8);
                i.putExtra("gif", GifS08);
                i.putExtra("video", video08);
                startActivity(i);
            }
        });

        //AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            // Only a true monthly flag hides the banner; the inner checks set the same GONE state
            // again. In every other case setUpBottomBanner issues an ad request.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mBottomBanner.setVisibility(View.GONE);

                    }

                }
            } else {
                setUpBottomBanner();
            }

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Half-turn rotation flips the bar so it fills from the opposite side as the countdown
        // drains it.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);
        // init receives this activity as its context, before any handler can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Button
        ImageView buttonClose = (ImageView) findViewById((R.id.buttonClose));
        buttonClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Marks the countdown canceled before finishing, so onStop will not arm a resume
                // for an activity that is going away.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });

        final ImageView buttonShare = (ImageView) findViewById((R.id.buttonShare));
        buttonShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Only isPaused is set, which stops the timer and keeps onStop from arming a
                // resume; the countdown waits for continue after sharing.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String ur1 = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, ur1);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView buttonMenu = (ImageView) findViewById((R.id.buttonMenu));
        buttonMenu.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so no reference
                // needs to be kept.
                new DialogMenu(Clase1ActivityNivel_2.this);
            }
        });

        //Editar
        ImageView imageContinuar = findViewById(R.id.buttonEditar);
        // This handler does not touch isPaused or isCanceled. A running countdown is paused by
        // onStop while the settings screen is open and resumes on return.
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView btCont = (ImageView) findViewById((R.id.continuar));
        // Continue both starts and resumes: start() clears both flags and builds a new timer from
        // timeRemaining.
        btCont.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                start();
            }
        });

        ImageView btPausa = (ImageView) findViewById((R.id.pausa));
        btPausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The spoken cue is optional, but the pause itself always happens.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeakTxt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeakTxt);
                }
                // The timer notices this on its next tick (at most 100 ms later) and cancels
                // itself; timeRemaining keeps the last tick's value for the next start().
                isPaused = true;
            }
        });
        // onNewIntent is not overridden in this class, so the launch intent goes to the inherited
        // handler.
        onNewIntent(getIntent());
    }

    /**
     * Starts or resumes the countdown from timeRemaining, ticking every 100 ms, and announces the
     * start by voice when "voz" is enabled.
     */
    private void start()
    {
        isPaused = false;
        isCanceled = false;
        // Cancels any earlier timer so two timers never tick at once and race to write
        // timeRemaining and the progress bar.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by letting the running timer cancel itself here rather than by a
                // direct cancel elsewhere; this tick's value is not saved.
                if(isPaused || isCanceled)
                {
                    cancel();
                }
                else {
                    // Whole seconds by integer division: 7350 ms left shows "7", and the last
                    // second shows "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");
                    // Progress is in tenths of a second: 7350 ms gives 73, and the full 10000 ms
                    // would give 100.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            // Runs only when the countdown reaches zero without being paused or canceled.
            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the first exercise's name, the one shown in the first row.
                    String toSpeakTxt = getResources().getString(R.string.man_m1_2);
                    ttsManager.initQueue(toSpeakTxt);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase1ActivityNivel_2.this, MainActivity1.class);
                startActivity(intent);
                // Passing 0,0 removes the transition animation, so MainActivity1 appears in place
                // of this screen.
                overridePendingTransition(0,0);
                // Closes this activity and those below it in the task with the same affinity, so
                // back from MainActivity1 does not return to this countdown.
                finishAffinity();
            }
        }.start();
        // This announcement is queued after the timer is started, so the countdown is already
        // running while it plays.
        if (sharedPref.getBoolean("voz", true)) {
            String toSpeakTxt = getResources().getString(R.string.start2);
            ttsManager.initQueue(toSpeakTxt);
        }
    }

    /**
     * Completes the automatic resume armed by onStop: clicking the continue view runs start() from
     * the saved timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * When the screen leaves view with a countdown running, the timer is stopped and a resume is
     * armed. An already paused or canceled countdown is left alone, so it is not restarted on
     * return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    /**
     * Same path as the close button: cancel first so onStop does not arm a resume, then go to
     * MainActivity.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    //Anuncios
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request before the banner loads it.
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannerRequest);
        // Both callbacks are empty, so load and close events have no effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * mBottomBanner is assigned in onCreate; the null check guards only against lifecycle calls
     * before that assignment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Pausing the banner here is separate from the countdown, which is handled in onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Releases the banner's resources when the activity is destroyed, including after finish() or
     * finishAffinity().
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class so the dialog's handlers can use the activity's startActivity and preference
     * helpers; all work happens in the constructor.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // As with the banner, only a true monthly flag hides the Pro button; otherwise it
            // stays visible.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                buttonPro.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    buttonPro.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        buttonPro.setVisibility(View.GONE);

                    }

                }
            }

            // Opens the subscription screen without dismissing the dialog, which is still shown on
            // return.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });
            // Launches an ACTION_VIEW intent for the developer page URI, which the system hands to
            // a matching app or browser.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID_PLACEHOLDER"));
                    startActivity(intent);
                }
            });
            // Shown from the constructor, so creating a DialogMenu is enough to display it.
            dialog.show();
        }
    }
}
