/*
 * Runs one timed exercise screen that shows the exercise title, an animated GIF read from assets
 * and a 20-second countdown, then moves on to P2. A CountDownTimer ticks every 100 ms to update
 * the seconds label, the progress bar and timeRemaining. The isPaused and isCanceled flags are
 * shared by the timer and the handlers: pausing only sets a flag, so the next tick cancels the
 * timer, and continuing builds a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause and then resume a running count. A banner ad and an interstitial are
 * shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.C5N3E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.DialogInfoClases5Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise data is set once in onCreate; ejercicioNext is the spoken name of the following
     * exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Total countdown length in seconds; it is also the divisor used to scale remaining
     * milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Once either flag is set, the next timer tick cancels that timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the count from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running count, so that onStart resumes it; a count the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /// Metodos en Pref
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; subscription flags live in this file, apart from the default
        // preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    /// Fin Metodos en Pref

    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Info Act
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the count before opening the info dialog; the dialog object is not
        // kept because building it shows it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno3 dialogInfoClases3 = new DialogInfoClases5Nivel3Entreno3(M1.this);
            }
        });

        // Ids
        ejercicioName =  getResources().getString(R.string.z11);
        ejercicioDesc =  getResources().getString(R.string.Desc_z11);
        ejercicioGif =  "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);


        // imagen principal
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        // Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view stays empty while
        // the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Info ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // icono del ejercicio
        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        //boton info
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(M1.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);

                M1.this.startActivity(myIntent);
            }
        });

        // Default preferences hold the "voz" (speech) and "pito" (whistle) switches, which both
        // default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("20");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the ads: when it is true, the banner is hidden and the
        // nested biyearly and yearly checks just hide it again; when it is false, the banner is
        // loaded.
        boolean value = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(value) {

            mBottomBanner.setVisibility(View.GONE);

            boolean value1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(value1) {

                mBottomBanner.setVisibility(View.GONE);

                boolean value2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(value2) {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // setup banner ad
            setUpBottomBanner();
        }

        //Boton Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes after a pause by restarting the GIF, clearing both flags and starting a fresh
        // timer for timeRemaining milliseconds.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field; the field M1.this.duration, still 20, is what the
                // progress formula uses.
                long duration = timeRemaining;

                // The old timer is cancelled first so that two timers never tick the label and bar
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // The flags are checked on each tick, so a pause takes effect within about
                        // 100 ms and leaves timeRemaining at the last value shown.
                        if(!isPaused && !isCanceled) {
                            M1.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200: at 20000 ms the progress is
                            // 100, at 10000 ms it is 50, and at 150 ms it is 0.
                            int progress = (int) (millisUntilFinished / (M1.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                boolean isSoundEnabled = sharedPref.getBoolean("voz", true);
                if(isSoundEnabled) {
                    String mTitle = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mTitle);
                }

            }
        });

        //Boton Pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Pause only stops the GIF, speaks the pause phrase and sets the flag; the running timer
        // cancels itself on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                boolean isSoundEnabled = sharedPref.getBoolean("voz", true);
                if(isSoundEnabled) {
                    String mTitle = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mTitle);
                }
                isPaused = true;

            }

        });

        //Boton Izquierdo
        ImageView left = findViewById(R.id.left);
        // The left arrow asks for confirmation through the close dialog, the same path as the
        // close button and Back.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                M1.DialogCerrarRutina dialogInfoClases3 = new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Boton Derecha
        ImageView right = findViewById(R.id.right);
        // Skips ahead. Both flags are set so the running timer stops, the pause phrase is spoken
        // with the next exercise's name appended, and P2 opens with no transition; unlike the
        // normal finish, this activity is not finished here.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                boolean isSoundEnabled = sharedPref.getBoolean("voz", true);
                if(isSoundEnabled) {
                    String mTitle =  getResources().getString(R.string.pausa);
                    String mnext = ejercicioNext;

                    ttsManager.initQueue(mTitle + mnext);
                }

                // Abrir Ventana
                Intent myIntent = new Intent(M1.this, P2.class);
                M1.this.startActivity(myIntent);
                overridePendingTransition(0, 0);

            }
        });

        //Boton Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The close button stops the GIF and the count, then asks through the dialog whether to
        // leave the routine.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                M1.DialogCerrarRutina dialogInfoClases3 = new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Boton Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the exercise and offers the store link through the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite end, so it visibly drains
        // as the progress value falls.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);



        // TTSManager is created here, before any handler can call initQueue on it; a click before
        // this point would find it null.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Converts the 20 seconds to 20000 ms for the first countdown, which starts as soon as the
        // screen is created.
        long duration = this.duration*1000;

        countDownTimer = new CountDownTimer(duration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished/(M1.this.duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is built with the application context and loaded at once, so it may be
        // ready by the time the user exits.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each interstitial is closed, another is requested so the next show has an ad to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();
    }


    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // Reuses the continue button's logic by clicking it, which also speaks the continue phrase
        // when speech is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a count that is actually running is cancelled and marked for resume; a user pause
        // survives leaving and returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave directly; it opens the confirm dialog and pauses the exercise.
     */
    @Override
    public void onBackPressed() {
        M1.DialogCerrarRutina dialogInfoClases3 = new M1.DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates, wires and shows the dialog; callers discard the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog =
                    new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside the dialog or Back close it, like the X and
            // continue buttons; none of these resume the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // Exit clears the whole task, reopens the C5N3E3 plan screen, shows the interstitial
            // when the monthly flag is false, and sets isCanceled so any timer still alive stops
            // on its next tick.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity closes this activity and the ones below it in the task, so
                    // going Back from C5N3E3 will not return to the workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E3.class));

                    boolean value = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(value) {

                        boolean value1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(value1) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // mostrar anuncio intersticial
                        mInterstitialAd.show();
                    }

                    isCanceled = true;

                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs only when a timer reaches zero without being cancelled; it empties the bar, plays the
     * whistle and speaks the next exercise if those are enabled, then replaces this screen with
     * P2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // "pito" controls the whistle and "voz" controls speech; they are read separately, so
        // either can be off alone.
        boolean isSoundEnabled = sharedPref.getBoolean("pito", true);
        if(isSoundEnabled) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean isSonido = sharedPref.getBoolean("voz", true);
        if(isSonido) {
            String mTitle =  getResources().getString(R.string.pausa);
            String mnext = ejercicioNext;

            ttsManager.initQueue(mTitle + mnext);
        }
        startActivity(new Intent(M1.this, P2.class));
        overridePendingTransition(0, 0);
        // Finishing here means Back from P2 does not return to a finished countdown.
        this.finish();
    }

    /// Anuncio En botton
    private void setUpBottomBanner() {


        // Each banner and interstitial request adds the DEVICE_ID constant as a test device.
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
        // The banner is forwarded the activity's resume, pause and destroy, so it runs only while
        // the screen is in the foreground.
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

    //// fin Anuncio en Botton

    private void requestNewInterstitial() {
        // Called once in onCreate and again from onAdClosed, so there is at most one interstitial
        // load after each showing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
