/*
 * Runs a 10-second get-ready countdown before the next exercise of a giant-set workout, showing
 * that exercise's title and looping GIF, a progress bar and an optional banner ad. One
 * CountDownTimer at a time is steered by two flags, isPaused and isCanceled, which the buttons,
 * dialogs and lifecycle callbacks set. Each tick cancels its own timer when either flag is true;
 * otherwise it stores timeRemaining, from which the continue button builds a replacement timer.
 * When a timer finishes, or next or previous is pressed, the screen optionally whistles and speaks
 * an exercise name, then opens MainActivity6 or MainActivity5. onStop and onStart pause and later
 * resume a countdown that was running when the screen was hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken only when going back to the previous exercise; the other four
     * describe the upcoming exercise and feed the title, the GIF and the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; it starts at 0 and is the
     * length of every timer the continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart knows to restart
     * it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;

    //SUBS
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //SHAREDPREF DE SUBS
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags live in this named file, apart from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String pref_code) {
        return getPreferenceObject().getBoolean(pref_code, false);
    }
    public void saveSubscribeItemValueToPref(String pref_code, boolean bool_value) {
        // commit writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(pref_code, bool_value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m3_7);
        ejercicioName = getResources().getString(R.string.man_m3_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_22);
        ejercicioGif = "man_m3_22.gif";
        ejercicioVideo = "N2RsY3175lM";

        TextView tituloText = findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory; if it can't be
            // opened the exception is swallowed and no animation plays.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){

        }

        ImageView Im = findViewById(R.id.ejer6);
        Im.setImageResource(R.drawable.ic_ejercicios);
        Im.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo    = ejercicioName;
        final String desc      = ejercicioDesc;
        final String gif       = ejercicioGif;
        final String video     = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here makes the timer cancel itself on its next tick; because isPaused is
                // already true when onStop runs, no automatic resume is scheduled and the
                // countdown stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; only when it is false is an ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Computed in int arithmetic before widening: 10 seconds gives 10000 ms.
        final long millisInFuture = duration * 1000;
        ImageView infoclase = (ImageView) findViewById(R.id.buttonInfoClases);
        infoclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown and stops the GIF the same way as the info panel before
                // showing the dialog.
                new DialogInfoGiantSet(Pause_6.this);
            }
        });


        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While paused or canceled the tick stops its own timer instead of updating, so
                // timeRemaining keeps the value from the last active tick.
                if (!isPaused && !isCanceled) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Divides by duration*10, which is 100 for 10 seconds, giving hundredths of the
                // full countdown: 10000 ms left shows 100, 7300 ms shows 73.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                timeRemaining = millisUntilFinished;
            } else {
                cancel();
            }
            }

            @Override
            public void onFinish() {
                // Both the "pito" and "voz" settings default to true when never saved.
                boolean pitoEnabled = sharedPref.getBoolean("pito", true);
                if (pitoEnabled) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    String ttsSpeech = ejercicioName;
                ttsManager.initQueue(ttsSpeech);
            }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back from the next exercise doesn't return here; the
                // previous and next buttons call only finish.
                finishAffinity();
            }
        }.start();


        //BOTON ATRAS
        ImageView ibutton = (ImageView) findViewById(R.id.buttonClose);
        ibutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // While the dialog is open the countdown is paused; its close and continue buttons
                // only dismiss it, so the timer stays stopped until this screen's continue button
                // is pressed.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //BOTON SHARE
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps the countdown stopped while another app
                // is shown, and because isPaused is set, onStop schedules no automatic resume.
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //BOTON CONTINUAR
        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View btnContinuar) {

                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                String ttsSpeech = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(ttsSpeech);
            }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer so two never run at once, for example when continue
                // is pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining rather than the full duration: paused at 6400 ms, the
                // new timer runs 6400 ms and the bar picks up at 64.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: optional whistle and spoken name, empty bar,
                    // then MainActivity6 with the task's earlier activities closed.
                    @Override
                    public void onFinish() {
                        boolean pitoEnabled = sharedPref.getBoolean("pito", true);
                        if (pitoEnabled) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsSpeech = ejercicioName;
                            ttsManager.initQueue(ttsSpeech);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });

        //BOTON PAUSA
        ImageView btnPausa= (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Only sets the flag; the running timer sees it on its next tick and cancels
                // itself, and timeRemaining keeps the last active value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                String ttsSpeech = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(ttsSpeech);
            }

            }
        });

        //BOTON LAST
        ImageView btnlast = (ImageView) findViewById(R.id.left);
        btnlast.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving so any further tick cancels the timer instead
                // of updating or finishing a closed screen.
                isPaused = true;
                isCanceled = true;

                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                String ttsSpeech = ejercicio0Name;
                ttsManager.initQueue(ttsSpeech);
            }


                // Moves back to the previous exercise screen, having spoken that exercise's name,
                // and finishes only this activity.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON NEXT
        ImageView btnnext = (ImageView) findViewById(R.id.right);
        btnnext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                String ttsSpeech = ejercicioName;
                ttsManager.initQueue(ttsSpeech);
            }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //ANUNCIOS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                // A new interstitial is requested after each one closes so one can be ready for
                // the next exit.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates the continue button, so an automatic resume takes the same path as a
            // manual one: voice prompt, then a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and flagged for resume; one
        // already paused by a button stays paused after the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back doesn't leave directly: it shows the exit confirmation and pauses the countdown and
        // GIF.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //ANUNCIOS SOLICITUDES
    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //SUBS
    private void setUpBottomBanner(){
        AdRequest adRequestBottom =  new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottom);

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
        // mBottomBanner is assigned in onCreate, and the banner is resumed, paused and destroyed
        // with the activity even when it is hidden.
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
    //Dialogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Creating the object builds and shows the dialog at once; being cancelable, a back press
         * or outside tap dismisses it just as close does.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens Clase8ActivityEntreno3 and then finishes only this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno3.class);
                    startActivity(intent);


                    // The interstitial is shown only when the monthly flag is false, the same rule
                    // that decides the banner in onCreate.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }

                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled.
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
