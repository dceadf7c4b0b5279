/*
 * Shows one workout day of nine exercises, each row with a title, an animated GIF read from the
 * assets, a fixed 35-second label and a tap that opens a detail screen, plus a ten-second
 * countdown before the routine begins. The countdown state is shared through timeRemaining,
 * isPaused, isCanceled and resumeOnStart: start() builds a fresh timer from timeRemaining, each
 * tick stores what is left, and pause, close, row taps and onStop stop it by setting flags that
 * the next tick checks. When the countdown ends it may whistle and speak, then opens the first
 * workout screen and finishes the task's activities. Subscription flags in a private preferences
 * file decide whether the bottom banner loads and whether the menu dialog shows the subscribe
 * button, while the voice and whistle switches come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity screen for the countdown and exercise list; the nine rows are wired by index, so
 * text0N, gif0N, secs0N and layoutEjer0N must stay matched with the same N.
 */
public class Clase13ActivityEntreno6 extends AppCompatActivity {

    /**
     * sharedPref is the default preferences store, holding the "voz" and "pito" switches, and is
     * separate from PREF_FILE. textView shows whole seconds left and textView2 holds the start
     * label, which the first tick clears.
     */
    private SharedPreferences sharedPref;private TextView textView, textView2;
    /**
     * Created and initialised in onCreate before any speech is queued.
     */
    private TTSManager ttsManager = null;
    /**
     * Name of the private file that holds the subscription booleans, read through the helpers
     * below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    /**
     * Either flag being true makes the next timer tick cancel the timer; start() clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count; starts at 10000 (ten seconds), is overwritten on every tick and
     * is not reset by start(), so a restart continues from the last tick's value.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to restart it once.
     */
    private boolean resumeOnStart = false;
    // Banner Ad
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Bottom banner view; looked up in onCreate and null before that, which the lifecycle
     * overrides check.
     */
    private AdView mBottomBanner;

    // Get the application's shared preferences
    private android.content.SharedPreferences getPreferenceObject()
    {
        // Mode 0 is MODE_PRIVATE; using the application context makes every call read the same
        // file.
        return  getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    // Get the editor
    private android.content.SharedPreferences.Editor getPreferenceEditObject()
    {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        // Each call returns a new editor, so a change lands only when that same editor is
        // committed.
        return pref.edit();
    }

    // Get boolean. False if key doesn't exist
    public boolean getSubscribeItemValueFromPref(String key)
    {
        android.content.SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so a flag never written means not subscribed.
        return pref.getBoolean(key, false);
    }

    // Save boolean to shared preference
    public void saveSubscribeItemValueToPref(String key, boolean val)
    {
        // commit() writes synchronously and returns a success flag, which is not used here.
        getPreferenceEditObject().putBoolean(key,val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_giantset);

        // Header image, day title and muscle group come from resources; the nine labels that
        // follow are in row order.
        ImageView imageView = findViewById(R.id.image);

        imageView.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);

        titulo.setText(R.string.dia8);

        TextView desc = findViewById(R.id.desc);

        desc.setText(R.string.musculo_9);

        TextView text01 = findViewById(R.id.text01);

        text01.setText(R.string.man_m9_1);

        TextView text02 = findViewById(R.id.text02);

        text02.setText(R.string.man_m9_7);

        TextView text03 = findViewById(R.id.text03);

        text03.setText(R.string.man_m9_12);


        TextView text04 = findViewById(R.id.text04);

        text04.setText(R.string.barra_m9_2);

        TextView text05 = findViewById(R.id.text05);

        text05.setText(R.string.barra_m9_12);

        TextView text06 = findViewById(R.id.text06);

        text06.setText(R.string.barra_m9_4);


        TextView text07 = findViewById(R.id.text07);

        text07.setText(R.string.man_m9_6);

        TextView text08 = findViewById(R.id.text08);

        text08.setText(R.string.man_m9_9);

        TextView text09 = findViewById(R.id.text09);

        text09.setText(R.string.man_m9_5);

        // Each GIF block reads the whole asset into a byte array with IOUtils, hands the bytes to
        // the GifImageView and starts it. On an IOException that row is left without animation and
        // setup moves on.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("man_m9_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("man_m9_7.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("man_m9_12.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("barra_m9_2.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("barra_m9_12.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("barra_m9_4.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("man_m9_6.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("man_m9_9.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            InputStream inputStream = getAssets().open("man_m9_5.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
        }

        // Every row shows the literal text "35", set in code rather than from a resource.
        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("35");

        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("35");

        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("35");

        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("35");

        TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("35");

        // The whole row layout is the tap target that opens the exercise details.
        LinearLayout ejercicio01 = findViewById(R.id.layoutEjer01);

