/*
 * Shows one workout day of eight exercises, each with an animated GIF preview, and runs a
 * ten-second countdown before the workout starts. onCreate fills the views and links each exercise
 * row to a detail screen. It also wires the continue, pause, close, share, menu and settings
 * buttons. start() builds a countdown that stores the time left in timeRemaining on every tick, so
 * any pause only stops the ticking and the next start() resumes from the last stored value. When
 * the countdown ends it opens MainActivity1 and closes this activity together with those below it
 * in the task. Subscription flags in a private preference file decide whether the bottom banner ad
 * loads and whether the menu shows the pro button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.ClaseB_12Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase12ActivityEntreno4 extends AppCompatActivity {

    //Adlos
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the subscription preference file in private mode (0). The read and write helpers below
     * both go through it, so they see the same keys.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for an id that was never saved, so a user with no stored flag counts as not
     * subscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        return getPreferenceObject().getBoolean(subscribeId, false);
    }
    /**
     * commit writes synchronously on the calling thread; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String subscribeId, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(subscribeId, isSubscribed).commit();
    }
    // AdMob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Bottom banner. It is hidden without loading an ad when the monthly flag is set, and it
     * receives the activity's resume, pause and destroy calls.
     */
    private AdView mBottomBanner;


    /**
     * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) switches; every
     * read uses true as the default. They are read at the moment of use, so a change made in
     * settings applies on the next cue.
     */
    private SharedPreferences sharedPref;
    /**
     * Driven by the countdown as remaining ms / 100, so a full 10000 ms gives 100 and 2500 ms
     * gives 25.
     */
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, refreshed on every live tick.
     */
    private TextView textView;
    /**
     * Shows the start prompt until the first live tick clears it.
     */
    private TextView textView2;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause button, the exercise rows and share. The next tick sees it and cancels the
     * timer, leaving timeRemaining at its last live value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through close, back or an exercise row. The tick handler and onStop treat
     * it exactly like isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, starting at 10 s. Each live tick updates it, and start() uses it as the
     * length of the next timer, which is how a resume continues where the countdown stopped.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart restarts it. A
     * countdown the user paused stays paused after coming back.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and drop the
        // countdown fields, which are never written to the bundle.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_weider_dos_musculos);

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Info
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia4);

        final TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.musculo_13);

        final TextView musculo_1 = findViewById(R.id.musculo_1);
        musculo_1.setText(R.string.musculo_8);

        final TextView musculo_2 = findViewById(R.id.musculo_2);
        musculo_2.setText(R.string.musculo_9);

        final TextView text01 = findViewById(R.id.text01);
        // Row labels use the same string resources as the titles later sent to the detail screen,
        // so the two always match.
        text01.setText(R.string.man_m8_1);

        final TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.man_m8_15);

        final TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.barra_m8_9);

        final TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.barra_m8_7);

        final TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.man_m9_6);

        final TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.man_m9_7);

        final TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.barra_m9_10);

        final TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.barra_m9_12);

        // Nombre de los gif
        final GifImageView gif01 = findViewById(R.id.gif01);
        // The GIF asset is read fully into memory and handed to the view. An IOException is
        // swallowed, so that preview stays blank while the rest of the screen still loads; the
        // same pattern repeats for all eight previews.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets()
                    .open("man_m8_1.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gif02 = findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets()
                    .open("man_m8_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gif03 = findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets()
                    .open("barra_m8_9.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }
        final GifImageView gif04 = findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets()
                    .open("barra_m8_7.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }
        final GifImageView gif05 = findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets()
                    .open("man_m9_6.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }
        final GifImageView gif06 = findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets()
                    .open("man_m9_7.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }
        final GifImageView gif07 = findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets()
                    .open("barra_m9_10.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }
        final GifImageView gif08 = findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets()
                    .open("barra_m9_12.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }



        //Segundos
        final TextView secs01 = findViewById(R.id.secs01);
        // Every exercise is labelled 35 seconds. These labels are display only; the countdown here
        // does not read them.
        secs01.setText("35");

        final TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");

        final TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");

        final TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");

        final TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("35");

        final TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("35");

        final TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("35");

        final TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("35");
        //*********************************************************************************************************************
        // Se definen los layouts
        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);

        //Se definen los textos y el gif
        final String titu01 = getString(R.string.man_m8_1);
        final String des01 = getString(R.string.Desc_man_m8_1);
        final String dev01 = "man_m8_1.gif";
        final String devpro01 = "pepNEunDZx4";

        final String titu02 = getString(R.string.man_m8_15);
        final String des02 = getString(R.string.Desc_man_m8_15);
        final String dev02 = "man_m8_15.gif";
        final String devpro02 = "ClC3hbqmor0";

        final String titu03 = getString(R.string.barra_m8_9);
        final String des03 = getString(R.string.Desc_barra_m8_9);
        final String dev03 = "barra_m8_9.gif";
        final String devpro03 = "psuFzZ1UwhE";

        final String titu04 = getString(R.string.barra_m8_7);
        final String des04 = getString(R.string.Desc_barra_m8_7);
        final String dev04 = "barra_m8_7.gif";
        final String devpro04 = "ArEkpNtyN3k";

        final String titu05 = getString(R.string.man_m9_6);
        final String des05 = getString(R.string.Desc_man_m9_6);
        final String dev05 = "man_m9_6.gif";
        final String devpro05 = "n9V9yrCnZoc";

        final String titu06 = getString(R.string.man_m9_7);
        final String des06 = getString(R.string.Desc_man_m9_7);
        final String dev06 = "man_m9_7.gif";
        final String devpro06 = "P0K-WxUm-OA";

        final String titu07 = getString(R.string.barra_m9_10);
        final String des07 = getString(R.string.Desc_barra_m9_10);
        final String dev07 = "barra_m9_10.gif";
        final String devpro07 = "ochDgxyniyw";

        final String titu08 = getString(R.string.barra_m9_12);
        final String des08 = getString(R.string.Desc_barra_m9_12);
        final String dev08 = "barra_m9_12.gif";
        final String devpro08 = "UpeQDYAVK2s";

        //****************************************************************************************************************
        //Click en ejercicio
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the next tick cancel the countdown. Because isPaused is
                // already true, onStop will not arm resumeOnStart, so after returning the user
                // must press continue.
                isPaused = true;
                isCanceled = true;
                // Extras go under the keys titulo, desc, gif and video. The other seven rows send
                // the same keys with their own values.
                Intent intent = new Intent(Clase12ActivityEntreno4.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", dev01);
                intent.putExtra("video", devpro01);
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno4.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", dev02);
                intent.putExtra("video", devpro02);
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno4.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", dev03);
                intent.putExtra("video", devpro03);
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno4.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", dev04);
                intent.putExtra("video", devpro04);
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno4.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", dev05);
                intent.putExtra("video", devpro05);
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno4.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", dev06);
                intent.putExtra("video", devpro06);
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno4.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", dev07);
                intent.putExtra("video", devpro07);
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno4.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", dev08);
                intent.putExtra("video", devpro08);
                startActivity(intent);

            }
        });
        //******************************************** PROGRAMA ADLOS *****************************
        //Adlos
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A true monthly flag hides the banner without loading anything; the nested biyearly and
        // yearly branches set the same GONE state. When the monthly flag is false,
        // setUpBottomBanner loads an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner .setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner .setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner .setVisibility(View.GONE);
                }
            }
        }else
            setUpBottomBanner();

        //Programa Rotar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite side as the countdown lowers
        // its progress.
        progressBar.setRotation(180);

        // Vistas de la cuenta regresiva
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);
        // One TTS instance is created here and shared by start(), onFinish and the pause button to
        // queue spoken cues.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel flag makes any pending tick stop the timer. Finishing this activity
                // before opening ClaseB_12Activity keeps it out of the back stack.
                isCanceled = true;
                Clase12ActivityEntreno4.this.finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_12Activity.class));
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing pauses the countdown. Because isPaused is set, onStop will not
                // auto-resume it, so the user presses continue on return.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        //Para hacer click en el icono para el menu
        final ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so the new
                // instance needs no further calls.
                DialogMenu cdd=new DialogMenu(Clase12ActivityEntreno4.this);
            }
        });
        //Para hacer click en el icono botton editar
        final ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening settings leaves the flags alone. If the countdown is running, onStop
                // pauses it and onStart resumes it on return.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Load Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button starts a fresh countdown and resumes a paused one; start()
                // decides the length from timeRemaining.
                start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause cue is spoken only when the voz switch is on. The timer is not
                // cancelled here; the flag stops it on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;

            }
        });

        onNewIntent(getIntent());

    }

    /**
     * Starts or resumes the countdown from the remaining time and opens the
     * workout screen when it finishes.
     */
    private void start() {

        // Both flags must be cleared first. Leaving either one set would make the new timer cancel
        // itself on its first tick.
        isPaused = false;
        isCanceled = false;

        // Cancels any earlier timer so two timers never update the views and timeRemaining at
        // once, for example after pressing continue twice.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for timeRemaining ms with 100 ms ticks. After a pause at 6400 ms, a resume builds a
        // 6400 ms timer.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer is cancelled from inside the tick because the pause handlers only set
                // flags. A cancelled tick skips the update, so timeRemaining keeps the last live
                // value.
                if(isPaused || isCanceled)
                    this.cancel();
                else {
                    // Integer division floors the value: 9950 ms shows 9, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // The whistle and the spoken cue follow the pito and voz switches, both on by
                // default. The spoken text is the first exercise's title.
                if (sharedPref.getBoolean("pito", true)){SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.man_m8_1);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase12ActivityEntreno4.this, MainActivity1.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to the workout screen immediate.
                // finishAffinity then closes this activity and those below it with the same
                // affinity, so going back from MainActivity1 does not reach the countdown.
                overridePendingTransition(0,0);
                finishAffinity();
            }

        }.start();
        // The start cue is queued after the timer starts, so it plays on every start and every
        // resume.
        if (sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes by clicking the continue button, so the restart goes through the same start()
        // path as a user tap. The flag is cleared first so it fires only once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; a user pause or cancel is left
        // unchanged. Cancelling here stops ticks while the activity is hidden, for example when
        // another app is in front.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed(){
        // Back does what the close button does: it stops the countdown and goes to
        // ClaseB_12Activity instead of the previous screen.
        isCanceled = true;
        Clase12ActivityEntreno4.this.finish();
        startActivity(new Intent(Clase12ActivityEntreno4.this, ClaseB_12Activity.class));
    }
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device, so that device receives test ads
        // instead of live ones.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // The listener callbacks are empty. Loading and closing the ad trigger no extra work.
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
        // Forwards the activity's resume to the banner so it can pick up ad refreshing again.
        // onPause below stops it while the activity is not in front.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    //**********************Menu****************************
    public class DialogMenu {

        /**
         * Builds the menu dialog with no title bar and a transparent window background, so only
         * the layout's own shapes show. It is cancelable, so back or a touch outside closes it.
         * The dialog is shown at the end of the constructor.
         */
        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps= (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //Subs
            if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId))
            {
                if(!getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                {
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            }
            else
            {
                // The pro button is hidden only when the monthly flag is true. Otherwise it stays
                // visible and opens SubsActivity.
                buttonPro.setVisibility(View.GONE);
            }

            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens the developer's store page in whichever app handles the link.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }
}
