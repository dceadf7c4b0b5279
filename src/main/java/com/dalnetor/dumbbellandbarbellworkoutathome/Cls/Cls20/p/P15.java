/*
 * Runs one timed exercise screen in a workout sequence. It shows an animated asset and a title,
 * then counts down 40 seconds on a text label and a reversed progress bar. When the count ends, it
 * plays a whistle and speaks the next name, depending on settings, then opens M15. Every control
 * and the back key pause the run by setting isPaused, and the running CountDownTimer then cancels
 * itself on its next tick. The continue control starts a fresh timer from timeRemaining. onStop
 * and onStart use resumeOnStart to pause and resume a run across the activity leaving and
 * regaining visibility. Subscription flags in a private preference file decide whether a bottom ad
 * banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    private AdView mBottomBanner;

    /**
     * ejercicio0Name is spoken when moving back to M14, and ejercicioName is spoken when finishing
     * or moving forward to M15; all five fields are filled in onCreate before any listener can
     * read them.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to addTestDevice on every banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Holds only the subscription flags; the whistle and voice switches come from the default
     * shared preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the progress math divides by duration * 10, so it must stay
     * nonzero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every pausing control; a running timer checks it on each tick and cancels itself, so
     * the countdown stops within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via the arrows or the exit dialog, so a timer still ticking cancels instead
     * of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue control restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a run was active, so onStart resumes only runs that the activity
     * itself interrupted, not ones the user paused.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an item never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key_name){
        return getPreferenceObject().getBoolean(key_name, false);
    }

    public void saveSubscribeItemValueToPref(String key_name, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key_name, value).commit();
    }


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ejercicio0Name = getResources().getString(R.string.z46);
        ejercicioName = getResources().getString(R.string.z47);
        ejercicioDesc = getResources().getString(R.string.Desc_z47);
        ejercicioGif = "z47.gif";
        ejercicioVideo = "D7rwphgy1kY";

        TextView text4 = (TextView)findViewById(R.id.titulo);
        text4.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        byte[] bytes = new byte[0];
        try {
            // The asset bytes are loaded in full and handed to the view; if the open or read
            // throws, the animation is not started and setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imageView4 = (ImageView)findViewById(R.id.ejer15);
        imageView4.setImageResource(R.drawable.ic_ejercicios);
        imageView4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_20);



        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        LinearLayout infoBtn = (LinearLayout)findViewById(R.id.info);
        // Pauses the run before opening the detail screen and passes the title, description, asset
        // name and video id as extras.
        infoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent4 = new Intent(P15.this, DetailActCls.class);
                intent4.putExtra("titulo", titu);
                intent4.putExtra("desc", des);
                intent4.putExtra("gif", g);
                intent4.putExtra("video", v);
                startActivity(intent4);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly key is true, and the inner checks set the same
        // GONE state; only when the monthly key is false is a banner requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }


        TextView text8 = (TextView)findViewById(R.id.textPausa);
        text8.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar in reverse, so it visibly drains from the other
        // end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 gives 40000 ms; int arithmetic is enough at this size.
        final long totalTime = duration * 1000;


        ImageView imageView2 = (ImageView)findViewById(R.id.buttonInfoClases);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases20NoEquip cdd=new DialogInfoClases20NoEquip(P15.this);
            }
        });


        // Ticks every 100 ms. The progress value is millisUntilFinished / (duration * 10), which
        // is millisUntilFinished / 400 here: 40000 gives 100, 20000 gives 50, and 0 gives 0.
        countDownTimer = new CountDownTimer(totalTime, (long) (100)) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int value = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(value);

                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Cancelling inside onTick stops this timer for good; timeRemaining keeps the
                    // last active value for a later resume.
                    cancel();
                }
            }

            public void onFinish() {

                // Both switches default to true, so a missing setting still plays the whistle and
                // speaks the name.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P15.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName0 = ejercicioName;
                    ttsManager.initQueue(ejercicioName0);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task that
                // share its affinity, so going back from M15 does not return into this sequence.
                finishAffinity();

            }
        }.start();


        ImageView imageView3 = (ImageView)findViewById(R.id.buttonClose);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the run while the exit dialog is shown; closing that dialog does not
                // resume it.
                DialogCerrarRutina cdd=new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView imageView5 = (ImageView)findViewById(R.id.buttonShare);
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Resumes from timeRemaining. The old timer is cancelled first so that two timers never
        // update the same views, and both flags are cleared before the new timer starts, otherwise
        // its first tick would cancel it.
        ImageView imageView6 = (ImageView)findViewById(R.id.continuar);
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String snWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(snWeiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                final long startTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick math as the first timer with the shorter start value. For
                // example, resuming at 12000 ms shows 12 and a progress of 30, then counts down
                // from there.
                countDownTimer = new CountDownTimer(startTime, (long) (100)) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int value = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(value);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P15.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName0 = ejercicioName;
                            ttsManager.initQueue(ejercicioName0);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag; the timer notices it on its next tick, and the spoken pause
        // prompt follows the "voz" switch.
        ImageView imageView7 = (ImageView)findViewById(R.id.pausa);
        imageView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView imageViewAtras = (ImageView)findViewById(R.id.left);
        imageViewAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so that the timer cancels on its next tick and
                // onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer0 = ejercicio0Name;
                    ttsManager.initQueue(ejer0);
                }
                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the finish path, only this activity is closed here.
                finish();
            }
        });

        ImageView imageViewAdelante = (ImageView)findViewById(R.id.right);
        imageViewAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Runs on every return to visibility. The animation restarts each time, but the timer resumes
     * only when onStop recorded an interrupted run; the simulated click also speaks the continue
     * prompt if voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on an active run: it records the resume, marks the run paused and cancels the
        // timer at once instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key does not leave directly; it pauses and asks through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd=new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows a borderless dialog whose close and continue buttons only dismiss it,
     * leaving the run paused, and whose leave button ends the run.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, with the same
            // paused result as the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ImageView_close = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            ImageView_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the run canceled before finishing, so any timer still running stops
                    // updating views, and opens Cl20Act.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl20Act.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }


    /**
     * Builds a request with the test device id, loads it into the banner and attaches a listener
     * whose callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adBannerRequest);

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
        // The null checks here and below skip the banner calls if the view was never found; the
        // pause, resume and destroy calls keep the banner in step with the activity lifecycle.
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
}