        LinearLayout ejercicio02 = findViewById(R.id.layoutEjer02);

        LinearLayout ejercicio03 = findViewById(R.id.layoutEjer03);

        LinearLayout ejercicio04 = findViewById(R.id.layoutEjer04);

        LinearLayout ejercicio05 = findViewById(R.id.layoutEjer05);

        LinearLayout ejercicio06 = findViewById(R.id.layoutEjer06);

        LinearLayout ejercicio07 = findViewById(R.id.layoutEjer07);

        LinearLayout ejercicio08 = findViewById(R.id.layoutEjer08);

        LinearLayout ejercicio09 = findViewById(R.id.layoutEjer09);

        // Titles and descriptions are read once here; the anonymous listeners below capture these
        // locals, which works because they are never reassigned.
        String titu01 = getString(R.string.man_m9_1);
        String des01 = getString(R.string.Desc_man_m9_1);

        String titu02 = getString(R.string.man_m9_7);
        String des02 = getString(R.string.Desc_man_m9_7);

        String titu03 = getString(R.string.man_m9_12);
        String des03 = getString(R.string.Desc_man_m9_12);

        String titu04 = getString(R.string.barra_m9_2);
        String des04 = getString(R.string.Desc_barra_m9_2);

        String titu05 = getString(R.string.barra_m9_12);
        String des05 = getString(R.string.Desc_barra_m9_12);

        String titu06 = getString(R.string.barra_m9_4);
        String des06 = getString(R.string.Desc_barra_m9_4);

        String titu07 = getString(R.string.man_m9_6);
        String des07 = getString(R.string.Desc_man_m9_6);

        String titu08 = getString(R.string.man_m9_9);
        String des08 = getString(R.string.Desc_man_m9_9);

        String titu09 = getString(R.string.man_m9_5);
        String des09 = getString(R.string.Desc_man_m9_5);

