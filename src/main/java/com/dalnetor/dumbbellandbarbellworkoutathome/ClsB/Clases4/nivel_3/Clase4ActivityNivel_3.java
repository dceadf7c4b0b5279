/*
 * Builds a workout-class screen that lists nine exercises, each with a name, an animated GIF read
 * from the app assets and a fixed "35" seconds label, and runs a countdown before moving on to
 * MainActivity1. Tapping an exercise stops the countdown and opens DetailActCls with that
 * exercise's title, description, GIF asset name and video id. The countdown starts at
 * timeRemaining (10000 ms at first) and drives the timer text and the progress bar. The flags
 * isPaused, isCanceled and resumeOnStart, plus timeRemaining, are shared by the button handlers,
 * the timer callbacks and onStop/onStart, so a running countdown halts when the screen is hidden
 * and picks up where it stopped. Subscription flags in the "MyPrfDB" preference file decide
 * whether the bottom banner loads an ad and whether the menu dialog shows its Pro button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase4ActivityNivel_3 extends AppCompatActivity {
    // This is the application preference file
    public static final String PREF_FILE = "MyPrfDB";
    // This is TEST DEVICE ID for test Ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Created and initialised in onCreate; spoken cues go through initQueue only when the "voz"
     * preference is true, which it is by default.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private TextView textView2;
    /**
     * Rotated 180 degrees in onCreate; each tick sets its progress to the remaining milliseconds
     * divided by 100.
     */
    private ProgressBar progressBar;

    /**
     * Set by the pause button, the exercise tiles, the share button and onStop, and cleared only
     * by start(); the running timer checks it on every tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, back and the exercise tiles; it also stops the timer at its next
     * tick, and it keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds the next start() counts down from, updated on every unpaused tick, so a
     * countdown paused at 6400 ms resumes from 6400 ms rather than from 10000.
     */
    private long timeRemaining = 10000;
    /**
     * Stays null until the first start(), which is why onStop checks it before cancelling.
     */
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when a countdown was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    // Bottom Banner
    private AdView mBottomBanner;

    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) flags, kept apart from
     * PREF_FILE; it is assigned in onCreate before any of the listeners or timer callbacks that
     * read it can run.
     */
    private SharedPreferences sharedPref;


    //Preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app; the same named file is
        // opened on each call.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call hands out a fresh editor, and its edits take effect only after they are
        // committed.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get value (If subscribed - true or false)
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so any subscription without a stored flag
        // counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Stored value (If subscribed - true or false)
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks the caller until the value is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_giantset);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        TextView tiutlo = (TextView)findViewById(R.id.titulo);
        tiutlo.setText(R.string.TipoRutina3);

        TextView desc = (TextView)findViewById(R.id.desc);
        desc.setText(R.string.Desc_TipoRutina3);

        // gifImageView 01
        TextView text01 = (TextView)findViewById(R.id.text01);
        text01.setText(R.string.man_m7_1);
        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        // The whole asset is read into a byte array and handed to the GifImageView, which then
        // starts animating; the other eight tiles below repeat this pattern, and a failed read
        // leaves only that tile without animation.
        try {
            InputStream inputStream = getAssets().open("man_m7_1.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
            // the GIF stays empty if the asset can't be read
        }

        // gifImageView 02
        TextView text02 = (TextView)findViewById(R.id.text02);
        text02.setText(R.string.man_m7_7);
        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("man_m7_7.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        // gifImageView 03
        TextView text03 = (TextView)findViewById(R.id.text03);
        text03.setText(R.string.man_m7_22);
        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("man_m7_22.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        // gifImageView 04
        TextView text04 = (TextView)findViewById(R.id.text04);
        text04.setText(R.string.barra_m7_12);
        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("barra_m7_12.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        // gifImageView 05
        TextView text05 = (TextView)findViewById(R.id.text05);
        text05.setText(R.string.barra_m7_5);
        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("barra_m7_5.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        // gifImageView 06
        TextView text06 = (TextView)findViewById(R.id.text06);
        text06.setText(R.string.barra_m7_16);
        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("barra_m7_16.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }


        // gifImageView 07
        TextView text07 = (TextView)findViewById(R.id.text07);
        text07.setText(R.string.man_m7_16);
        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("man_m7_16.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        // gifImageView 08
        TextView text08 = (TextView)findViewById(R.id.text08);
        text08.setText(R.string.man_m7_21);
        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("man_m7_21.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        // gifImageView 09
        TextView text09 = (TextView)findViewById(R.id.text09);
        text09.setText(R.string.man_m7_5);
        GifImageView gif09 = (GifImageView) findViewById(R.id.gif09);
        try {
            InputStream inputStream = getAssets().open("man_m7_5.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
        }

        //secs
        TextView secs01 = (TextView)findViewById(R.id.secs01);
        // These labels are fixed text and are not tied to the countdown, which starts from 10
        // seconds.
        secs01.setText("35");
        TextView secs02 = (TextView)findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = (TextView)findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = (TextView)findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = (TextView)findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = (TextView)findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = (TextView)findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = (TextView)findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = (TextView)findViewById(R.id.secs09);
        secs09.setText("35");

        //LinearLayout
        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout) findViewById(R.id.layoutEjer09);

        //button  titulos
        final String titu01 = getString(R.string.man_m7_1);
        final String des01 = getString(R.string.Desc_man_m7_1);

        final String titu02 = getString(R.string.man_m7_7);
        final String des02 = getString(R.string.Desc_man_m7_7);

        final String titu03 = getString(R.string.man_m7_22);
        final String des03 = getString(R.string.Desc_man_m7_22);

        final String titu04 = getString(R.string.barra_m7_12);
        final String des04 = getString(R.string.Desc_barra_m7_12);

        final String titu05 = getString(R.string.barra_m7_5);
        final String des05 = getString(R.string.Desc_barra_m7_5);

        final String titu06 = getString(R.string.barra_m7_16);
        final String des06 = getString(R.string.Desc_barra_m7_16);

        final String titu07 = getString(R.string.man_m7_16);
        final String des07 = getString(R.string.Desc_man_m7_16);

        final String titu08 = getString(R.string.man_m7_21);
        final String des08 = getString(R.string.Desc_man_m7_21);

        final String titu09 = getString(R.string.man_m7_5);
        final String des09 = getString(R.string.Desc_man_m7_5);


        // Each tile sets both flags before opening the detail screen, so the running countdown
        // cancels at its next tick and onStop will not arm a resume; the user has to press
        // continue after returning.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_3.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                // The "gif" extra is the same asset name loaded into this tile above, and "video"
                // is passed through unchanged for DetailActCls to use.
                intent.putExtra("gif", "man_m7_1.gif");
                intent.putExtra("video", "yqgVG9zGJmY");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_3.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "man_m7_7.gif");
                intent.putExtra("video", "bvKir2bya_U");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_3.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "man_m7_22.gif");
                intent.putExtra("video", "CoQBvYXcNzs");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_3.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "barra_m7_12.gif");
                intent.putExtra("video", "5pr-9FUZFX0");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_3.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "barra_m7_5.gif");
                intent.putExtra("video", "uzgmDpCYrDU");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_3.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "barra_m7_16.gif");
                intent.putExtra("video", "_tMmqWRR9jo");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_3.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "man_m7_16.gif");
                intent.putExtra("video", "6CIwDijVLuQ");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_3.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "man_m7_21.gif");
                intent.putExtra("video", "M5423gYBkpU");
                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4ActivityNivel_3.this, DetailActCls.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "man_m7_5.gif");
                intent.putExtra("video", "KkApch9gRe4");
                startActivity(intent);
            }
        });


        // Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // If subscribed (Hide Banner) - true or false
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Call Ads
            setUpBottomBanner();
        }

        //progressBar Timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipping the bar makes it fill from the opposite side, so it visibly shrinks back as the
        // countdown runs.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // This prompt stays until the first tick clears textView2.
        textView2.setText(R.string.start);

        // Initialised before any button can speak, because the pause, continue and finish paths
        // all queue speech through this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //buttons
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Marking the screen canceled stops a running timer at its next tick and keeps
                // onStop from scheduling a resume before MainActivity is opened.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only pauses; when the chooser hides this screen, onStop sees isPaused and does
                // not arm a resume, so the countdown waits for continue.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(share, "Share with"));            }
        });

        ImageView buttonMenu = (ImageView)findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so the instance
                // does not need to be kept.
                DialogMenu dmenu = new  DialogMenu(Clase4ActivityNivel_3.this);
            }
        });
        ImageView buttonEditar = (ImageView)findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is not paused here; if it is running, onStop arms resumeOnStart and
                // onStart restarts it on return.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pressing continue while a countdown is already running replaces it with a new
                // one starting from the last ticked value.
                start();
            }
        });

        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The spoken cue plays first, then the flag is set; the timer cancels itself at
                // its next tick, at most 100 ms later, and timeRemaining keeps the last ticked
                // value.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());

    }

    /**
     * Starts or resumes the countdown from timeRemaining, clearing both stop flags first so the
     * new timer's ticks are not cancelled straight away.
     */
    private void start(){

        isPaused = false;
        isCanceled = false;
        // The value is captured before any old timer is cancelled, so a resume continues from the
        // last recorded tick.
        long remaining = timeRemaining;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A 100 ms interval matches the progress scale, giving one progress step per tick.
        countDownTimer = new CountDownTimer(remaining, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Handlers stop the countdown by setting flags rather than cancelling directly, so
                // this check is where the timer actually ends, up to one interval after the flag
                // changes.
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9950 ms shows "9" and the final second shows
                    // "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");

                    // For example 10000 ms gives progress 100 and 6400 ms gives 64.
                    int ms = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(ms);
                    // Saved only on unpaused ticks, so the value left behind is what the next
                    // start() resumes from.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the speech below each play only when their preference is true,
                // which is the default.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the name of the first exercise as the countdown ends.
                    String text = getResources().getString(R.string.man_m7_1);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // The transition animation is suppressed, and finishAffinity closes this activity
                // along with the others below it in the task, so back from MainActivity1 does not
                // return here.
                Intent intent = new Intent(Clase4ActivityNivel_3.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Spoken on every start(), including the automatic resume from onStart.
        if(sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the click so the resume fires only once; performClick runs
        // the continue listener, which calls start().
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is actually running; it cancels the timer directly because
        // no tick check is relied on while the screen is hidden, and it sets isPaused, which
        // start() clears again on resume.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Same as the close button: stop the timer at its next tick, finish, and open
        // MainActivity.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }


    private void setUpBottomBanner() {
        // Initialize Ads. And, also give your test device ID.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the banner shows whatever loads and nothing else reacts.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });

    }

    @Override
    public void onResume() {
        // The banner follows the activity lifecycle; it is still paused, resumed and destroyed
        // when subscription hid it and no ad was requested.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //Menu
    public class DialogMenu {
        /**
         * Builds the menu dialog from the cuadro_dialogo_menu layout, wires its three buttons and
         * shows it at once.
         */
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside can dismiss the dialog as well as the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            final ImageView menuExit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            //buttons
            menuExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Subscribed users don't see the Pro button
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                buttonPro.setVisibility(View.GONE);
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the developer's store page in whatever app handles ACTION_VIEW for
                    // that URI.
                    Intent webintent = new Intent(Intent.ACTION_VIEW);
                    webintent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(webintent);
                }
            });

            // The dialog is shown from the constructor, so creating a DialogMenu is enough to
            // display it.
            dialog.show();
        }
    }





}
