/*
 * Runs one workout-day screen that lists eight exercises with looping GIFs and fixed "35" labels,
 * then counts down a 10-second get-ready timer before launching the first exercise screen.
 * onCreate fills the views, wires the click handlers and decides whether to show a banner ad.
 * start() builds the countdown, and the pause, exercise, share and lifecycle paths stop it by
 * setting isPaused or isCanceled, which the next tick checks. timeRemaining carries the remaining
 * milliseconds across stops, so restarting resumes rather than resets. Subscription flags come
 * from a private preference file, while voice and whistle options come from the default
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.ClaseB_12Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one training day: it shows the exercises, lets the user open each one's detail
 * screen, and runs the lead-in countdown that hands off to MainActivity1.
 */
public class Clase12ActivityEntreno10 extends AppCompatActivity {

    /**
     * Bottom ad banner; it stays in the layout but is hidden when the monthly subscription flag is
     * set.
     */
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preference file that holds the subscription booleans, separate from the
     * default preferences used for voice and whistle.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Always resolves through the application context, so every caller reads the same file
     * whichever context is current.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    /**
     * Returns a fresh editor each call, so its changes only apply when the caller commits it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Reads one subscription flag; a key that was never written reads as false, meaning not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;

    /**
     * Speech helper, created and initialised once in onCreate and used for the start, pause and
     * finish announcements.
     */
    private TTSManager ttsManager = null;

