/*
 * Runs a 45-second rest countdown before an exercise in a workout sequence. The screen shows the
 * exercise name and its looping GIF, a text timer and a reversed progress bar. When the countdown
 * ends it plays a whistle and/or speaks the exercise name, as the default shared preferences
 * allow, then opens M4. Pause, info, share and close actions set isPaused so the running timer
 * cancels itself on its next tick. The continue button builds a fresh timer from timeRemaining,
 * and onStop/onStart use resumeOnStart to freeze a running countdown and resume it. Subscription
 * flags stored in the "MyPrfDB" file decide whether the banner and interstitial ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
    /**
     * Registered as a test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in this private preferences file, apart from the default preferences
     * that hold the "pito" and "voz" sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences x = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return x.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * A flag that was never saved reads as false, so the user counts as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously and returns only after the write is done.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    //variables reproductor sonido
    private TTSManager ttsManager = null;

    //Ligar al sharedpref
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * isPaused is set by pause, info, share, close and back. Any onTick that sees it set cancels
     * the timer, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;

    /**
     * Set when leaving through previous, next or the exit dialog so a still-running timer cancels
     * itself. The continue button clears it together with isPaused.
     */
    private boolean isCanceled = false;


    /**
     * Remaining milliseconds from the last tick that ran while not paused. The continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it froze a running countdown, so that onStart resumes it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView myImageView = (ImageView) findViewById(R.id.buttonInfoClases);
        myImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Librería gif
                gifImageView.stopAnimation();
                //Pausar duración
                isPaused = true;
                // Opening the info dialog pauses the countdown; only the continue button resumes
                // it.
                new DialogInfoClases6Nivel1Entreno1(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif =  "z01.gif";
        ejercicioVideo =  "qcRAk5ydfu0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Libreria gif
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is ignored and the screen runs without the
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Mensaje ejercicio 4
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Imagen descanso
        ImageView i3 = findViewById(R.id.image);
        i3.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif ;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Librería gif
                gifImageView.stopAnimation();
                //Pausar duración
                isPaused = true;
                Intent intent = new Intent(P4.this,DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        //BANNER ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner stays hidden whatever the
        // inner flags hold. Otherwise the banner ad is loaded.
        boolean purchaseResult = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (purchaseResult == true) {
            mBottomBanner.setVisibility(View.GONE);
            boolean purchaseResult2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (purchaseResult2 == true) {
                mBottomBanner.setVisibility(View.GONE);
                boolean purchaseResult3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (purchaseResult3 == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        //Conectar preferences.xml
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración de los ejercicios
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);

        //Girar barra progreso
        progressBar.setRotation(180);

        //Barra de progreso y timer
        textView = findViewById(R.id.timer);

        //Preparo reproductor de sonido
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Tiempo descanso  entre ejercicios
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                // When paused or canceled the tick cancels the timer instead of updating the
                // display, so timeRemaining keeps the last running value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto 0–100: the divisor is 45 * 10 = 450, so 45000 ms
                    // gives 100 and 22500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    //MAX * 1000 es igual al tiempo física y * 10 = 1 seg.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Variable para iniciar el constructor cuando acabe el tiempo
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // "pito" defaults to true, so the whistle plays unless the user turned it off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // "voz" defaults to true and controls every spoken cue on this screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this,M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, so back from M4 does not return to this rest screen.
                finishAffinity();
            }
        }.start();



        ImageView exitButton = (ImageView) findViewById(R.id.buttonClose);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not stop the timer by itself; setting isPaused below makes the
                // next tick cancel it.
                new DialogCerrarRutina(P4.this);

                //Librería gif
                gifImageView.stopAnimation();
                //Pausar duración
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Librería gif
                gifImageView.stopAnimation();
                //Pausar duración
                isPaused = true;

                // Shares the store link as plain text through the system chooser; the countdown
                // stays paused afterwards.
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spoken before the timer restarts, so the resume cue plays even when onStart
                // triggers this click.
                if (sharedPref.getBoolean("voz", true)) {
                    String TextE = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TextE);
                }
                //Librería gif
                gifImageView.startAnimation();
                //Pausar duración
                isPaused = false;
                isCanceled = false;

                // The new timer starts from timeRemaining, not from the full duration. The earlier
                // timer is cancelled first.
                if (countDownTimer != null) {
                    // Cancelling first stops two timers from ticking at once and both calling
                    // onFinish.
                    countDownTimer.cancel();
                }
                // Example: paused at 30400 ms, the new timer runs 30400 ms. Progress still divides
                // by duration * 10, so the bar resumes at 30400 / 450 = 67 rather than jumping
                // back to 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            //MAX * 1000 es igual al tiempo física y * 10 = 1 seg.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; //Cuando pauso en onFinish empieza desde el principio el constructor
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Mirrors the first timer's onFinish, so a resumed countdown ends with the
                        // same sound, speech and navigation.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this,M4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only stops the GIF and sets the flag; the timer cancels itself on its next tick, and
        // timeRemaining keeps the point to resume from.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Librería gif
                gifImageView.stopAnimation();
                //Pausar duración
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String TextE = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TextE);
                }
            }
        });

        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes a timer that is still running cancel itself before it
                // can reach onFinish and open M4 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, the name loaded for the previous step, before opening
                    // M3.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P4.this,M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike onFinish, finish() closes only this activity.
                finish();


            }
        });
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest and opens M4 directly, announcing the same exercise name that
                // onFinish would speak.
                Intent intent = new Intent(P4.this,M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded up front. The listener requests a new one after each close,
        // so another is ready for the next exit.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();

        // Restarts the GIF on every return to the foreground, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the resume cue is spoken and a new
            // timer starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen and marked for resume; one already paused or canceled
        // is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses the countdown.
        new DialogCerrarRutina(this);

        //Librería gif
        gifImageView.stopAnimation();
        //Pausar duración
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Each ad request registers DEVICE_ID as a test device. The listener's callbacks are
        // empty.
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

        // mBottomBanner is set in onCreate before these callbacks run. It is paused, resumed and
        // destroyed even when subscribers have it hidden.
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

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Called once from onCreate and again from onAdClosed, so every close triggers a fresh load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    // DIALOG Cerrar Ejercicio
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog during construction, so callers only write new
         * DialogCerrarRutina(...). The countdown is already paused by the caller.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable: back or an outside touch dismisses it like the close icon, leaving the
            // countdown paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrarButtonImage = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarButtonImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salirButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Closes this task's stack and returns to the Clase6Nivel1Entreno1 screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel1Entreno1.class));

                    //INTERSTITIAL ADMOB
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Makes any still-running timer cancel itself on its next tick instead of
                    // reaching onFinish.
                    isCanceled = true;
                }
            });


            continuarButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

}
