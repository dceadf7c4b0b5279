/*
 * Runs one timed exercise screen. It shows an exercise's name, its animated GIF from the assets
 * folder and a 35-second countdown on a text view and a progress bar, then moves on to a following
 * screen. The buttons never touch the timer directly: they set the shared isPaused and isCanceled
 * flags, and the running timer cancels itself when it sees them. Continue builds a new timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to pause and resume through that same
 * Continue path. Two preference stores are read: subscription flags in the private file, which
 * decide whether ads load or show, and the default preferences "voz" and "pito", which turn spoken
 * prompts and the whistle on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every path away from this screen finishes the activity after starting the next one. These paths
 * are the left, right and exit buttons and the end of the countdown.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Test-device identifier added to every ad request built in this class, for both the banner
     * and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Last remaining time in milliseconds seen by a tick that ran while neither flag was set. It
     * stays 0 until the first such tick, and Continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, when it interrupts a running countdown, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds. It is also the divisor base for the progress value (duration *
     * 10).
     */
    private int duration;

    /**
     * Exercise data for this screen. It is filled once in onCreate and read by the info intent,
     * the title and the voice prompts.
     */
    String ejercicioVideo, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioNext;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB"; // Shared preference file name


    // Get access to preference Files
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so this file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // Get access to preference Edit Files
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //Gets Boolean value from preference key, If key is not found return false
    public boolean getSubscribeItemValueFromPref(String key){
        // A key that was never saved reads as false, so a user with no stored purchase counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    //Saves Boolean value to preference with key
    public void saveSubscribeItemValueToPref(String key, boolean value)    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread. Its boolean success result is ignored
        // here.
        editor.commit(); // Important
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so rotation does not recreate the activity and restart
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.man_m3_15);

        ImageView imageView1 = (ImageView) findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_b_09);

        // SET the title
        TextView textView2 = (TextView) findViewById(R.id.titulo);
        textView2.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes. If the asset cannot
        // be read, the exception is swallowed and the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Captured copies passed as extras when the info area is tapped.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView2 = (ImageView) findViewById(R.id.ejer3);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        // CLICK INFO.........................................................................................................
        LinearLayout linearLayout2 = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen stops the GIF and sets isPaused, so the countdown cancels on
        // its next tick. It does not restart until Continue is pressed, either by the user or by
        // onStart after an onStop.
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Duration Seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 35 seconds. sharedPref is assigned here but is only read later,
        // for the "voz" and "pito" switches.
        String durationStr = "35";
        duration = Integer.parseInt(durationStr);

        // CLICK INFO...............................................
        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        // The constructor of the info dialog class is called only for its side effect. The timer
        // is paused first in the same way as the other overlays.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno13(MainActivity3.this);
            }
        });



        // BANNER ADS.........................................................................................................................
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides the banner. When it is true the banner is hidden, and the
        // nested yearly checks set the same GONE value. When it is false the banner request is
        // made whatever the other keys hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { ////// Verify Subscription
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { /// Verify Yearly Subscription
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        // CONTINUE...........................................................................................................
        final ImageView imageView = (ImageView) findViewById(R.id.continuar);
        // Continue is also triggered from code by onStart through performClick, so any change here
        // affects resuming after the app returns to the foreground.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                // Continue clears both flags, cancels the previous timer and starts a new countdown
                // from timeRemaining.
                isCanceled = false;
                // Resume example: pausing at 20,340 ms leaves timeRemaining at about that value,
                // and the new timer runs the remaining roughly 20 seconds instead of the full 35.
                long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause button never stops the timer directly. It only sets a flag, and
                        // the timer cancels itself on its next tick, within about 100 ms.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer: with duration 35 the divisor is
                            // 350. A value of 20,340 ms gives progress 58.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished; // Actualizar timeRemaining
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so voice prompts play unless the user has stored false.
                if (sharedPref.getBoolean("voz", true)) {
                    String listAsString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(listAsString);
                }
            }
        });

        // PAUSA...........................................................................................................
        final ImageView botonPausa = (ImageView) findViewById(R.id.pausa);
        // Only isPaused is set. isCanceled stays false, so Continue can resume the countdown, and
        // timeRemaining keeps the last ticked value.
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String listAsString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(listAsString);
                }
                isPaused = true;
            }
        });

        //NEXT LEFT......................................................................................................................
        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any timer still running stops on its next tick after
                // this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String listAsString = getResources().getString(R.string.pausa);
                    String listAsString1 = ejercicioName;
                    // The spoken prompt joins the pause string directly to the current exercise's
                    // name. The right button uses the next exercise's name instead.
                    ttsManager.initQueue(listAsString + listAsString1);
                }
                // No transition animation is played, and finish removes this screen from the back
                // stack.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // NEXT RIGHT .........................................................................................................................
        ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String listAsString = getResources().getString(R.string.pausa);
                    String listAsString1 = ejercicioNext;
                    ttsManager.initQueue(listAsString + listAsString1);
                }
                // The right button leads to the same Pause_4 screen that a finished countdown
                // opens, so skipping ahead and timing out share one path.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // CLOSE.................................................................................................................
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        // The exit dialog shows first, then the GIF and timer pause. Closing the dialog does not
        // clear isPaused, so the user must press Continue to resume.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // CLICK SHARE..............................................
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        // Shares a plain-text store link for this app's package through the system chooser. The
        // timer is paused first.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // PROGRESS BAR........................................................................................................
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // TIME OF  CLASE IN SECOND....................................................
        long millisInFuture = duration * 1000L;
        // First countdown over the full duration, 35 × 1000 = 35,000 ms, passed with a 100 ms
        // interval. The long literal keeps the multiplication in long arithmetic.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34,950 ms shows as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress starts at 35,000 / 350 = 100 and falls to 0 near the end. At 17,500
                    // ms it reads 50.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished; // Actualizar timeRemaining
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();




        // FULL PAGE ADS........................................................................................................
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString((R.string.interstitial_ad_unit_id)));

        mInterstitialAd.isLoaded();

        // Each time an interstitial closes, another one is requested, so the next show call has a
        // fresh load pending.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { //cargar nuevo anuncio, despues de cerrar el anuncio.
                requestNewInterstitial();
            }
        });
        // The first interstitial load is requested as the activity is created.
        requestNewInterstitial();
    }
    /**
     * The GIF restarts here on every start, even if the timer remains paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Animacion Start
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the Continue view's listener, which clears both flags and
            // builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown interrupted by leaving the app is marked for auto-resume. One the user had
        // already paused or cancelled stays stopped when the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Animacion Stop
        gifImageView.stopAnimation();
    }
    /**
     * super is not called, so the back key never leaves directly. It opens the exit dialog and
     * pauses like the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //  ProgressBar............................................
    private void onCountdownFinish() {
        // The bar is cleared explicitly because the last tick may have left a small non-zero
        // value.
        progressBar.setProgress(0);
        // "pito" defaults to true, so the whistle plays unless it has been turned off.
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext()); // Call the static method
        }
        if (sharedPref.getBoolean("voz", true)) {
            String listAsString = getResources().getString(R.string.pausa);
            String listAsString1 = ejercicioNext;
            ttsManager.initQueue(listAsString + listAsString1);
        }
        // A finished countdown announces the next exercise and opens Pause_4, the same destination
        // as the right button.
        startActivity(new Intent(MainActivity3.this,Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }



    //CLOSE CLASS...............................................
    private class DialogCerrarRutina {
        /**
         * Building the object creates and shows the dialog at once. No reference is kept, and
         * every button dismisses it.
         */
        private DialogCerrarRutina(Context context) {
            //  crear cuadro de dialogo con el diseño personalizado
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses the dialog. Like the close and
            // continue buttons, this leaves the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // referencia al boton cerrar, continuar y salir en el archivo xml
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // dar valor con un metodo OnClick para el boton cerrar
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // dar valor con un metodo OnClick boton salir
            salir.setOnClickListener(new View.OnClickListener() {
                // Exiting opens the workout list, shows the interstitial only when the monthly key
                // is false, marks the timer cancelled so it stops on its next tick, and finishes
                // this screen.
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno6.class);
                    startActivity(intent);

                    //ads ************************************************************************************************************
                    // If user is not subscribed show Ad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Inside the monthly branch these reads only return values. The
                        // interstitial is skipped whatever the other keys hold.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });
            // dar valor con un metodo OnClick boton continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                // Continuing only dismisses the dialog. isPaused stays true, so the countdown
                // stays stopped until the Continue view is pressed.
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



    // BANNER ADS..........................................................................................................
    private void setUpBottomBanner() {
        // The banner is loaded once, only for users whose monthly key is false. The listener
        // overrides only call their superclass methods.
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

    ///AD ************************************************

    @Override
    public void onResume() {
        // The banner field is assigned in onCreate, so the null checks here and below guard only
        // against lifecycle calls that come before it is set.
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        // The banner is paused with the activity and resumed in onResume.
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

    // Request new ad ( FULL-SCREEN AD )
    private void requestNewInterstitial() {
        // Each call builds a new request with the test device added and starts a new interstitial
        // load.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
