/*
 * Shows one workout day for two muscle groups with eight exercises, each with a title, a looping
 * GIF read from assets and a fixed label, and runs a 10-second lead-in countdown before opening
 * the workout screen MainActivity1. The countdown is driven by start() and the shared flags
 * isPaused and isCanceled: pausing, sharing, tapping an exercise, closing or going back sets them,
 * and the next timer tick then cancels the timer. timeRemaining keeps the last ticked value so a
 * later start() resumes from there, and onStop/onStart use resumeOnStart to stop a running
 * countdown when the activity leaves view and restart it on return. Subscription flags in a
 * private preference file decide whether the bottom banner ad loads, while voice and whistle
 * options come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase12ActivityEntreno14 extends AppCompatActivity {

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so ad requests from the
     * matching device are served as test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * Default shared preferences, where the "voz" key gates the TTS cues and "pito" gates the
     * whistle, both reading as true when never saved.
     */
    private SharedPreferences sharedPref; //sonid or voz

    /**
     * Private preference file that holds the subscription flags, kept apart from the default
     * preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    private TTSManager ttsManager = null;

    /**
     * Checked on every timer tick, where true makes the timer cancel itself; timeRemaining keeps
     * the value from the last active tick.
     */
    private boolean isPaused = false;
    /**
     * Set by exercise taps, the close button and back; start() clears it again, so even a canceled
     * countdown resumes from timeRemaining when play is pressed.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds still to count, starting at 10000 (10 s) and overwritten on each active tick,
     * e.g. a pause at 6400 makes the next start() build a 6400 ms timer.
     */
    private long timeRemaining = 10000;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart restarts it once and then clears
     * it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored subscription is treated as
     * unsubscribed and the banner ad is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes to disk synchronously before returning, on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity, which would reset
        // timeRemaining and the flags to their starting values.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Every view id looked up below must exist in this layout; findViewById returns null for a
        // missing id and the following call on it would throw.
        setContentView(R.layout.activity_clase_weider_dos_musculos);


        //imagen
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        //titulo de rutina y del musculo:
        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(R.string.dia19);

        TextView txtDesc = findViewById(R.id.desc);
        txtDesc.setText(R.string.musculo_22);

        //musculos a trabajar
        TextView txtMusculo_1 = findViewById(R.id.musculo_1);
        txtMusculo_1.setText(R.string.musculo_2);
        TextView txtMusculo_2 = findViewById(R.id.musculo_2);
        txtMusculo_2.setText(R.string.musculo_9);

        //textos de ejercicios Musculo_1

        TextView txtejer01 = findViewById(R.id.text01);
        // Exercises one to four sit under the first muscle label and five to eight under the
        // second; each title string, GIF asset name and detail intent below use the same exercise
        // key.
        txtejer01.setText(R.string.man_m2_1);
        TextView txtejer02 = findViewById(R.id.text02);
        txtejer02.setText(R.string.barra_m2_12);
        TextView txtejer03 = findViewById(R.id.text03);
        txtejer03.setText(R.string.man_m2_3);
        TextView txtejer04 = findViewById(R.id.text04);
        txtejer04.setText(R.string.barra_m2_2);

        //textos de ejercicios Musculo_2

        TextView txtejer05 = findViewById(R.id.text05);
        txtejer05.setText(R.string.man_m9_3);
        TextView txtejer06 = findViewById(R.id.text06);
        txtejer06.setText(R.string.man_m9_7);
        TextView txtejer07 = findViewById(R.id.text07);
        txtejer07.setText(R.string.barra_m9_1);
        TextView txtejer08 = findViewById(R.id.text08);
        txtejer08.setText(R.string.barra_m9_5);

        //Carga los GIF
        final GifImageView gifView01 = findViewById(R.id.gif01);
        // The whole asset is read into a byte array and handed to the GIF view; an IOException,
        // such as a missing asset, is caught so only this view stays empty and the next GIF still
        // loads.
        try {
            final String gifName01 = "man_m2_1.gif";
            gifView01.setBytes(IOUtils.toByteArray(getAssets().open(gifName01)));
            gifView01.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gifView02 = findViewById(R.id.gif02);
        try {
            final String gifName02 = "barra_m2_12.gif";
            gifView02.setBytes(IOUtils.toByteArray(getAssets().open(gifName02)));
            gifView02.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gifView03 = findViewById(R.id.gif03);
        try {
            final String gifName03 = "man_m2_3.gif";
            gifView03.setBytes(IOUtils.toByteArray(getAssets().open(gifName03)));
            gifView03.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gifView04 = findViewById(R.id.gif04);
        try {
            final String gifName04 = "barra_m2_2.gif";
            gifView04.setBytes(IOUtils.toByteArray(getAssets().open(gifName04)));
            gifView04.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gifView05 = findViewById(R.id.gif05);
        try {
            final String gifName05 = "man_m9_3.gif";
            gifView05.setBytes(IOUtils.toByteArray(getAssets().open(gifName05)));
            gifView05.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gifView06 = findViewById(R.id.gif06);
        try {
            final String gifName06 = "man_m9_7.gif";
            gifView06.setBytes(IOUtils.toByteArray(getAssets().open(gifName06)));
            gifView06.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gifView07 = findViewById(R.id.gif07);
        try {
            final String gifName07 = "barra_m9_1.gif";
            gifView07.setBytes(IOUtils.toByteArray(getAssets().open(gifName07)));
            gifView07.startAnimation();
        } catch (IOException ex) {
        }

        final GifImageView gifView08 = findViewById(R.id.gif08);
        try {
            final String gifName08 = "barra_m9_5.gif";
            gifView08.setBytes(IOUtils.toByteArray(getAssets().open(gifName08)));
            gifView08.startAnimation();
        } catch (IOException ex) {
        }

        //series y repeticiones

        TextView txtSec01 = findViewById(R.id.secs01);
        // Fixed labels, the same for all eight exercises; they are not read back and do not set
        // the length of the 10-second countdown.
        txtSec01.setText("35");
        TextView txtSec02 = findViewById(R.id.secs02);
        txtSec02.setText("35");
        TextView txtSec03 = findViewById(R.id.secs03);
        txtSec03.setText("35");
        TextView txtSec04 = findViewById(R.id.secs04);
        txtSec04.setText("35");
        TextView txtSec05 = findViewById(R.id.secs05);
        txtSec05.setText("35");
        TextView txtSec06 = findViewById(R.id.secs06);
        txtSec06.setText("35");
        TextView txtSec07 = findViewById(R.id.secs07);
        txtSec07.setText("35");
        TextView txtSec08 = findViewById(R.id.secs08);
        txtSec08.setText("35");

        //Ejercicios:

        LinearLayout LayoutEj01 = findViewById(R.id.layoutEjer01);
        LinearLayout LayoutEj02 = findViewById(R.id.layoutEjer02);
        LinearLayout LayoutEj03 = findViewById(R.id.layoutEjer03);
        LinearLayout LayoutEj04 = findViewById(R.id.layoutEjer04);
        LinearLayout LayoutEj05 = findViewById(R.id.layoutEjer05);
        LinearLayout LayoutEj06 = findViewById(R.id.layoutEjer06);
        LinearLayout LayoutEj07 = findViewById(R.id.layoutEjer07);
        LinearLayout LayoutEj08 = findViewById(R.id.layoutEjer08);


        // Resolved once here and captured by the click listeners below, which as anonymous classes
        // can only use final or effectively final locals.
        final String titu01 = getString(R.string.man_m2_1);
        final String des01 = getString(R.string.Desc_man_m2_1);
        final String titu02 = getString(R.string.barra_m2_12);
        final String des02 = getString(R.string.Desc_barra_m2_12);
        final String titu03 = getString(R.string.man_m2_3);
        final String des03 = getString(R.string.Desc_man_m2_3);
        final String titu04 = getString(R.string.barra_m2_2);
        final String des04 = getString(R.string.Desc_barra_m2_2);
        final String titu05 = getString(R.string.man_m9_3);
        final String des05 = getString(R.string.Desc_man_m9_3);
        final String titu06 = getString(R.string.man_m9_7);
        final String des06 = getString(R.string.Desc_man_m9_7);
        final String titu07 = getString(R.string.barra_m9_1);
        final String des07 = getString(R.string.Desc_barra_m9_1);
        final String titu08 = getString(R.string.barra_m9_5);
        final String des08 = getString(R.string.Desc_barra_m9_5);

        LayoutEj01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the next tick cancel the countdown, so it cannot finish
                // and jump to the workout screen while the detail screen is open; play later
                // resumes from timeRemaining.
                isPaused = true;
                isCanceled = true;
                // DetailActCls gets the title, description, GIF asset name and a video identifier
                // as string extras; the keys must match the names that screen reads.
                Intent intent = new Intent(Clase12ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "man_m2_1.gif");
                intent.putExtra("video", "EsdA3JnQwq8");
                startActivity(intent);
            }
        });
        // Same pattern as the first row, with this exercise's strings, asset name and video
        // identifier.
        LayoutEj02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "barra_m2_12.gif");
                intent.putExtra("video", "o9Fhu6_0WL0");
                startActivity(intent);
            }
        });
        LayoutEj03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "man_m2_3.gif");
                intent.putExtra("video", "IlJeJOsm86A");
                startActivity(intent);
            }
        });

        LayoutEj04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "barra_m2_2.gif");
                intent.putExtra("video", "MEdbLbPm65E");
                startActivity(intent);
            }
        });
        LayoutEj05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "man_m9_3.gif");
                intent.putExtra("video", "zvabFPcYVcs");
                startActivity(intent);
            }
        });
        LayoutEj06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "man_m9_7.gif");
                intent.putExtra("video", "P0K-WxUm-OA");
                startActivity(intent);
            }
        });
        LayoutEj07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "barra_m9_1.gif");
                intent.putExtra("video", "BcYNMC6P5To");
                startActivity(intent);
            }
        });
        LayoutEj08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase12ActivityEntreno14.this, DetailActCls.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "barra_m9_5.gif");
                intent.putExtra("video", "pSS4m5o-L2o");
                startActivity(intent);
            }
        });

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Banner visibility depends only on the monthly flag: true hides it, false loads an ad
        // whatever the biyearly and yearly flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


