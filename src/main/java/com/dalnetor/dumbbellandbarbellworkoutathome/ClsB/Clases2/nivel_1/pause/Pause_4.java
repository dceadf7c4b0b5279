/*
 * Runs a 60-second rest countdown before the next exercise of a level-1 workout, showing the
 * exercise title, an asset GIF, an optional bottom banner and an interstitial ad. One
 * CountDownTimer at a time updates the timer text and progress bar and records timeRemaining on
 * each tick. Pause-like actions only set isPaused or isCanceled, and the running timer cancels
 * itself on its next tick. The continuar button restarts the countdown by building a new timer
 * from timeRemaining, and onStop/onStart reuse that button through resumeOnStart when the screen
 * goes to the background. At the end the timer can whistle and speak, then opens MainActivity4 and
 * calls finishAffinity, while subscription flags stored in PREF_FILE suppress both ads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4  extends AppCompatActivity {
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Passed to addTestDevice by both ad request builders below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the private preferences file that holds subscription flags keyed by product id; the
     * whistle and voice switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Milliseconds left as of the last unpaused tick; the continuar handler starts its new timer
     * from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // get the editor to edit in shared preferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }



    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * Countdown length in seconds; it is also the base of the progress divisor, duration * 10 ms
     * per progress point.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Set by every pause-like action. Each timer checks these flags on its next tick and cancels
     * itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names read the same string resource; ejercicio0Name is spoken by the left arrow,
        // and ejercicioName is used for the title, the right arrow and both finish handlers.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        // Asset file loaded into the GIF view below and passed, together with the video id, to the
        // detail screen.
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because the GIF view takes a byte array; if the
        // asset cannot be opened the IOException is swallowed and the screen shows no animation.
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout listable = findViewById(R.id.info);
        // Pauses before leaving. Because isPaused is already true when the detail screen hides
        // this one, onStop leaves resumeOnStart unset, and the countdown waits for continuar on
        // return.
        listable. setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);


                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The nested checks amount to an OR: any of the monthly, biyearly or yearly flags hides
        // the banner, and only a user with none of them loads it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){mBottomBanner.setVisibility(View.GONE);}else{if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){mBottomBanner.setVisibility(View.GONE);}else{if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){mBottomBanner.setVisibility(View.GONE);}else{setUpBottomBanner();}}}

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so duration is always 60 here.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws its fill from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);
        // The product is computed in int and then widened: 60 * 1000 = 60000 ms.
        final long realDuration = duration * 1000; //Converta di milisegundi

        ImageView btnClases = (ImageView) findViewById(R.id.buttonInfoClases);

        btnClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Only isPaused is set; the timer stops itself on its next tick and is restarted
                // through continuar.
                new DialogInfoWeider(Pause_4.this);

            }
        });

        // The first countdown starts as soon as the screen is created; later runs are created by
        // the continuar handler.
        countDownTimer = new CountDownTimer(realDuration, 100) {


            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds shown: 59,999 ms displays 59, and the
                    // last second displays 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600, so 60,000 ms gives progress 100 and 30,000 ms gives
                    // 50; the value falls toward 0 as time runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Recorded only while running, so after a pause timeRemaining holds the value
                    // from the last unpaused tick.
                    timeRemaining = millisUntilFinished;
                }else{
                    // Either flag makes the timer cancel itself here instead of updating the UI;
                    // the pause handlers rely on this rather than cancelling the timer themselves.
                    this.cancel();
                }

            }

            @Override
            public void onFinish() {

                // Both "pito" and "voz" default to true, so whistle and voice are on unless the
                // user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text =  ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent a = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, not just this one.
                finishAffinity();
            }
        }.start();

        // Para detener la rutina
        ImageView btnCerrar = (ImageView) findViewById(R.id.buttonClose);

        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Its close and continue buttons
                // only dismiss it, so the countdown stays paused until continuar is pressed.
                new DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Same pausing as the info button, so returning from the chooser leaves the
                // countdown paused.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView resume = (ImageView) findViewById(R.id.continuar);

        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken cue comes from a string resource and is handed to the TTS manager
                // only when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter) + "";
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the last recorded tick. The paused timer is cancelled first, so
                // only this one keeps running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: if the last unpaused tick recorded 42,300 ms, the new timer counts down
                // from there, showing 42 and progress 42300 / 600 = 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {


                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        // Same end steps as the first timer: optional whistle and speech, empty
                        // bar, open MainActivity4, then finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text =  ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent a = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(a);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only stops the GIF and sets isPaused; the timer cancels itself on its next tick,
                // leaving timeRemaining at its last value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause) + "";
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer on its next tick, so it no longer updates the
                // UI or records time after this screen closes. onStop also sees them and does not
                // arm resumeOnStart.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name + "";
                    ttsManager.initQueue(text);
                }

                Intent prev = new Intent(Pause_4.this, MainActivity3.class);

                startActivity(prev);
                overridePendingTransition(0, 0);
                // Unlike the countdown's end, only this activity is finished here.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName + "";
                    ttsManager.initQueue(text);
                }

                // Opens the same MainActivity4 that the countdown's end opens, skipping the
                // remaining rest time.
                Intent prev = new Intent(Pause_4.this, MainActivity4.class);

                startActivity(prev);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Preparar el anuncio intersticial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close so that a later show has a fresh ad; the first load is
        // requested just below.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();

        }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Set only by onStop. Clicking continuar reuses its restart logic with timeRemaining, and
        // the flag is cleared first so a later onStart does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here. It is cancelled directly instead of waiting
        // for a tick, so it stops at once while the activity is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Solicita y carga el anuncio
    private void requestNewInterstitial() {
        // Builds a request marked for the DEVICE_ID test device and starts loading; show() is
        // called only from the close dialog.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }


    /**
     * Called from onCreate only when no subscription flag is set.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(this.DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {


            }
        });
    }



    // Manage ads override pause, (resume) destroy...
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner, so it pauses, resumes and is destroyed
        // along with this screen.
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
     * Not a Dialog subclass: the constructor builds, wires and shows the dialog, so creating an
     * instance is the whole call.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contex) {

            final Dialog dialog = new Dialog(contex);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class list; this activity is finished below. The countdown is
                    // stopped only through isCanceled below.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class) );

                    // Same OR over the three subscription flags as the banner check, so only users
                    // with none of them see the interstitial.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){}else{if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){}else{if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){}else{mInterstitialAd.show();}}}

                    // Marks the countdown to cancel itself on its next tick, and makes onStop skip
                    // arming resumeOnStart.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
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


}
