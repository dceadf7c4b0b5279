/*
 * Runs one timed exercise screen of a workout. It loads the exercise name, description and
 * animated GIF, then runs a 35-second countdown that updates a seconds label and a rotated
 * progress bar. When the countdown ends it can blow a whistle and speak the next exercise name,
 * then replaces itself with P6. The pause, resume, back and forward controls and the timer
 * callbacks share the isPaused and isCanceled flags and timeRemaining: a tick that sees either
 * flag set cancels its timer, and resume builds a new timer from timeRemaining. Banner and
 * interstitial ads are used only when the monthly subscription flag in the "MyPrfDB" preferences
 * is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    /**
     * Created near the end of onCreate. The click listeners only reach it when clicked, which
     * happens after onCreate returns, so it is set by then.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; it sets the timer length and the divisor for the progress
     * value.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Set by every pause-like action. Timer ticks check it and cancel the timer, so setting it
     * stops the countdown within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left. Like isPaused, it makes ticks cancel, and it also stops
     * onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that ran while not paused or canceled. It stays 0
     * until such a tick has run, and the resume button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart to restart
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" (voice) and "pito" (whistle) switches; both are read
     * with a default of true.
     */
    private SharedPreferences sharedPref;

    /**
     * Separate preferences file holding subscription flags, apart from the default preferences
     * used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String preferenceName) {
        // Returns false for a key that was never written, so a missing flag counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(preferenceName, false);
    }

    public void saveSubscribeItemValueToPref (String preferenceName, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(preferenceName, value).commit();
    }

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // interstitial ad
    private InterstitialAd mInterstitialAd;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //para mostrar el dialogo

        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);

        // Stops the GIF and sets isPaused, so the next tick cancels the timer; the countdown
        // restarts only through the resume button.
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detiene la reproducción del gif
                gifImageView.stopAnimation();
                isPaused = true;

                // Muestra el dialog
                new DialogInfoClases6Nivel2Entreno19(M5.this);
            }
        });

        // Fixed data for this step; ejercicioNext is the name spoken when moving on to the next
        // step.
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource((R.drawable.clases_06));

        //poner nombre ejercicio
        TextView Ejercicio = (TextView)findViewById(R.id.titulo);
        Ejercicio.setText(ejercicioName);


        //para poner el ejercicio gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the IOException is swallowed and the GIF view stays
            // empty while the rest of the screen keeps working.
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        //para poner la imagen informacion
        final String title = (ejercicioName);
        final String description = (ejercicioDesc);
        final String gifName = (ejercicioGif);
        final String videoId = (ejercicioVideo);

        final ImageView iminfo = (ImageView) findViewById(R.id.ejer5);
        iminfo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses like the other controls, then opens DetailActCls with the extras "titulo",
        // "desc", "gif" and "video".
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detiene la reproducción del gif
                gifImageView.stopAnimation();
                isPaused = true;

                // Inicia la nueva actividad
                Intent i = new Intent(M5.this, DetailActCls.class);

                // Pasa los datos extra (si aplica)
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);

                // Inicia la nueva actividad
                startActivity(i);

            }
        });


        //PARA LA CUENTA ATRAS
        // Get the shared preferences for whistle and voice
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duracion ejercicio
        duration = Integer.parseInt("35");

        // Load an ad into the AdMob banner view.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true the banner is hidden whatever the
        // biyearly and yearly flags hold; when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hide the banner
            mBottomBanner.setVisibility(View.GONE);

            // Check if user has biyearly subscription
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Hide the banner
                mBottomBanner.setVisibility(View.GONE);

                // Check if user has yearly subscription
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Hide the banner
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Resume: restarts the GIF, clears both flags, and replaces any existing timer with a new
        // one that counts down from timeRemaining.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanudar la cuenta atrás desde el último punto donde se pausó
                long millisUntilFinished = timeRemaining;
                // Cancels the previous timer and builds a fresh one from the saved remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The 100 ms interval keeps the pause reaction time short, because pausing only
                // takes effect on the next tick.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms shows as "34".
                            textView.setText(String.valueOf(millisUntilFinished / DateUtils.SECOND_IN_MILLIS));
                            // The divisor is duration*10 = 350, so 35000 ms gives 100, 17500 ms
                            // gives 50, and the value falls toward 0 as time runs out.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                        } else {
                            // Cancelling from inside the tick stops further callbacks, so a paused
                            // or canceled timer never reaches onFinish.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice prompts are on by default and skipped only when "voz" has been stored as
                // false.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToHear = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToHear);
                }
            }
        });

        // Does not cancel the timer directly; the flag is seen on the next tick, which cancels it
        // and leaves timeRemaining at its last value.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToHear = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToHear);
                }
                isPaused = true;
            }
        });

        ImageView retroceder = (ImageView) findViewById(R.id.left);
        retroceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so any tick that fires before the activity is destroyed cancels
                // instead of updating views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToHear = getResources().getString(R.string.pausa);
                    // The announcement is the "pausa" string followed directly by the exercise
                    // name, with no separator added here.
                    textToHear = textToHear+ ejercicioName;
                    ttsManager.initQueue(textToHear);
                }

                // Moves to the previous step P5 without a transition animation and finishes, so
                // this screen is not left on the back stack.
                Intent intent = new Intent(M5.this,P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Same route as a finished countdown (P6, no animation, finish) but without the whistle.
        ImageView avanzar = (ImageView) findViewById(R.id.right);
        avanzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToHear = getResources().getString(R.string.pausa);
                    textToHear = textToHear+ ejercicioNext;
                    ttsManager.initQueue(textToHear);
                }

                Intent intent = new Intent(M5.this,P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Shows the exit confirmation and pauses; choosing to continue in that dialog does not
        // restart the timer.
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Muestra el dialog de confirmación
                new DialogCerrarRutina(M5.this);

                // Detiene la reproducción del gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses, then sends the app's store listing as plain text through a system chooser.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detiene la reproducción del gif
                gifImageView.stopAnimation();
                isPaused = true;

                // share code app
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Initialize the progress bar and timer text view
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty from the opposite side as the progress value
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize text-to-speech engine
        ttsManager = new TTSManager();
        // Initialized before the first timer starts, so a voice prompt is never queued on an
        // uninitialized manager.
        ttsManager.init(this);

        // Start the countdown timer
        long millisInFuture = duration * 1000;
        // First timer; its callbacks match the resume timer so both follow the same pause, cancel
        // and finish rules.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / DateUtils.SECOND_IN_MILLIS));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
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


        // Crear el InterstitialAd y establecer el ID de bloque de anuncios.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        //despues de anuncios cerrado siga pidiendo anuncio
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });

        //Cargar un nuevo anuncio intersticial
        requestNewInterstitial();

    }

    /**
     * Restarts the GIF. If the countdown was running at onStop, this presses the resume button in
     * code, which rebuilds the timer from timeRemaining and speaks the resume prompt when "voz" is
     * on.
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
        // A countdown the user paused stays paused after the screen returns; only one that was
        // running is marked for auto-resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it shows the exit confirmation and pauses the countdown.
     */
    @Override
    public void onBackPressed(){
        // Muestra el dialog de confirmación
        new DialogCerrarRutina(M5.this);

        // Detiene la reproducción del gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog; the object itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit: opens the workout overview Clase6Nivel2Entreno19, shows the interstitial only
            // when the monthly flag is false, then cancels the countdown and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The new activity is started, and this screen is finished at the end.
                    Intent returnIntent = new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class);
                    startActivity(returnIntent);

                    // Check if user has monthly subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        // Check if user has biyearly subscription
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            // Check if user has yearly subscription
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Makes any pending tick cancel itself instead of updating views of a
                    // finishing activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses; the countdown stays paused until the resume button is pressed.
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
     * Called from either timer's onFinish. It empties the bar, plays the whistle if "pito" is on
     * and speaks the next name if "voz" is on, then moves to P6 and finishes.
     */
    private void onCountdownFinish() {
        // Do something when the countdown finishes

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textToHear = getResources().getString(R.string.pausa);
            textToHear = textToHear+ ejercicioNext;
            ttsManager.initQueue(textToHear);
        }

        Intent intent = new Intent(M5.this,P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when the monthly subscription flag is false; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);


        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // No need to reload ad here
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate whether it is shown or hidden, so these lifecycle calls
        // reach it in both cases.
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


    //Este metodo se usa para cargar un nuevo anuncio cada vez que se cierra
    private void requestNewInterstitial() {
        // Called once from onCreate and again after every interstitial close, so an ad is loading
        // or ready for the exit button.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
