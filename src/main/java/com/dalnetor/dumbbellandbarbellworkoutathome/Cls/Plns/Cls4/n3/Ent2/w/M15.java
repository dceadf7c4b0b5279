/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF from assets,
 * counts down 50 seconds with a text readout and a flipped progress bar, and announces events by
 * text-to-speech and a whistle when the matching default preferences are on. Each timer's onTick
 * reads the shared isPaused and isCanceled flags and cancels itself when either is set, while
 * timeRemaining holds the last ticked value so the Continue button can start a fresh timer from
 * it. Boolean flags in the MyPrfDB preferences decide whether the bottom banner loads and whether
 * leaving shows an interstitial. The back key and the close button both open the same exit dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.C4N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.DialogInfoClases4Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    private android.content.SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, fixed at 50 in onCreate; it is used both to build the timer in
     * milliseconds and as the divisor that turns remaining time into progress.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    //Gif
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    //Text to speech
    private TTSManager ttsManager = null;

    private boolean isPaused = false; // This variable controls whether the timer is
    // currently paused or not.
    private boolean isCanceled = false; // This variable controls whether the timer
    // is done counting down or is canceled.
    private long timeRemaining = 0; // This variable keeps track of how much time
    // is left from the timer.
    private CountDownTimer countDownTimer;
    /**
     * Created in onCreate and reloaded after every close; it is shown only from the exit dialog,
     * and only when the monthly subscription flag is false.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;

    //Subscription
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the subscription flags live in this named file, apart from
     * the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so ads stay on until a subscription flag has
     * been stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes the change synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Passed to both ad requests so that ads served to the matching device are test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Botón Info
        ImageView buttonShowInfoClases = findViewById(R.id.buttonInfoClases);
        // Setting isPaused makes the running timer cancel itself on its next tick; it restarts
        // only through the Continue button.
        buttonShowInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop the animation and cancel the countdown timer.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno2(M15.this);
            }
        });

        // DATOS PARA LA VISTA DETALLADA
        // Carga las cadenas y las asigna a las variables correspondientes.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        // Passed to the detail screen as the "video" extra together with the title, description
        // and GIF file name.
        ejercicioVideo = "kJTcAzsC1Go";

        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        // Pega la imagen en el ImageView subyacente.
        ImageView gifBackground = findViewById(R.id.image);
        gifBackground.setImageResource(R.drawable.clases_04);

        // Carga el GIF desde los activos y obtiene los bytes para transferir al
        // ImageView.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        {
            // On an IOException the GIF view stays empty and its animation is never started.
            try {
                byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(byteArray);
                gifImageView.startAnimation();
            } catch (IOException ignored) {
            }
        }

        //  ABRIR DETALLADO ACTIVITY
        // Create final versions of the variables, so they can be used in the
        // code below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonShowInfo = findViewById(R.id.info);
        // Pauses the countdown through isPaused and opens DetailActCls with the exercise data as
        // string extras; the timer does not resume when the user comes back.
        buttonShowInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent startActivity = new Intent(M15.this, DetailActCls.class);
                startActivity.putExtra("titulo", title);
                startActivity.putExtra("desc", desc);
                startActivity.putExtra("gif", gif);
                startActivity.putExtra("video", video);
                startActivity(startActivity);
            }
        });

        ImageView toolImage10 = (ImageView)findViewById(R.id.ejer10);
        toolImage10.setImageResource(R.drawable.ic_tool_8);

        // Inicializa las preferencias compartidas. Necesita conocer el contexto.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // El valor predeterminado es 50.
        int bar = Integer.parseInt("50");
        // Fixed duration of 50 seconds; with the 100 ms tick it drives both the timer length and
        // the progress scale.
        duration = bar;

        // Only the tenth progress icon is drawn; icons eleven to fifteen are removed from the
        // layout.
        ImageView nofillToolImage11 = (ImageView)findViewById(R.id.ejer11);
        nofillToolImage11.setVisibility(View.GONE);
        ImageView nofillToolImage12 = (ImageView)findViewById(R.id.ejer12);
        nofillToolImage12.setVisibility(View.GONE);
        ImageView nofillToolImage13 = (ImageView)findViewById(R.id.ejer13);
        nofillToolImage13.setVisibility(View.GONE);
        ImageView nofillToolImage14 = (ImageView)findViewById(R.id.ejer14);
        nofillToolImage14.setVisibility(View.GONE);
        ImageView nofillToolImage15 = (ImageView)findViewById(R.id.ejer15);
        nofillToolImage15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // checks set the same GONE again; when it is false the banner loads whatever the other
        // flags hold.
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

        //Botón Start
        ImageView buttonContinuaring = findViewById(R.id.continuar);
        // Resumes from timeRemaining, the value saved by the last tick before the pause. Clicks
        // are dispatched only after onCreate returns, so textView, progressBar and ttsManager,
        // which are assigned further down, are set by then.
        buttonContinuaring.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Resume the animation.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown timer.
                long milliseconds = timeRemaining;
                // Cancelling the old timer first keeps two timers from updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer: with duration 50, 25000 ms left gives
                            // 25000 / 500 = 50, so progress falls from 100 toward 0 as time runs
                            // out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "voz" setting defaults to true, so speech is on unless the user has stored
                // false.
                if (sharedPref.getBoolean("voz", true)) {
                    final String terminado = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(terminado);
                }
            }
        });

        //Botón Pausa
        ImageView buttonPausing = findViewById(R.id.pausa);
        // The timer is not cancelled here; it cancels itself on its next tick once it sees
        // isPaused, which leaves timeRemaining at the last value shown.
        buttonPausing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop the animation and pause the countdown timer.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // ANTERIOR ENTRENO
        ImageView buttonPreviewPlan = findViewById(R.id.left);
        // Setting both flags stops the timer before this screen finishes; P15 opens with no
        // transition animation and this activity is removed from the back stack.
        buttonPreviewPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel the countdown timer.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.pausa);
                    final String ejNam = ejercicioName;
                    ttsManager.initQueue(pause + ejNam);
                }
                Intent startActivity = new Intent(M15.this, P15.class);
                startActivity(startActivity);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // SIGUIENTE EJERCICIO
        ImageView buttonRightPlan = findViewById(R.id.right);
        // The next-exercise button is hidden on this screen.
        buttonRightPlan.setVisibility(View.GONE);

        //Botón Cerrar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        // Pauses the countdown while the exit dialog is open; closing the dialog does not resume
        // it.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón Compartir
        ImageView buttonCompartirRutina = findViewById(R.id.buttonShare);
        // Pauses the countdown and offers a plain-text link to the app through the system chooser.
        buttonCompartirRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //   Progress Bar y Texto
        progressBar = (ProgressBar)findViewById(R.id.progressBar); //bindng to progressbar
        // Rotating the bar 180 degrees makes the shrinking progress value empty from the other
        // end.
        progressBar.setRotation(180f);
        //zugrunde liegenden ProgravBar
        textView = (TextView)findViewById(R.id.timer); //bindng zur timer anzeige
        //Text to Speech
        ttsManager = new TTSManager();
        // Must be initialised before the first timer can finish, because onCountdownFinish and the
        // button handlers queue speech on it.
        ttsManager.init(this);

        //Convertir segundos a milisegundos que es lo que necesita el contador
        long milliseconds = duration * 1000;
        // 50 seconds times 1000 gives 50000 ms, ticking every 100 ms; this first timer starts as
        // soon as the screen is created.
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining milliseconds divided by duration times 10: at 50000 ms left, 50000
                    // / 500 = 100; at 1000 ms left, 1000 / 500 = 2.
                    int barbar = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(barbar);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                onCountdownFinish();
            }
        };
        // Starts counting at once, without waiting for the Continue button.
        countDownTimer.start();

        // Create the InterstitialAd object.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so one is ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    } //Ende von onCreate

    //GIF
    @Override
    protected void onStart() {
        // Restarts only the GIF; the countdown state is left as it is.
        super.onStart();
        // Start the animation again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the animation.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity is not finished here but pauses and
        // asks through the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called by whichever timer reaches zero; it resets the bar, shows the end text, stops the GIF
     * and plays the enabled cues.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle uses the "pito" setting, which also defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            //Sonido
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            //Text to Speech Ende
            final String ende = getResources().getString(R.string.end);
            ttsManager.initQueue(ende);
        }
    }

    /**
     * Called only when the monthly subscription flag is false; it starts loading the banner in the
     * background and then attaches its listener.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity so it follows the screen's lifecycle.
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
        // Stops the countdown so no tick or finish callback touches the views after the activity
        // is destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used at startup and after each close, so a loaded ad is usually waiting when the exit dialog
     * calls show().
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Diálogo Cerrar
    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less dialog with a transparent background. The close icon and
         * Continue button only dismiss it, so the timer stays paused until the screen's own
         * Continue button is pressed.
         */
        private DialogCerrarRutina(final Context mContext) {

            Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or a tap outside also dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrarDiaRut = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirDiaRut = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarDiaRut = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDiaRut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalirDiaRut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this task's activities and opens C4N3E2.
                    M15.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E2.class));
                    // Only the monthly flag decides: when it is false the interstitial is shown;
                    // when it is true the other flags are read but change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Makes any timer still ticking cancel itself on its next tick.
                    isCanceled = true;
                }
            });

            buttonContinuarDiaRut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
