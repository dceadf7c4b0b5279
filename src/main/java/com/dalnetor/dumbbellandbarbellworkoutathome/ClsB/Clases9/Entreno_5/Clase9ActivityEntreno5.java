/*
 * Shows one workout day of eight exercises with titles, looping GIF previews and fixed durations,
 * then runs a 10-second countdown before opening the exercise runner MainActivity1. The countdown
 * state lives in the fields isPaused, isCanceled, timeRemaining and resumeOnStart. start() builds
 * a fresh timer from timeRemaining, and every tick stores the latest remaining time. Any path that
 * sets isPaused or isCanceled makes the timer cancel itself on its next tick. onStop and onStart
 * work together to suspend a running countdown while the screen is hidden and resume it on return,
 * while subscription flags in a private preferences file decide whether the bottom ad banner and
 * the menu's upgrade button appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.ClaseB_9Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase9ActivityEntreno5 extends AppCompatActivity{

    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Both flags are polled by the timer's onTick, and either one being true stops the countdown.
     * Pause, share and onStop set only isPaused; close, back and the exercise rows also set
     * isCanceled.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the countdown, starting at 10000 (10 s). Each tick overwrites it, so
     * after a pause start() resumes from the last reported value rather than from 10 s. No code
     * here resets it to 10000.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a live countdown, and consumed once by onStart to restart
     * it.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the private preferences file that holds one boolean per subscription product id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Returns false when the product key was never stored, so an unsaved subscription counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String product){
        return getPreferenceObject().getBoolean(product, false);
    }

    /**
     * Each call opens a fresh editor. commit() writes synchronously and blocks the calling thread
     * until the file is saved, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String product, boolean value){
        getPreferenceEditObject().putBoolean(product, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is set, so rotation does not recreate the
        // activity while the countdown is running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout uses generic ids (text01..08, gif01..08, secs01..08, layoutEjer01..08). Index
        // N of each must describe the same exercise as the Nth click handler below, or titles,
        // previews and detail screens will disagree.
        setContentView(R.layout.activity_clase_weider_dos_musculos);
        {
            ImageView imag = (ImageView) findViewById(R.id.image);
            imag.setImageResource(R.drawable.clases_b_09);

            TextView titulo = (TextView) findViewById(R.id.titulo);
            titulo.setText(R.string.dia7);

            TextView desc = (TextView) findViewById(R.id.desc);
            desc.setText(R.string.musculo_19);

            ((TextView) findViewById(R.id.musculo_1)).setText(R.string.musculo_1);
            ((TextView) findViewById(R.id.musculo_2)).setText(R.string.musculo_8);

            ((TextView) findViewById(R.id.text01)).setText(R.string.barra_m1_4);
            ((TextView) findViewById(R.id.text02)).setText(R.string.barra_m1_7);
            ((TextView) findViewById(R.id.text03)).setText(R.string.man_m1_16);
            ((TextView) findViewById(R.id.text04)).setText(R.string.man_m1_20);

            ((TextView) findViewById(R.id.text05)).setText(R.string.man_m8_1);
            ((TextView) findViewById(R.id.text06)).setText(R.string.man_m8_14);
            ((TextView) findViewById(R.id.text07)).setText(R.string.barra_m8_5);
            ((TextView) findViewById(R.id.text08)).setText(R.string.barra_m8_2);

            {
                // Each block reads the whole GIF asset into memory and hands the bytes to the
                // view. If the asset is missing, the IOException is swallowed and that preview
                // stays blank while the rest of the screen still loads. The file name must match
                // the "gif" extra of the same row.
                GifImageView gifImageView= (GifImageView) findViewById(R.id.gif01);
                try {
                    gifImageView.setBytes(IOUtils.toByteArray(getAssets().open("barra_m1_4.gif")));
                    gifImageView.startAnimation();
                } catch (IOException ex) {
                }
            }

            {
                GifImageView gifImageView= (GifImageView) findViewById(R.id.gif02);
                try {
                    gifImageView.setBytes(IOUtils.toByteArray(getAssets().open("barra_m1_7.gif")));
                    gifImageView.startAnimation();
                } catch (IOException ex) {
                }
            }

            {
                GifImageView gifImageView= (GifImageView) findViewById(R.id.gif03);
                try {
                    gifImageView.setBytes(IOUtils.toByteArray(getAssets().open("man_m1_16.gif")));
                    gifImageView.startAnimation();
                } catch (IOException ex) {
                }
            }

            {
                GifImageView gifImageView= (GifImageView) findViewById(R.id.gif04);
                try {
                    gifImageView.setBytes(IOUtils.toByteArray(getAssets().open("man_m1_20.gif")));
                    gifImageView.startAnimation();
                } catch (IOException ex) {
                }
            }

            {
                GifImageView gifImageView= (GifImageView) findViewById(R.id.gif05);
                try {
                    gifImageView.setBytes(IOUtils.toByteArray(getAssets().open("man_m8_1.gif")));
                    gifImageView.startAnimation();
                } catch (IOException ex) {
                }
            }

            {
                GifImageView gifImageView= (GifImageView) findViewById(R.id.gif06);
                try {
                    gifImageView.setBytes(IOUtils.toByteArray(getAssets().open("man_m8_14.gif")));
                    gifImageView.startAnimation();
                } catch (IOException ex) {
                }
            }

            {
                GifImageView gifImageView= (GifImageView) findViewById(R.id.gif07);
                try {
                    gifImageView.setBytes(IOUtils.toByteArray(getAssets().open("barra_m8_5.gif")));
                    gifImageView.startAnimation();
                } catch (IOException ex) {
                }
            }

            {
                GifImageView gifImageView= (GifImageView) findViewById(R.id.gif08);
                try {
                    gifImageView.setBytes(IOUtils.toByteArray(getAssets().open("barra_m8_2.gif")));
                    gifImageView.startAnimation();
                } catch (IOException ex) {
                }
            }

            ((TextView) findViewById(R.id.secs01)).setText("35");
            ((TextView) findViewById(R.id.secs02)).setText("35");
            ((TextView) findViewById(R.id.secs03)).setText("35");
            ((TextView) findViewById(R.id.secs04)).setText("35");

            ((TextView) findViewById(R.id.secs05)).setText("35");
            ((TextView) findViewById(R.id.secs06)).setText("35");
            ((TextView) findViewById(R.id.secs07)).setText("35");
            ((TextView) findViewById(R.id.secs08)).setText("35");
        }

        // Tapping a row opens DetailActCls for that exercise; the row-to-asset pairing here must
        // match the text and GIF setup above.
        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);

        // Titles and descriptions are resolved once as final locals so the anonymous listeners
        // below can capture them.
        final String titu01 = getString(R.string.barra_m1_4);
        final String des01 = getString(R.string.Desc_barra_m1_4);

        final String titu02 = getString(R.string.barra_m1_7);
        final String des02 = getString(R.string.Desc_barra_m1_7);

        final String titu03 = getString(R.string.man_m1_16);
        final String des03 = getString(R.string.Desc_man_m1_16);

        final String titu04 = getString(R.string.man_m1_20);
        final String des04 = getString(R.string.Desc_man_m1_20);

        final String titu05 = getString(R.string.man_m8_1);
        final String des05 = getString(R.string.Desc_man_m8_1);

        final String titu06 = getString(R.string.man_m8_14);
        final String des06 = getString(R.string.Desc_man_m8_14);

        final String titu07 = getString(R.string.barra_m8_5);
        final String des07 = getString(R.string.Desc_barra_m8_5);

        final String titu08 = getString(R.string.barra_m8_2);
        final String des08 = getString(R.string.Desc_barra_m8_2);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes a running countdown cancel itself on its next tick.
                // Because isPaused is now true, onStop will not schedule an automatic resume, so
                // the user must press continue after returning.
                isPaused = true;
                isCanceled = true;
                // DetailActCls receives the extras "titulo", "desc", "gif" and "video". The gif
                // value is an asset file name, and the video value is passed through as a plain
                // string.
                Intent enviar = new Intent(Clase9ActivityEntreno5.this, DetailActCls.class);
                enviar.putExtra("titulo", titu01);
                enviar.putExtra("desc", des01);
                enviar.putExtra("gif", "barra_m1_4.gif");
                enviar.putExtra("video", "8MSIKTs9b24");
                startActivity(enviar);
            }
        });
        // Same pattern as the first row for each remaining exercise; only the strings, asset name
        // and video value differ.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent enviar = new Intent(Clase9ActivityEntreno5.this, DetailActCls.class);
                enviar.putExtra("titulo", titu02);
                enviar.putExtra("desc", des02);
                enviar.putExtra("gif", "barra_m1_7.gif");
                enviar.putExtra("video", "ECw9noQZVXE");
                startActivity(enviar);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent enviar = new Intent(Clase9ActivityEntreno5.this, DetailActCls.class);
                enviar.putExtra("titulo", titu03);
                enviar.putExtra("desc", des03);
                enviar.putExtra("gif", "man_m1_16.gif");
                enviar.putExtra("video", "9JRRe3zgWZE");
                startActivity(enviar);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent enviar = new Intent(Clase9ActivityEntreno5.this, DetailActCls.class);
                enviar.putExtra("titulo", titu04);
                enviar.putExtra("desc", des04);
                enviar.putExtra("gif", "man_m1_20.gif");
                enviar.putExtra("video", "P_jkzJaUPWI");
                startActivity(enviar);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent enviar = new Intent(Clase9ActivityEntreno5.this, DetailActCls.class);
                enviar.putExtra("titulo", titu05);
                enviar.putExtra("desc", des05);
                enviar.putExtra("gif", "man_m8_1.gif");
                enviar.putExtra("video", "pepNEunDZx4");
                startActivity(enviar);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent enviar = new Intent(Clase9ActivityEntreno5.this, DetailActCls.class);
                enviar.putExtra("titulo", titu06);
                enviar.putExtra("desc", des06);
                enviar.putExtra("gif", "man_m8_14.gif");
                enviar.putExtra("video", "srnTNb93xU4");
                startActivity(enviar);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent enviar = new Intent(Clase9ActivityEntreno5.this, DetailActCls.class);
                enviar.putExtra("titulo", titu07);
                enviar.putExtra("desc", des07);
                enviar.putExtra("gif", "barra_m8_5.gif");
                enviar.putExtra("video", "1mcKbZd7SlA");
                startActivity(enviar);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent enviar = new Intent(Clase9ActivityEntreno5.this, DetailActCls.class);
                enviar.putExtra("titulo", titu08);
                enviar.putExtra("desc", des08);
                enviar.putExtra("gif", "barra_m8_2.gif");
                enviar.putExtra("video", "ePEQpEVbALU");
                startActivity(enviar);
            }
        });

        //banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true. The biyearly and yearly flags
        // are read only inside that branch, so when monthly is false an ad is requested whatever
        // they hold.
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Loads an ad into the banner view for users without the monthly flag.
            setUpBottomBanner();
        }

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it run from the opposite end, so the bar drains in
        // reverse as progress values shrink tick by tick.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);

        // This label stays until the first tick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // The TTS manager is created and initialised here, before any button or timer callback can
        // queue text on it.
        ttsManager.init(this);

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops a still-running timer at its next tick even after finish(), and
                // ClaseB_9Activity is then started explicitly.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_9Activity.class));
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so sharing stops the countdown and onStop will not
                // auto-resume it; the continue button restarts it.
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                        + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView menu = findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so creating the
                // object is all that is needed.
                new Clase9ActivityEntreno5.DialogMenu(Clase9ActivityEntreno5.this);
            }
        });

        ImageView editar = findViewById(R.id.buttonEditar);
        editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other navigation buttons, this one leaves both flags alone. A running
                // countdown is therefore suspended by onStop and restarted by onStart when the
                // user comes back.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Default preferences supply the "voz" switch that gates TTS and the "pito" switch that
        // gates the whistle, both read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final ImageView btncontinuar = (ImageView) findViewById(R.id.continuar);
        btncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart also reaches start() through this listener via performClick to resume
                // after the activity was hidden.
                start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause phrase is queued before isPaused is set. The timer then cancels itself
                // on its next tick, about one 100 ms interval later.
                boolean cont_voz = sharedPref.getBoolean("voz", true);
                if (cont_voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
              isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Starts or resumes the countdown from timeRemaining. Both flags are cleared first; otherwise
     * the new timer's first tick would see a leftover flag and cancel at once.
     */
    private void start(){
        isPaused = false;
        isCanceled = false;
        long timeRemaining1 = timeRemaining;
        // Cancels any previous timer so that two timers never tick together and overwrite
        // timeRemaining, for example after a double tap on continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms. With 4550 ms left, the label shows 4 (4550/1000) and progress is 45
        // (4550/100); at the initial 10000 ms, progress is 100.
        countDownTimer = new CountDownTimer(timeRemaining1, 100) {
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick is how pause and cancel take effect. timeRemaining
                // keeps the value of the last uncancelled tick, so a resume can replay up to one
                // interval.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + (millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished/100);

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs when the countdown reaches zero. It plays an optional whistle, speaks the first
            // exercise's name if voice is on, empties the bar and opens the runner screen.
            public void onFinish() {
                boolean escapito = sharedPref.getBoolean("pito", true);
                if (escapito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean cont_voz = sharedPref.getBoolean("voz", true);
                if (cont_voz) {
                    String ejer1 = getResources().getString(R.string.barra_m1_4);
                    ttsManager.initQueue(ejer1);
                }
                progressBar.setProgress(0);
                // overridePendingTransition(0, 0) suppresses the switch animation. finishAffinity
                // closes this activity and those below it in the task that share its affinity, so
                // Back from MainActivity1 does not return here.
                Intent intent = new Intent(Clase9ActivityEntreno5.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // The start phrase is queued after the timer begins, so it is spoken over the first ticks.
        boolean cont_voz = sharedPref.getBoolean("voz", true);
        if (cont_voz) {
            String start = getResources().getString(R.string.start2);
            ttsManager.initQueue(start);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the click so the restart happens only once. performClick goes
        // through the continue listener, which calls start() with the saved timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended. If the user had paused,
        // cancelled or never started it, resumeOnStart stays false and nothing restarts on return.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed(){
        // Replaces the default Back behaviour: it cancels the countdown, finishes, and explicitly
        // starts ClaseB_9Activity.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_9Activity.class));
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener callbacks below only
        // delegate to the superclass.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These lifecycle methods forward resume, pause and destroy to the AdView. The null checks
        // cover a layout in which findViewById found no banner.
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

    /**
     * Builds and shows the menu dialog as soon as it is constructed. As an inner class, it uses
     * the activity's preference helpers and startActivity.
     */
    public class DialogMenu {

        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            // The title feature must be requested before setContentView. The transparent window
            // background leaves only the inflated layout visible, not the default dialog frame.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button pro = dialog.findViewById(R.id.buttonPro);
            Button apps = dialog.findViewById(R.id.buttonOtherApps);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // The upgrade button is hidden only when the monthly flag is set; in every other case
            // it stays visible.
            boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
            if (monthly) {
                pro.setVisibility(View.GONE);
            } else {
                boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                if (!biyearly) {
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            }

            pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the subscription screen and leaves the dialog open behind it.
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });
            apps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a Play Store developer page with ACTION_VIEW, letting the system
                    // choose the app that handles it.
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                    startActivity(i);
                }
            });

            dialog.show();
        }
    }
}
