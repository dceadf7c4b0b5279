/*
 * Runs one timed exercise step of a workout. It shows the exercise's animated GIF from assets and
 * counts down 40 seconds on a text view and a rotated progress bar. At the end it may whistle and
 * speak, then opens M8 and clears the task. Timer state is shared through isPaused, isCanceled and
 * timeRemaining: pause, info, share and close set isPaused so the running timer cancels itself on
 * its next tick, and Continue starts a fresh timer from timeRemaining. Back opens M7 and Next
 * opens M8. Subscription flags in a private preferences file decide whether the banner loads and
 * whether an interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {
    /**
     * Default preferences holding the "pito" and "voz" switches, which the handlers use to decide
     * on the whistle and on speech; both are read with a default of true.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 40 in onCreate; both timers also divide by duration * 10
     * to scale the progress bar.
     */
    private int duration;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither paused nor canceled; Continue
     * restarts the countdown from this value, so pausing must leave it untouched.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running timer, so onStart presses Continue once and the
     * countdown resumes.
     */
    private boolean resumeOnStart = false;

    // Below String Ejercicio Global

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //AdMob test device
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Name of the private preferences file where subscription flags are stored under their product
     * IDs.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; each call fetches the file through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product ID that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit writes synchronously; its success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
          //Button Info Ejercicio
        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused, so the timer cancels on its
        // next tick; only the Continue button restarts it.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(P8.this);
            }
        });
        
        ///Rutinas///

        ejercicio0Name = (getResources().getString(R.string.z52));
        ejercicioName = (getResources().getString(R.string.z55));
        ejercicioDesc = (getResources().getString(R.string.Desc_z55));
        // The GIF is read from the assets folder by this file name, and the same name is passed on
        // to the detail screen.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        // Final copies let the info click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Fin Rutinas//

        ///Ejercicio
        final TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = new byte[0];
        try {
            // The whole asset is read into memory before being handed to the view; if opening
            // fails, the view gets no image and the animation is not started.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Iconos

        final ImageView iV = (ImageView) findViewById(R.id.ejer8);
        iV.setImageResource(R.drawable.ic_ejercicios);
        Context context = getApplicationContext();
        // SRC_IN keeps the icon's shape and replaces its colors with red, marking this exercise
        // slot.
        iV.setColorFilter(ContextCompat.getColor(context, (R.color.colorRojo)), PorterDuff.Mode.SRC_IN);

        final ImageView iVP = (ImageView) findViewById(R.id.image);
        iVP.setImageResource(R.drawable.clases_06);

        //Button Info
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives title, description, GIF file name and video ID as
                // string extras under these four keys.
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // AdBanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // check subscriptions
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Monthly = true
            mBottomBanner.setVisibility(View.GONE);
            // These nested checks only repeat the hide, so with the monthly flag true the banner
            // stays hidden whatever the other two flags hold.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // biyearlyId = true
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //yearlyId = true
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Reached only when the monthly flag is false.
            setUpBottomBanner();
        }

        // Texto Preparate
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // SharedPreferences Pito y Voz

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Cargar Tiempo del Ejercicio
        String sec = ("40");
        // Parses the fixed string to 40, so the first timer runs for 40 000 ms.
        duration = Integer.parseInt(sec);

        // ProgressBar

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the bar 180 degrees makes its fill run from the opposite end as progress falls.
        progressBar.setRotation(180);

        // TextView
        textView = (TextView) findViewById(R.id.timer);

        // Voz
        ttsManager = new TTSManager();
        // The speech manager is set up once here and reused by every speaking handler below.
        ttsManager.init(this);

        // Timer

        countDownTimer = new CountDownTimer((duration * 1000), 100 /*tick*/) {
            public void onTick(long millisUntilFinished) {
                // Handlers never cancel this timer directly; they only set flags, and the next
                // tick sees them and cancels, leaving timeRemaining at its last running value.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds: 39 900 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to a percentage: with duration 40 the divisor is 400,
                    // so 40 000 ms gives 100 and 20 000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else
                    cancel();

            }
            // Runs when the countdown reaches zero; whistle and speech each default to on when
            // their preference has never been set.
            public void onFinish() {
                // whistle
                if(sharedPref.getBoolean("pito", true)) {
                    com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
                }
                // text to speech
                if(sharedPref.getBoolean("voz", true)) {
                    //Voz Ejer 8
                    String speechText =  ejercicioName;
                    ttsManager.initQueue(speechText);
                }
                // end start Ejercicio Activity
                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // M8 does not return here.
                finishAffinity();
            }
        }.start();




        // Button Close
        final ImageView btclose = (ImageView) findViewById(R.id.buttonClose);
        btclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close opens a confirmation dialog and pauses; the timer cancels on its next
                // tick, and none of the dialog's buttons restarts it.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Button Share
        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown like the info buttons, and it resumes only through
                // Continue.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // Button Continuar
        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // text to speech
                if(sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechText);
                }

                // Both flags are cleared before the new timer is built, otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer so two countdowns never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement runs only for the saved remainder while progress still divides
                // by the full duration, so the bar carries on from where it stopped: 18 300 ms
                // remaining restarts at 45.
                countDownTimer = new CountDownTimer((timeRemaining), 100 /*tick*/) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else
                            cancel();

                    }
                    // Same finishing sequence as the first timer: whistle, speak, reset the bar,
                    // open M8 and clear the task.
                    public void onFinish() {
                        // text to speech
                        if(sharedPref.getBoolean("pito", true)) {
                            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String speechText =  ejercicioName;
                            ttsManager.initQueue(speechText);
                        }
                        // end start Ejercicio Activity
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Button Pausa
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause leaves isCanceled false; because isPaused is already true, onStop will not
                // mark the screen for auto-resume.
                isPaused = true;
                // text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechText);
                }
            }
        });

        // Button Backward
        final ImageView buttonBack = (ImageView) findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled as well makes the old timer cancel on its next tick while
                // this activity finishes.
                isCanceled = true;

                // text to speech
                if(sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicio0Name rather than this screen's title before opening M7.
                    String speechText = ejercicio0Name;
                    ttsManager.initQueue(speechText);
                }

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so only this screen is closed.
                finish();
            }
        });

        // Button Next

        final ImageView buttondNext = (ImageView) findViewById(R.id.right);
        buttondNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // text to speech
                if(sharedPref.getBoolean("voz", true)) {
                    String speechText =  ejercicioName;
                    ttsManager.initQueue(speechText);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Interstitial Ad Loading

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defimos el Id de Interstitial de la variable strings.xml -interstitial_ad_unit_id.

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After an interstitial is closed a new one is requested, so an ad can be ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargamos Denuevo anuncio en el Background
                requestNewInterstitial();

            }
        });

        // Starts the first load so an ad may be ready by the time the close dialog's exit button
        // is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, and restarts the GIF every time the screen becomes
        // visible, even while the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated click goes through the whole Continue handler, which also speaks the
            // resume prompt when speech is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a screen the user already
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Dialogo Cerrar

    private class DialogCerrarRutina {

        /**
         * Builds and shows a titleless dialog with a transparent window background; tapping
         * outside, the X button or Continue only dismisses it and leaves the timer paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setCancelable(true);
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog2.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView CerrarDialog2 = (ImageView) dialog2.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog2.findViewById(R.id.buttonSalir);
            Button Cont = (Button) dialog2.findViewById(R.id.buttonContinuar);


            // Button X
            CerrarDialog2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });

            // Button Salir

              Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit clears the task's activities, opens the routine screen, and then shows
                    // the interstitial only when the monthly flag is false; the nested checks for
                    // the other plans do nothing.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));

                //show ad if user hasnt subcribed to monthly, biyearly, yearly
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // monthly valor=true
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //biyearlyId valor=true
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //yearlyId valor=true
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so any timer still running stops on its next
                    // tick.
                    isCanceled = true;
                }
            });

            // Button Continuar
            Cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();

                }
            });

            dialog2.show();
        }
    }

    // FIN Dialogo Cerrar


    @Override
    public void onBackPressed() {
        // Back is intercepted: instead of leaving, it opens the close dialog and pauses, just like
        // the close button.
        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Inicio Interstitial Ad //
    private void requestNewInterstitial() {

        // Both ad requests register DEVICE_ID as a test device before being built.
        AdRequest adRequestInterstitial =  new AdRequest.Builder()
             .addTestDevice(DEVICE_ID)
             .build();

        mInterstitialAd.loadAd(adRequestInterstitial);

    }

    // Inicio Bottom Banner AD //
    private void setUpBottomBanner() {
        AdRequest adRequest =  new AdRequest.Builder()
             .addTestDevice(DEVICE_ID)
             .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        if (mBottomBanner != null) {
            // Forwarding the activity's resume and pause to the banner lets it restart and stop
            // its ad activity in step with the screen.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources; the view must not be used after this.
            mBottomBanner.destroy();
        }
    }
}