        // Setting both flags makes the next tick cancel the timer, and because isPaused is already
        // true, onStop does not arrange a resume; after returning, the user taps start and the
        // count continues from timeRemaining.
        ejercicio01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase13ActivityEntreno6.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                // The gif extra is the same asset name loaded for this row above, so renaming an
                // asset means changing both places.
                intent.putExtra("gif", "man_m9_1.gif");
                intent.putExtra("video", "RhfZDHOKgzE");
                startActivity(intent);
            }
        });

        // Same pattern as the first row, with the second exercise's strings, asset name and video
        // string.
        ejercicio02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase13ActivityEntreno6.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "man_m9_7.gif");
                intent.putExtra("video", "P0K-WxUm-OA");
                startActivity(intent);
            }
        });

        ejercicio03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase13ActivityEntreno6.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "man_m9_12.gif");
                intent.putExtra("video", "Vu5Zn145tYw");
                startActivity(intent);

            }
        });

        ejercicio04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase13ActivityEntreno6.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "barra_m9_2.gif");
                intent.putExtra("video", "47O2YtExQQg");
                startActivity(intent);

            }
        });

        ejercicio05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase13ActivityEntreno6.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "barra_m9_12.gif");
                intent.putExtra("video", "UpeQDYAVK2s");
                startActivity(intent);

            }
        });

        ejercicio06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase13ActivityEntreno6.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "barra_m9_4.gif");
                intent.putExtra("video", "qIvyeeHmMRQ");
                startActivity(intent);

            }
        });

        ejercicio07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase13ActivityEntreno6.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "man_m9_6.gif");
                intent.putExtra("video", "n9V9yrCnZoc");
                startActivity(intent);

            }
        });

        ejercicio08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase13ActivityEntreno6.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "man_m9_9.gif");
                intent.putExtra("video", "aS9nScsjqZk");
                startActivity(intent);

            }
        });

        // Last row; like the others it stops the countdown before leaving for the detail screen.
        ejercicio09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase13ActivityEntreno6.this, DetailActCls.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "man_m9_5.gif");
                intent.putExtra("video", "SvMKXlMRVh0");
                startActivity(intent);

            }
        });

        // Must be assigned before the subscription check below and before the lifecycle overrides
        // use it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides the first branch: when it is false the banner is loaded,
        // otherwise it is hidden and the nested checks hide it again.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // 2. if not subscribe monthly subscription, show ads.
            setUpBottomBanner();
        } else {
            // 3. if subscribe monthly subscription, not show ads
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // 3-1. if subscribe biyearly subscription, not show ads.
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // 3-2. if subscribe yearly subscription, not show ads.
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors its fill direction. Ticks set progress to
        // milliseconds / 100, so the full 10000 ms maps to 100.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        // The manager is initialised with this activity before the pause button, start() or
        // onFinish queue any speech.
        ttsManager.init(this);
        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled stops the timer at its next tick; then this screen closes and
                // the list screen is opened again.
                isCanceled = true;

                finish();
                startActivity(new Intent(getApplicationContext(),ClaseB_13Activity.class));
            }
        });

        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only isPaused is set, and no pause phrase is spoken; onStop then sees the paused
                // state and will not resume on its own.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView imageViewMenu = findViewById(R.id.buttonMenu);
        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // DialogMenu is an inner class, so it needs the outer instance; its constructor
                // builds and shows the dialog and the object is not kept.
                Clase13ActivityEntreno6.this.new DialogMenu(Clase13ActivityEntreno6.this);
            }
        });

        ImageView imageViewEdit = findViewById(R.id.buttonEditar);
        imageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does not pause the countdown here; onStop pauses it behind the settings screen
                // and onStart continues it.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Init sharedPreference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Play start
        ImageView start = findViewById(R.id.continuar);
        // Both the first start and any resume go through start(), which rebuilds the timer from
        // timeRemaining; onStart also triggers this listener with performClick.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        // Pause training
        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "voz" defaults to true, so the phrase is spoken unless the setting was switched
                // off.
                if (sharedPref.getBoolean("voz", true)) {

                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }

                // The running timer is stopped by its next tick, and timeRemaining keeps the value
                // from the last tick so a later start resumes there.
                isPaused = true;
            }
        });

        // Handle intent

        onNewIntent(getIntent());
    }

    /**
     * Restarts the countdown from timeRemaining, ticking every 100 ms, and announces the start by
     * voice when enabled.
     */
    private void start() {

        isPaused = false;
        // Both flags must be cleared before the new timer starts, or its first tick would cancel
        // it at once.
        isCanceled = false;

        // Init timer
        long time_ = (timeRemaining);
        // Cancels any earlier timer so that two timers cannot tick together and both write
        // timeRemaining, for example after a double tap on start.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(time_, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Stopping works through this check, so a pause takes effect on the next tick, up
                // to about 100 ms later.
                if (isPaused || isCanceled)
                    cancel();
                else {
                    // Example: at 7350 ms left the label shows "7", progress becomes 73 and
                    // timeRemaining stores 7350, so a pause now resumes from 7350 ms.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = (millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {

                // "pito" defaults to true, so the whistle plays unless it was switched off.
                if (sharedPref.getBoolean("pito", true)){

                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){

                    // Speaks the name of the first row's exercise, the one the next screen begins
                    // with.
                    String toSpeak = getResources().getString(R.string.man_m9_1);
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);

                // Opens the first workout screen with no transition animation, then finishAffinity
                // closes this activity and the ones below it that share its affinity, so back does
                // not return here.
                Intent intent = new Intent(Clase13ActivityEntreno6.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Runs after the timer has started, so every start or resume, including the automatic one
        // from onStart, speaks the prompt.
        if (sharedPref.getBoolean("voz", true)){

            String toSpeak = getResources().getString(R.string.start2);
            ttsManager.initQueue(toSpeak);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the flag first means one stop gives at most one automatic restart; performClick
        // goes through the same start listener as a user tap.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; one that
        // is paused, canceled or never started (timer still null) stays as it is.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Same effect as the close button: stops the countdown, closes this screen and reopens the
        // list screen.
        isCanceled = true;
        finish();
        startActivity(new Intent(this,ClaseB_13Activity.class));
    }

    private void setUpBottomBanner() {
        // Load the bottom banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request is built with the test device ID from the constant above.
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy, each guarded against a
        // null view.
        if (mBottomBanner!=null)mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null)mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null)mBottomBanner.destroy();
    }

    /**
     * Builds the menu dialog with close, subscribe and other-apps buttons and shows it as soon as
     * it is constructed.
     */
    public class DialogMenu {

        DialogMenu(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView close =  dialog.findViewById(R.id.buttonCerrar);
            Button subs = dialog.findViewById(R.id.buttonPro);
            Button more = dialog.findViewById(R.id.buttonOtherApps);

            close.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            // The subscribe button is hidden when the monthly flag is true and stays visible
            // otherwise.
            if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    }

                }
            } else {

                subs.setVisibility(View.GONE);
            }

            subs.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Opens the subscription screen and leaves the dialog open behind it.
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            more.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the developer's store page in whatever app handles the view intent.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(intent);
                }
            });
            // Shown only after every listener is attached; setCancelable(true) above also lets a
            // back press or outside tap dismiss it.
            dialog.show();
        }
    }

}
