/*
 * Shows one day's workout overview with eight exercises, each with a name, a looping GIF read from
 * the assets and a fixed 35-second label, and runs a 10-second countdown before the workout
 * starts. When the countdown finishes it plays whistle and voice cues, if the user's preferences
 * allow them, and hands off to MainActivity1. The click handlers, start(), onStop and onStart
 * share the timer state through isPaused, isCanceled, timeRemaining, countDownTimer and
 * resumeOnStart, so a pause or a trip away from the screen can resume from the last tick.
 * Subscription flags kept in a private preferences file decide whether the bottom banner ad is
 * loaded and whether the menu dialog shows its Pro button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.ClaseB_11Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase11ActivityEntreno3 extends AppCompatActivity {

    /**
     * Shows the whole seconds left; textView2 holds the start prompt until the first tick clears
     * it.
     */
    private TextView textView;
    private TextView textView2;
    /**
     * Progress is milliseconds left divided by 100, so the initial 10000 ms maps to 100.
     */
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * These flags stop the timer cooperatively. Handlers only set them, and the running timer
     * cancels itself on its next tick, about 100 ms later. start() clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count. It is updated on every tick that is not paused, so start()
     * continues from the last value. Example: pausing at 6350 ms and tapping continue counts down
     * again from 6350.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running; onStart reads it once and clears it.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds the subscription booleans keyed by the SubsActivity ids. The sound and voice switches
     * live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Uses the application context, so every caller reads the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                MODE_PRIVATE);
    }

    /**
     * Returns a new editor on each call, and nothing is saved until the caller commits it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false when the key is absent, so a user with no stored subscription gets the ad
     * path.
     */
    public boolean getSubscribeItemValueFromPref(String status) {
        return getPreferenceObject().getBoolean(status, false);
    }

    /**
     * commit() writes synchronously before returning; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String status, boolean value) {
        getPreferenceEditObject().putBoolean(status, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and resets the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_weider_dos_musculos);

        // Static header: picture, day title, description and two muscle-group labels.
        ImageView work = (ImageView)findViewById(R.id.image);
        work.setImageResource(R.drawable.clases_b_09);

        TextView tit = (TextView)findViewById(R.id.titulo);
        tit.setText(R.string.dia3);

        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.musculo_19);

        TextView musculo01 = (TextView)findViewById(R.id.musculo_1);
        musculo01.setText(R.string.musculo_1);

        TextView musculo02 = (TextView)findViewById(R.id.musculo_2);
        musculo02.setText(R.string.musculo_8);

        // The eight exercise names. Their order must match gif01 to gif08, lay1 to lay8 and the
        // asset names used further down.
        TextView ejer_barra1 = (TextView)findViewById(R.id.text01);
        ejer_barra1.setText(R.string.barra_m1_3);

        TextView ejer_barra2 = (TextView)findViewById(R.id.text02);
        ejer_barra2.setText(R.string.barra_m1_14);

        TextView ejer_man1 = (TextView)findViewById(R.id.text03);
        ejer_man1.setText(R.string.man_m1_5);

        TextView ejer_man2 = (TextView)findViewById(R.id.text04);
        ejer_man2.setText(R.string.man_m1_8);

        TextView ejer_barra3 = (TextView)findViewById(R.id.text05);
        ejer_barra3.setText(R.string.barra_m8_7);

        TextView ejer_barra4 = (TextView)findViewById(R.id.text06);
        ejer_barra4.setText(R.string.barra_m8_3);

        TextView ejer_man3 = (TextView)findViewById(R.id.text07);
        ejer_man3.setText(R.string.man_m8_10);

        TextView ejer_man4 = (TextView)findViewById(R.id.text08);
        ejer_man4.setText(R.string.man_m8_8);

        GifImageView gif01 = (GifImageView) this.findViewById(R.id.gif01);

        // Each block reads the whole GIF asset into memory, gives the bytes to the view and starts
        // its animation. If the open or the read throws IOException, the exception is swallowed,
        // that view stays empty and the remaining blocks still run.
        InputStream ibs01 = null;
        try {
            ibs01 = getAssets().open("barra_m1_3.gif");
            byte[] bytes = IOUtils.toByteArray(ibs01);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = (GifImageView) this.findViewById(R.id.gif02);

        InputStream ibs02 = null;
        try {
            ibs02 = getAssets().open("barra_m1_14.gif");
            byte[] bytes = IOUtils.toByteArray(ibs02);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 = (GifImageView) this.findViewById(R.id.gif03);

        InputStream ibs03 = null;
        try {
            ibs03 = getAssets().open("man_m1_5.gif");
            byte[] bytes = IOUtils.toByteArray(ibs03);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = (GifImageView) this.findViewById(R.id.gif04);

        InputStream ibs04 = null;
        try {
            ibs04 = getAssets().open("man_m1_8.gif");
            byte[] bytes = IOUtils.toByteArray(ibs04);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = (GifImageView) this.findViewById(R.id.gif05);

        InputStream ibs05 = null;
        try {
            ibs05 = getAssets().open("barra_m8_7.gif");
            byte[] bytes = IOUtils.toByteArray(ibs05);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = (GifImageView) this.findViewById(R.id.gif06);

        InputStream ibs06 = null;
        try {
            ibs06 = getAssets().open("barra_m8_3.gif");
            byte[] bytes = IOUtils.toByteArray(ibs06);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = (GifImageView) this.findViewById(R.id.gif07);

        InputStream ibs07 = null;
        try {
            ibs07 = getAssets().open("man_m8_10.gif");
            byte[] bytes = IOUtils.toByteArray(ibs07);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 = (GifImageView) this.findViewById(R.id.gif08);

        InputStream ibs08 = null;
        try {
            ibs08 = getAssets().open("man_m8_8.gif");
            byte[] bytes = IOUtils.toByteArray(ibs08);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        // The per-exercise duration is plain fixed text, not derived from any setting.
        TextView sec1 = (TextView)findViewById(R.id.secs01);
        sec1.setText("35");

        TextView sec2 = (TextView)findViewById(R.id.secs02);
        sec2.setText("35");

        TextView sec3 = (TextView)findViewById(R.id.secs03);
        sec3.setText("35");

        TextView sec4 = (TextView)findViewById(R.id.secs04);
        sec4.setText("35");

        TextView sec5 = (TextView)findViewById(R.id.secs05);
        sec5.setText("35");

        TextView sec6 = (TextView)findViewById(R.id.secs06);
        sec6.setText("35");

        TextView sec7 = (TextView)findViewById(R.id.secs07);
        sec7.setText("35");

        TextView sec8 = (TextView)findViewById(R.id.secs08);
        sec8.setText("35");

        // Tappable rows, one per exercise, in the same order as the labels above.
        LinearLayout lay1 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout lay2 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout lay3 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout lay4 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout lay5 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout lay6 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout lay7 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout lay8 = (LinearLayout) findViewById(R.id.layoutEjer08);

        // Titles and descriptions are resolved once here and captured by the row listeners below.
        final String titu01 = getString(R.string.barra_m1_3);
        String gitDes1 = getString(R.string.Desc_barra_m1_3);

        final String titu02 = getString(R.string.barra_m1_14);
        String gitDes2 = getString(R.string.Desc_barra_m1_14);

        final String titu03 = getString(R.string.man_m1_5);
        String gitDes3 = getString(R.string.Desc_man_m1_5);

        final String titu04 = getString(R.string.man_m1_8);
        String gitDes4 = getString(R.string.Desc_man_m1_8);

        final String titu05 = getString(R.string.barra_m8_7);
        String gitDes5 = getString(R.string.Desc_barra_m8_7);

        final String titu06 = getString(R.string.barra_m8_3);
        String gitDes6 = getString(R.string.Desc_barra_m8_3);

        final String titu07 = getString(R.string.man_m8_10);
        String gitDes7 = getString(R.string.Desc_man_m8_10);

        final String titu08 = getString(R.string.man_m8_8);
        String gitDes8 = getString(R.string.Desc_man_m8_8);

        // Setting both flags before leaving makes the running countdown cancel itself on its next
        // tick. Because isCanceled is true, onStop will not mark it for resume, so on return the
        // user must tap continue, which restarts from timeRemaining.
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // DetailActCls has to read the same extra keys: titulo, desc, gif (the asset file
                // name loaded above) and video (an identifier string).
                Intent intent = new Intent(Clase11ActivityEntreno3.this, DetailActCls.class);

                intent.putExtra("titulo", titu01);

                intent.putExtra("desc", gitDes1);

                intent.putExtra("gif", "barra_m1_3.gif");

                intent.putExtra("video", "KI05yvHOIBk");

                startActivity(intent);
            }
        });

        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase11ActivityEntreno3.this, DetailActCls.class);

                intent.putExtra("titulo", titu02);

                intent.putExtra("desc", gitDes2);

                intent.putExtra("gif", "barra_m1_14.gif");

                intent.putExtra("video", "GunhvoHyarM");

                startActivity(intent);
            }
        });

        lay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase11ActivityEntreno3.this, DetailActCls.class);

                intent.putExtra("titulo", titu03);

                intent.putExtra("desc", gitDes3);

                intent.putExtra("gif", "man_m1_5.gif");

                intent.putExtra("video", "UhgmoSGxTGU");

                startActivity(intent);
            }
        });

        lay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase11ActivityEntreno3.this, DetailActCls.class);

                intent.putExtra("titulo", titu04);

                intent.putExtra("desc", gitDes4);

                intent.putExtra("gif", "man_m1_8.gif");

                intent.putExtra("video", "92NOG_GGx1Y");

                startActivity(intent);
            }
        });

        lay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase11ActivityEntreno3.this, DetailActCls.class);

                intent.putExtra("titulo", titu05);

                intent.putExtra("desc", gitDes5);

                intent.putExtra("gif", "barra_m8_7.gif");

                intent.putExtra("video", "ArEkpNtyN3k");

                startActivity(intent);
            }
        });

        lay6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase11ActivityEntreno3.this, DetailActCls.class);

                intent.putExtra("titulo", titu06);

                intent.putExtra("desc", gitDes6);

                intent.putExtra("gif", "barra_m8_3.gif");

                intent.putExtra("video", "TuJr1qIi23A");

                startActivity(intent);
            }
        });

        lay7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase11ActivityEntreno3.this, DetailActCls.class);

                intent.putExtra("titulo", titu07);

                intent.putExtra("desc", gitDes7);

                intent.putExtra("gif", "man_m8_10.gif");

                intent.putExtra("video", "Gxc29CO1BUQ");

                startActivity(intent);
            }
        });

        lay8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase11ActivityEntreno3.this, DetailActCls.class);

                intent.putExtra("titulo", titu08);

                intent.putExtra("desc", gitDes8);

                intent.putExtra("gif", "man_m8_8.gif");

                intent.putExtra("video", "kGWLLbB3Wy0");

                startActivity(intent);
            }
        });

        // Must be assigned before the subscription check below and before the lifecycle methods
        // forward calls to the AdView.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true the banner is hidden and the
        // nested checks just set the same state again. When it is false an ad is requested even if
        // the biyearly or yearly flag is true.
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

        // The rotation flips the bar so it visually drains the other way as progress falls.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);

        textView2.setText(R.string.start);

        // TTS is set up here so that the later initQueue calls in start(), in the pause handler
        // and in onFinish have an initialised manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Marks the countdown cancelled so a running timer stops on its next tick, then closes
        // this screen and opens ClaseB_11Activity, the same as the back key.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_11Activity.class));
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the pause flag is set, so onStop skips the auto-resume and the user taps
                // continue after sharing.
                isPaused = true;

                // Shares this app's store page as plain text through the system chooser.
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = url;
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

            ImageView buttonEntreno = (ImageView) findViewById(R.id.buttonMenu);
        buttonEntreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DialogMenu constructor builds and shows the dialog itself; the object is not
                // kept.
                new DialogMenu(Clase11ActivityEntreno3.this);
            }
        });

        ImageView buttonAdd = (ImageView) findViewById(R.id.buttonEditar);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not paused here. If it was running, onStop pauses it and sets
                // resumeOnStart, and onStart restarts it on return.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // The default preferences hold the "voz" (voice) and "pito" (whistle) switches, and both
        // read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuart = (ImageView) this.findViewById(R.id.continuar);
        continuart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onStart also reaches start() by calling performClick on this button.
                start();
            }
        });

        ImageView pausat = (ImageView) this.findViewById(R.id.pausa);
        pausat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the pause cue when voice is on, then sets the flag. The timer stops on
                // its next tick and timeRemaining keeps the last tick's value.
                if (sharedPref.getBoolean("voz", true)) {
                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Clears both flags and starts a fresh countdown from timeRemaining with 100 ms ticks, then
     * speaks the start cue if voice is enabled.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;

        // Capturamos el tiempo restante en la variable "millisInFuture"
        long millisInFuture = timeRemaining;

        // "millisInFuture" es el tiempo restante y "100" es el intervalo en milisegundos entre cada actualización
        if (countDownTimer != null) {
            // Cancels any earlier timer first. Without this, tapping continue twice would leave
            // two timers ticking and both writing timeRemaining.
            countDownTimer.cancel();
        }
        // CountDownTimer here is the app's helper class, not the android.os one.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                // Comprueba si la cuenta regresiva se ha pausado o cancelado
                if (isPaused || isCanceled) {
                    // The timer cancels itself without updating timeRemaining on this tick, so the
                    // value from the previous tick is the resume point.
                    cancel();
                } else {

                    // Mostramos en xml los segundos restantes
                    textView.setText("" + millisUntilFinished / 1000);

                    // Clears the start prompt on each tick. Example: with 7480 ms left the timer
                    // text shows 7 (integer division), the bar is set to 74 and timeRemaining
                    // becomes 7480.
                    textView2.setText("");

                    // Calcula el progreso de la barra
                    int progress = (int) (millisUntilFinished/100);

                    // Actualizamos la barra
                    progressBar.setProgress(progress);

                    // Actualizamos el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            // Cuando la cuenta regresiva finaliza, avisa y pasa al primer ejercicio
            public void onFinish() {
                // Each cue is checked separately: the whistle uses "pito" and the spoken first
                // exercise name uses "voz".
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String word0 = getResources().getString(R.string.barra_m1_3);
                    ttsManager.initQueue(word0);
                }
                // Starts the workout with no transition animation. finishAffinity then removes
                // this activity and those below it in the task, so back from the workout does not
                // return here.
                progressBar.setProgress(0);
                Intent main = new Intent(Clase11ActivityEntreno3.this, MainActivity1.class);
                startActivity(main);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();
        // Spoken once per start() call, including automatic resumes from onStart.
        if (sharedPref.getBoolean("voz", true)) {
            String word = getResources().getString(R.string.start2);
            ttsManager.initQueue(word);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes only a countdown that onStop interrupted. Clicking continue runs start(), which
        // picks up from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when a countdown exists and neither flag is set. Example: the user leaves with
        // 4200 ms left, the timer is cancelled at about 4200, and onStart later resumes it from
        // there.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed ()
    {
        // Same path as the close button: cancel the countdown, finish this screen and open
        // ClaseB_11Activity.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_11Activity.class));
    }

    // Banner inferior de anuncios
    // -----------------------------------------------------------------------------------------------------------

    private void setUpBottomBanner() {

        // Builds the request with the test device id and loads it into the banner. The listener's
        // callbacks are empty, so loading and closing an ad trigger nothing here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Forwards the activity's resume, pause and destroy to the AdView. The null checks guard
        // the case where the field was never assigned.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    // Cuadro de diálogo del menú
    // ----------------------------------------------------------------------------------------------------

    public class DialogMenu {

        /**
         * Builds the menu dialog from the outer activity's context and shows it immediately. It is
         * cancelable, so back or an outside tap also dismisses it, and the transparent background
         * lets the layout's own shape show.
         */
        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar=(dialog.findViewById(R.id.buttonCerrar));
            Button buttonPro = (dialog.findViewById(R.id.buttonPro));
            Button buttonWear = (dialog.findViewById(R.id.buttonOtherApps));

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Follows the same rule as the banner: only a true monthly flag hides the Pro button.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                      buttonPro.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                          buttonPro.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                              buttonPro.setVisibility(View.GONE);
                    }
                }
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the subscription screen and leaves the dialog open underneath.
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            buttonWear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the developer's store listing through ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }
}