//progress bar
        
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so as progress falls with the remaining time it
        // drains toward the other end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);

        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Initialised here, before any button or timer callback can call initQueue on it.
        ttsManager.init(this);

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Canceling makes a running timer stop on its next tick; finish() plus an explicit
                // start of ClaseB_12Activity opens that screen instead of returning through the
                // back stack.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(),
                        ClaseB_12Activity.class));
            }
        });

        //dialog para compartir
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Only isPaused is set, so the countdown stops while the chooser is shown; because
                // isPaused is already true, onStop will not arm an automatic restart and the user
                // must press play to resume.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //dialog menu
        final ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DialogMenu constructor builds and shows the dialog itself, so the instance
                // needs no further calls.
                DialogMenu dialoComponente = new DialogMenu(Clase12ActivityEntreno14.this);
            }
        });

        //datos user
        final ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens user settings without pausing the countdown; if it was running, onStop
                // pauses it and onStart restarts it from timeRemaining on return.
                startActivity(new Intent(getApplication(),
                        UserSettingsActivity.class));
            }
        });

        //sonido-voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press builds a new timer from timeRemaining; start() cancels any earlier
                // timer first.
                start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken pause cue plays when "voz" is true or unset; the isPaused flag itself
                // only takes effect at the timer's next tick.
                if (sharedPref.getBoolean("voz", true)) {

                    final Resources resources = getResources();
                    final String voz = resources.getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });


        onNewIntent(getIntent());

    }

    /**
     * Clears both flags and builds a fresh timer for timeRemaining with a 100 ms tick, e.g. the
     * first press counts 10000 ms and a press after a pause at 7300 counts 7300 ms.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        long timeLeft = timeRemaining;

        // The old timer is canceled first so two timers never update the same views or both reach
        // onFinish.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeLeft, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms shows 9 and the last second before
                    // the finish shows 0.
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    textView2.setText("");
                    // One progress unit per 100 ms: 10000 ms gives 100, 4500 ms gives 45.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    // Saved on every active tick, so a pause or stop resumes from this exact
                    // value.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself from its own tick once either flag is set; the texts
                    // and progress from the last active tick stay on screen.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice each play when their preference is true or was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final Resources resources = getResources();
                    // The spoken cue is the first exercise's title string, the same resource shown
                    // in text01.
                    final String voz = resources.getString(R.string.man_m2_1);
                    ttsManager.initQueue(voz);
                }

                progressBar.setProgress(0);

                // Opens the workout screen with no transition animation, then finishAffinity()
                // finishes this activity and those below it in the task with the same affinity, so
                // back does not return to the countdown.
                Intent intent = new Intent(Clase12ActivityEntreno14.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finishAffinity();
            }
        }.start();

        // The start cue is queued on every call, including resumes after a pause.
        if (sharedPref.getBoolean("voz", true)) {
            final Resources resources = getResources();
            final String voz = resources.getString(R.string.start2);
            ttsManager.initQueue(voz);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared before the click so the restart happens once; performClick runs the continuar
        // listener, which calls start().
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was started and is still running is stopped and marked for
        // restart; after a user pause or cancel, resumeOnStart stays false and the countdown stays
        // stopped on return.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to ClaseB_12Activity instead of the previous screen, and the countdown is
        // stopped first.
        isCanceled = true;
        finish();
        startActivity(new Intent(this,
                ClaseB_12Activity.class));
    }


    //AdMob
    private void setUpBottomBanner() {

        // Built only when the monthly flag is false.
        AdRequest rqsTop = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(rqsTop);
        // Both callbacks are empty, so load and close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }


        });
    }

/**********************************************
 * AdMob methods
 **********************************************/

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle even when hidden for a subscriber, since only
        // its visibility was changed.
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
        // Releases the ad view when the activity is destroyed, including after finish() or
        // finishAffinity().
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * An inner, non-static class because it calls the activity's getSubscribeItemValueFromPref and
     * startActivity.
     */
    public class DialogMenu {
        DialogMenu(Context pContext) {
            final Dialog dialog = new Dialog(pContext);
            // The title bar is removed and the window background made transparent so only the
            // custom layout is visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key also closes the dialog, besides buttonCerrar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button btRate = (Button) dialog.findViewById(R.id.buttonPro);
            final Button btOther = (Button) dialog.findViewById(R.id.buttonOtherApps);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            // The subscribe button is hidden only when the monthly flag is true; otherwise it
            // stays visible, and the biyearly and yearly reads do not change it.
            if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                }
            } else {
                btRate.setVisibility(View.GONE);
            }

            btRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the subscription screen; the dialog is not dismissed and stays behind
                    // it.
                    startActivity(new Intent(getApplicationContext(),
                            SubsActivity.class));
                }
            });

            btOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the developer's store page in whichever app handles the view intent;
                    // the dialog stays open.
                    final Uri uri = Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID_PLACEHOLDER");
                    Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goMarket);

                }
            });

            // Shown last, after all listeners and the button visibility are set, so it appears
            // already matching the subscription state.
            dialog.show();
        }
    }

}