    /**
     * isPaused and isCanceled are only checked on the next timer tick; setting either one makes
     * that tick cancel the countdown instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left on the lead-in countdown, starting at 10000 (10 s). Each tick overwrites
     * it, so a later start() continues from where the timer stopped.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches, both treated
     * as on when absent.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, which also means a rotation never recreates the activity and resets
        // timeRemaining.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Shared two-muscle layout; the code below fills in this day's image, title, muscle names
        // and eight exercise rows.
        setContentView(R.layout.activity_clase_weider_dos_musculos);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia13);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.musculo_22);

        TextView texto01 = (TextView) findViewById(R.id.musculo_1);
        texto01.setText(R.string.musculo_2);
        TextView texto05 = (TextView) findViewById(R.id.musculo_2);
        texto05.setText(R.string.musculo_9);

        TextView text01 = (TextView) findViewById(R.id.text01);
        text01.setText(R.string.man_m2_1);
        TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.barra_m2_3);
        TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.man_m2_5);
        TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.barra_m2_17);
        TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.man_m9_3);
        TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.barra_m9_8);
        TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.man_m9_10);
        TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.barra_m9_1);

        // Each GIF asset is read fully into memory and handed to its view. If an asset fails to
        // open, the IOException is swallowed and that view simply shows no animation while the
        // others still load.
        GifImageView gifImageView01 = (GifImageView) findViewById(R.id.gif01);
        try {
            byte[] bytes01 = IOUtils.toByteArray(getAssets().open("man_m2_1.gif"));
            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView02 = (GifImageView) findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(getAssets().open("barra_m2_3.gif"));
            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView03 = (GifImageView) findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(getAssets().open("man_m2_5.gif"));
            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView04 = (GifImageView) findViewById(R.id.gif04);
        try {
            byte[] bytes04 = IOUtils.toByteArray(getAssets().open("barra_m2_17.gif"));
            gifImageView04.setBytes(bytes04);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView05 = (GifImageView) findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(getAssets().open("man_m9_3.gif"));
            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView06 = (GifImageView) findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(getAssets().open("barra_m9_8.gif"));
            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView07 = (GifImageView) findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(getAssets().open("man_m9_10.gif"));
            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView08 = (GifImageView) findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(getAssets().open("barra_m9_1.gif"));
            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException ex) {
        }

        // All eight rows show the same fixed "35" label; the countdown below does not use these
        // values.
        TextView secs01 = (TextView) findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = (TextView) findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = (TextView) findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = (TextView) findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = (TextView) findViewById(R.id.secs08);
        secs08.setText("35");

        LinearLayout tvEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout tvEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout tvEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout tvEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout tvEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout tvEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout tvEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout tvEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        // Titles and descriptions are resolved once here, marked final so the click listeners
        // below can capture them and pass them to the detail screen.
        final String titu01 = getString(R.string.man_m2_1);
        final String des01 = getString(R.string.Desc_man_m2_1);
        final String titu02 = getString(R.string.barra_m2_3);
        final String des02 = getString(R.string.Desc_barra_m2_3);
        final String titu03 = getString(R.string.man_m2_5);
        final String des03 = getString(R.string.Desc_man_m2_5);
        final String titu04 = getString(R.string.barra_m2_17);
        final String des04 = getString(R.string.Desc_barra_m2_17);
        final String titu05 = getString(R.string.man_m9_3);
        final String des05 = getString(R.string.Desc_man_m9_3);
        final String titu06 = getString(R.string.barra_m9_8);
        final String des06 = getString(R.string.Desc_barra_m9_8);
        final String titu07 = getString(R.string.man_m9_10);
        final String des07 = getString(R.string.Desc_man_m9_10);
        final String titu08 = getString(R.string.barra_m9_1);
        final String des08 = getString(R.string.Desc_barra_m9_1);

        // Each row opens the shared detail activity with its own title, description, GIF asset
        // name and "video" extra; the eight listeners differ only in those values.
        tvEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops any running countdown on its next tick. Because
                // isPaused is then true, onStop will not arm resumeOnStart, so after returning the
                // user has to press continue again.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno10.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "man_m2_1.gif");
                intent.putExtra("video", "EsdA3JnQwq8");
                startActivity(intent);
            }
        });

        tvEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno10.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "barra_m2_3.gif");
                intent.putExtra("video", "HTWaWHZBueY");
                startActivity(intent);
            }
        });

        tvEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno10.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "man_m2_5.gif");
                intent.putExtra("video", "X7u6Itq9aTI");
                startActivity(intent);
            }
        });

        tvEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno10.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "barra_m2_17.gif");
                intent.putExtra("video", "bH4BnTbBrf0");
                startActivity(intent);
            }
        });

        tvEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno10.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "man_m9_3.gif");
                intent.putExtra("video", "zvabFPcYVcs");
                startActivity(intent);
            }
        });

        tvEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno10.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "barra_m9_8.gif");
                intent.putExtra("video", "ZKWJK4TNk4k");
                startActivity(intent);
            }
        });

        tvEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno10.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "man_m9_10.gif");
                intent.putExtra("video", "8xUcnn-GH7U");
                startActivity(intent);
            }
        });

        tvEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno10.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "barra_m9_1.gif");
                intent.putExtra("video", "BcYNMC6P5To");
                startActivity(intent);
            }
        });

        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the ad is requested.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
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

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so as progress falls from 100 toward 0 it empties
        // from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // Initialised before any button can trigger speech, because start(), the pause button and
        // onFinish all queue text through this manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView btnBack = (ImageView) findViewById(R.id.buttonClose);
        // Closing cancels the countdown and returns to the day list; finish() is called before
        // starting the list, so this screen is not left on the back stack.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseB_12Activity.class));
            }
        });

        ImageView btnCompartir = (ImageView) findViewById(R.id.buttonShare);
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing only pauses. The share chooser then triggers onStop, which skips
                // auto-resume because isPaused is already true.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView btnSettings = (ImageView) findViewById(R.id.buttonMenu);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu builds and shows its dialog inside the constructor, so the instance is
                // not kept.
                new DialogMenu(Clase12ActivityEntreno10.this);
            }
        });

        ImageView btnEditar = (ImageView) findViewById(R.id.buttonEditar);
        btnEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening settings does not pause the timer itself; onStop pauses a running
                // countdown and onStart resumes it on return.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Loaded after the speech manager exists and before any listener that reads it can fire.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Used both for the first start and for resuming, since start() always continues
                // from timeRemaining.
                start();
            }
        });

        // Pausing announces the pause if speech is enabled and then sets the flag; the countdown
        // actually stops on its next tick, keeping the last stored timeRemaining.
        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mensaje01;
                if (sharedPref.getBoolean("voz", true)) {
                    mensaje01 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje01);
                }
                isPaused = true;
            }
        });

        // Passes the launching intent to onNewIntent once the views are ready.
        onNewIntent(getIntent());
    }

    /**
     * Clears both flags and replaces any existing timer with a new one that starts from
     * timeRemaining, so a double tap never leaves two countdowns running.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Built with timeRemaining and a 100 ms value. The first run counts from 10000; after a
        // pause at 6400 ms it counts from 6400 instead.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Here the flags set elsewhere take effect. The timer cancels itself and leaves
                // timeRemaining at the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9950 ms shows "9" and anything under 1000 ms
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress is in tenths of a second: 10000 ms gives 100 and 4500 ms gives 45,
                    // so a full countdown spans 0 to 100.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    // Saved on every tick so a stop between ticks loses at most one interval.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                String mensaje02;

                // Whistle and speech are each skipped only when their preference is explicitly
                // false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the first exercise's name, matching the activity opened next.
                    mensaje02 = getResources().getString(R.string.man_m2_1);
                    ttsManager.initQueue(mensaje02);
                }

                progressBar.setProgress(0);
                // Hands off to the first exercise screen with no transition animation.
                Intent intent = new Intent(Clase12ActivityEntreno10.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the same task,
                // so Back from the exercise flow does not return here.
                finishAffinity();
            }
        };

        // The start announcement is queued only after the timer is running, so speech and
        // countdown begin together.
        countDownTimer.start();

        if (sharedPref.getBoolean("voz", true)) {
            String mensaje02;
            mensaje02 = getResources().getString(R.string.start2);
            ttsManager.initQueue(mensaje02);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts through the continue button, which calls start() and so resumes from the stored
        // timeRemaining. The flag is cleared first so only one restart happens.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume. One
        // already paused or canceled by the user stays stopped when the activity returns.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Same as the close button: cancel the countdown, finish, and reopen the day list.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseB_12Activity.class));
    }

    /**
     * Loads the banner with a request built with a test-device entry; the listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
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
        // The banner field is set in onCreate, and these lifecycle hooks forward resume, pause and
        // destroy to the ad view so it tracks the activity.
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
     * Menu dialog built and shown directly from the constructor; it reads the subscription flags
     * through the outer activity.
     */
    public class DialogMenu {

        DialogMenu(Context ctxt) {

            final Dialog dialog = new Dialog(ctxt);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back closes it just like the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button btnOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // As with the banner, the monthly flag alone hides the upgrade button; the nested
            // checks only set the same GONE state again.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                btnPro.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    btnPro.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        btnPro.setVisibility(View.GONE);
                    }
                }
            }

            btnPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the subscription screen from the application context, leaving the
                    // dialog open underneath.
                    startActivity(new Intent(getApplicationContext(), SubsActivity.class));
                }
            });

            btnOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a store developer page in whatever app handles the view intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }
}
