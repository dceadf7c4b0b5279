/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from assets, and runs a 35-second countdown that refreshes the seconds label and the
 * progress bar every 100 ms. The flags isPaused and isCanceled are shared by the button handlers,
 * the lifecycle callbacks and the timer's onTick; once either flag is set, the timer cancels
 * itself on its next tick. timeRemaining keeps the last ticked value, so the Continuar button can
 * build a fresh timer from it. When the countdown ends, or an arrow is pressed, a pause screen is
 * started and this activity finishes. Spoken cues and a whistle are gated by default preferences,
 * and ads appear unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, set in onCreate; the millisecond start value and the progress
     * divisor are both derived from it.
     */
    private int duration;
    /**
     * Set by every handler that interrupts the exercise; a running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left through an arrow or the exit dialog; only the
     * Continuar handler clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; stays unchanged while paused and
     * seeds the timer that Continuar builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences, read only for the "voz" (spoken cues) and "pito" (whistle) switches,
     * both of which default to true.
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when moving forward, after the countdown ends or the right arrow is pressed.
     */
    String ejercicioNext;

    /**
     * Private preference file holding the subscription flags, kept apart from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return  pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String a)
    {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, so a user without saved flags counts as
        // unsubscribed.
        return pref.getBoolean(a, false);
    }
    public void saveSubscribeItemValueToPref(String a,boolean status)
    {
        SharedPreferences.Editor editor= getPreferenceEditObject();
        // commit() writes synchronously; its boolean result is not checked.
        editor.putBoolean(a, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait avoids the activity being recreated on rotation, which would restart
        // the countdown from its full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";
        ejercicioNext = getResources().getString(R.string.barra_m3_15);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF is read into a byte array before it is handed to the view. If opening
            // or reading fails, the IOException is caught and the screen carries on without the
            // animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so that the anonymous click listener below can capture them.
        final String title= ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName= ejercicioGif;
        final String videoId= ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer11);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Opening the detail screen stops the GIF and sets isPaused, so the timer cancels
                // on its next tick; only Continuar restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this,DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });








        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            /* DURACION DE LA CUENTA ATRAS DEL EJERCICIO, EN SEGUNDOS */
        duration = Integer.parseInt("35");



        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno10(MainActivity11.this);



            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again; when it is false the banner ad is loaded.
        boolean m= getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (m) {
            mBottomBanner.setVisibility(View.GONE);

            boolean b=getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(b) {
                mBottomBanner.setVisibility(View.GONE);
                boolean y=getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(y) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
            setUpBottomBanner();




        ImageView Continuar=findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming builds a new timer from the last saved remaining time, after the old
                // one is cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, starting from the milliseconds saved by the last unpaused
                // tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // The divisor is duration*10 = 350 ms, so 35000 ms gives 100, 17500 ms
                            // gives 50, and the value falls toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else
                            this.cancel();
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The resume cue is spoken only when "voz" is on, which is the default when the
                // preference has never been set.
                if(sharedPref.getBoolean("voz", true)) {
                    String e = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(e);
                }
            }
        });


        ImageView Pausa=findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String e = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(e);
                }
                isPaused = true;
            }
        });




        ImageView Left=findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes any pending tick cancel the timer before this activity
                // finishes.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String e = getResources().getString(R.string.pausa);
                    String prueba = ejercicioName;
                    // The spoken text is the pausa string directly followed by the exercise name,
                    // with no separator added.
                    ttsManager.initQueue(e + prueba);
                }


                // Going back leads to Pause_11, while going forward and the natural end of the
                // countdown both lead to Pause_12.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Passing zeros for both animations switches off the transition between the two
                // screens.
                overridePendingTransition(0, 0);
                finish();

            }
        });



        ImageView Right=findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String e = getResources().getString(R.string.pausa);
                    String prueba = ejercicioNext;
                    ttsManager.initQueue(e + prueba);
                }


                Intent intent = new Intent(MainActivity11.this,Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog is enough to show it, because its constructor calls show().
                DialogCerrarRutina custom = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView buttonShare=findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through the system chooser; the GIF stops and the countdown
                // pauses first.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        // Created after the listeners are set, but before any callback can run, because clicks are
        // only delivered after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The value is in milliseconds: 35 s gives 35000.
        long millisInFuture = duration * 1000;
        // The first timer, with the same tick logic as the one built by Continuar.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else
                    this.cancel();
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        // The listener loads a new ad each time one is closed, so an interstitial can be ready
        // again for the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String adUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(adUnitId);
        boolean isLoaded = mInterstitialAd.isLoaded();
        // AdListener to know when the ad is dismissed and then load a new one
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

        // The flag is cleared before the simulated click, so the resume happens once per stop.
        // performClick runs the Continuar handler at once, building a new timer from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resuming; one that was already
        // paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of closing the screen, and pauses the countdown
        // meanwhile.
        DialogCerrarRutina custom = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
         isPaused = true;

    }

    /**
     * Confirmation dialog for leaving the routine. The close icon and Continuar only dismiss it
     * and leave the countdown paused, while Salir leaves for the routine screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it like the close icon does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v1) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v1) {

                    // The routine screen is started; the dialog is dismissed and this activity
                    // finished below. isCanceled below stops the timer on its next tick.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno21.class));

                    // The interstitial is shown only when the monthly flag is false; the inner
                    // biyearly and yearly checks take no action.
                    boolean monthly= getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthly) {

                        boolean biyearly=getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearly) {

                            boolean yearly=getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (yearly) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set after the ad call so that the timer, already paused by whoever opened
                    // the dialog, cannot be resumed by onStart before finish completes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new  View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Runs from either timer's onFinish. The last tick can leave the bar above zero, so it is
     * cleared here before the cues play and the next screen is opened.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays when "pito" is on, which is the default when the preference is unset.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if(sharedPref.getBoolean("voz", true)) {
            String e = getResources().getString(R.string.pausa);
            String prueba = ejercicioNext;
            ttsManager.initQueue(e + prueba);
        }

        /* Metodo para saber cuando termina la cuenta atras de cada ejercicio
            y llamar a la siguiente activity Pausa */
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Loads the bottom banner with a request that registers the given device as a test device; the
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest_bottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest_bottom);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /**
     * Forwards the activity lifecycle to the banner, so it resumes here and pauses in onPause.
     */
    @Override
    public void onResume() {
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
        // The banner is destroyed together with the activity; the timers and TTSManager are not
        // touched here.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Requests a new interstitial ad
     */
    private void requestNewInterstitial() {
        // Uses the same test device registration as the banner request; it is called once at
        // startup and again after each ad is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
