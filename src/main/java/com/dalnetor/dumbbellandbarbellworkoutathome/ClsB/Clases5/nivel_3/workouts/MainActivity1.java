/*
 * Runs one timed exercise of a giant-set routine. It shows the exercise name, an animated GIF read
 * from assets and a 35-second countdown drawn as a number and a progress bar. A CountDownTimer
 * ticks every 100 ms and stores the time left in timeRemaining. The pause, skip, close and info
 * controls only set isPaused or isCanceled, and the continue control builds a fresh timer from
 * timeRemaining. When the countdown ends, or the skip control is used, speech announces the rest
 * and the next exercise and the Pause_2 screen opens. Subscription flags in a private preference
 * file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * All five are filled at the start of onCreate; ejercicioNext is the next exercise's name,
     * spoken after the rest announcement.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the divisor that turns remaining milliseconds into
     * a 0 to 100 progress value.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Holds only the subscription flags; the speech and whistle switches "voz" and "pito" are read
     * from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =

                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }

//Retrieve Boolean value from shared preference...

    public boolean getSubscribeItemValueFromPref(final String key) {

        // A key never saved reads as false, so with no stored subscription the ads are shown.
        return getPreferenceObject().getBoolean(key, false);

    }

//Save Boolean value in shared preference...

    public void saveSubscribeItemValueToPref(final String key,
                                                       final boolean value) {

        // commit() writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the exercise; a running timer sees it at its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves or skips; like isPaused it stops the timer, and it also keeps
     * onStop from scheduling a resume.
     */
    private boolean isCanceled=false;
    /**
     * Last remaining time seen by a running tick, in milliseconds; the continue control restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was running, so onStart resumes only a countdown the
     * user had not paused.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //CODIGO SEGUN RUTINA////////////////////////////////////////////////////////
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

//CODIGO DE ENLACE CON EL DESCANSO
        ejercicioNext = getResources().getString(R.string.man_m8_7);




//CODIGO DE ENLAZAR IMAGEN DE LA CLASE /////////////////////////////////////////////////
        ImageView imageViewClase = (ImageView) this.findViewById(R.id.image);
        imageViewClase.setImageResource(R.drawable.clases_b_05);

        TextView textViewClase = (TextView) this.findViewById(R.id.titulo);
        textViewClase.setText(ejercicioName);

//CODIGO DE ENLAZE DEL GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        try {

            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();

        } catch (IOException ex) {
            // the screen keeps working without the animation
        }

        //CODIGO PARA ELEGIR EL IMAGEN DE LA HERRAMIENTA
        final String titulo = ejercicioName;
        // Final copies that the info listener below captures.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageViewClaseEjer = (ImageView) this.findViewById(R.id.ejer1);
        imageViewClaseEjer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. On return nothing restarts it,
                // because onStop finds isPaused already set; the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });




        ////PREFERENCIA SONIDO CUENTA ATRAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Numero segundos cuenta atras
        duration = Integer.parseInt("35");


        final ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Halts the GIF and the countdown the same way the detail screen does.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoGiantSet infoDialog = new DialogInfoGiantSet(MainActivity1.this);
            }

        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden and the nested
        // checks hide it again, and otherwise a banner is loaded.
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


        //CODIGO del continuar
        final ImageView ContinuarButton = (ImageView) findViewById(R.id.continuar);

        ContinuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Example: paused with 20,300 ms left, the new timer runs 20,300 ms, shows 20 and
                // sets progress 20300 / 350 = 58.
                final long duration2 = timeRemaining;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is dropped so two timers cannot tick together and both reach
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35,000 ms gives 100 and 0 ms
                            // gives 0, a percentage of time left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The stop flags take effect here, at the next tick after a control is
                            // pressed, rather than at the press itself.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so speech is on unless the user has saved it as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ready);
                }
            }
        });

        //CODIGO del pause
        final ImageView PauseButton = (ImageView) findViewById(R.id.pausa);

        PauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;

            }
        });

        //CODIGO del left
        final ImageView LeftButton = (ImageView) findViewById(R.id.left);

        // Unlike close and back, this also sets isCanceled before the dialog is answered.
        LeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;


            }
        });

        //CODIGO del right
        final ImageView RightButton = (ImageView) findViewById(R.id.right);

        RightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Skipping stops the timer at its next tick without playing the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = getResources().getString(R.string.pausa);
                    String ejerProximo = ejercicioNext;
                    ttsManager.initQueue(ejer + ejerProximo);
                }

                // No finish() here, unlike onCountdownFinish, so this screen stays in the back
                // stack below Pause_2.
                Intent mainIntent = new Intent(MainActivity1.this, Pause_2.class);
                MainActivity1.this.startActivity(mainIntent);
                MainActivity1.this.overridePendingTransition(0, 0);


            }
        });

        //CODIGO del close
        final ImageView CloseButton = (ImageView) findViewById(R.id.buttonClose);

        // Same as the back key: the confirm dialog opens and the countdown is paused, not
        // cancelled.
        CloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //CODIGO del share
        final ImageView ShareButton = (ImageView) findViewById(R.id.buttonShare);

        ShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // The countdown is paused before the share chooser takes focus.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });


        //CODIGO PARA RELLENAR LA BARRA
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar upside down, so its fill is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // to init tts manager.
        ttsManager = new TTSManager();
        // Set up before any listener can run, because every control that speaks calls initQueue on
        // it.
        ttsManager.init(this);


        //cuenta atras

        final long timeInMilliSeconds = duration * 1000;

        // First run: 35,000 ms with a tick every 100 ms, using the same tick logic as the continue
        // control.
        countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {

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

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // interstitial ad initialization here...
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each ad is closed another one is requested, so one is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loaded at creation so an ad can be shown when the user exits through the dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Pressing the continue control rebuilds the timer from timeRemaining, so the countdown
        // resumes where onStop halted it.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; one already paused or cancelled stays that way
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * The back key asks for confirmation through the same dialog as the close control instead of
     * leaving at once.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Runs when a timer reaches zero: it clears the bar, plays the whistle and speaks the rest
     * announcement when those are enabled, then opens the rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // "pito" also defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ejer = getResources().getString(R.string.pausa);
            String ejerProximo = ejercicioNext;
            ttsManager.initQueue(ejer + ejerProximo);
        }
        Intent mainIntent = new Intent(MainActivity1.this, Pause_2.class);
        MainActivity1.this.startActivity(mainIntent);
        MainActivity1.this.overridePendingTransition(0, 0);
        // Finishing here means going back from the rest screen does not return to this finished
        // exercise.
        finish();
    }
    /**
     * The exit dialog builds and shows itself in its constructor, so callers only create it with
     * new.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Back or a touch outside also dismisses it, which leaves the countdown paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView dialogButton = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button dialogButton2 = (Button)dialog.findViewById(R.id.buttonSalir);
            Button dialogButton3 = (Button)dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button both only dismiss; the timer stays paused
            // until the continue control on the screen is pressed.
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving returns to the routine's class screen.
                    Intent intent = new Intent(getApplicationContext(), Clase5ActivityNivel_3.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true the nested checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }

                    }  else {

                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled before the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            dialogButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only when the monthly subscription flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)

                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override

            public void onAdClosed() {

            }

            @Override

            public void onAdLoaded() {

            }

        });

    }
    @Override



    public void onResume() {

        super.onResume();

        // The banner is always assigned in onCreate, but the check keeps these lifecycle calls
        // from failing if it is not.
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
     * Builds a fresh request with the test device and loads it into the single interstitial
     * instance.
     */
    private void requestNewInterstitial() {
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
