/*
 * Runs a 60-second rest countdown before the next exercise. It shows that exercise's title, its
 * animated GIF from assets and a circular progress bar, then opens MainActivity4 when time runs
 * out. A CountDownTimer ticking every 100 ms updates the seconds text, the bar and timeRemaining.
 * Each control that interrupts the rest sets isPaused, or also isCanceled, and the running timer
 * cancels itself on its next tick. The continue button builds a new timer from timeRemaining, and
 * onStop/onStart use resumeOnStart to halt a running countdown in the background and restart it
 * later. Whistle and voice cues follow the "pito" and "voz" default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Named preference file that holds only the subscription flags; the sound and voice switches
     * are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB"; // Arquivo de Preferência

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest; a running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen; continuar clears it again, and onStop treats it like isPaused.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; also the divisor that maps milliseconds onto progress, so changing
     * it rescales the bar.
     */
    private int duration;

    /**
     * Milliseconds left at the last tick, which continuar uses to build the next timer; it stays 0
     * until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it halted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for an ID that was never stored, so a user with no saved flag gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String theID) {
        SharedPreferences myPrefs = getPreferenceObject();
        return myPrefs.getBoolean(theID, false);
    }
    /**
     * commit writes synchronously and blocks until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String theID, boolean theValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(theID, theValue).commit();
    }

    /**
     * Kept as fields because the timer and click listeners read them after onCreate returns.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;
    String ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Variables Estaticas
        ejercicio0Name = this.getString(R.string.barra_m3_8);

        //Variables Dinamicas
        ejercicioName = this.getString(R.string.barra_m3_26);
        ejercicioDesc = this.getString(R.string.Desc_barra_m3_26);

        // Asset file name read below and also passed to the detail screen.
        ejercicioGif = "barra_m3_26.gif";
        // Sent unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "ImbwIYYQu18";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //Lee el GIF desd la carpeta Asset para poder usarla
        try {
            // Reads the whole asset into memory; if it cannot be opened, the view stays without
            // animation and the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Foto del Personal Trainer
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String titulo2 = ejercicioName, desc2 = ejercicioDesc,
                video2 = ejercicioVideo, gif2 = ejercicioGif;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means onStop sees isPaused and does not set resumeOnStart, so the
                // countdown stays stopped after returning until continuar is tapped.
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        //Anuncio parte de abajo
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true and loaded only when it is false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner(); //Cargar Anuncio
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed 60, giving 60 000 ms below.
        duration = Integer.parseInt("60");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the circular bar drain the other way.
        progressBar.setRotation(180); //rotar progress circular

        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60 000; the int product is widened to long.
        long miliseg = duration * 1000; //tiempo en ms

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog does not restart the timer; the user must press continuar.
                new DialogInfoClase9Entreno10(Pause_4.this);
            }
        });


        // Pausing works by setting isPaused or isCanceled, and the timer cancels itself on its
        // next tick, which comes every 100 ms.
        countDownTimer = new CountDownTimer(miliseg, 100) {

            public void onTick(long millisUntilFinished) {

                // Cancelling from inside onTick stops further ticks and onFinish, so a paused rest
                // never jumps to the next screen.
                if (isPaused || isCanceled) {
                    cancel();

                }else {
                    // Integer division floors: 59 900 ms left shows 59.
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 60 the divisor is 600, so 30 000 ms left gives progress 50 and
                    // a full 60 000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;//update value
                }

            }

            // Runs only if the timer was never cancelled, so the cues and navigation happen once
            // per completed rest.
            public void onFinish() {
                //---------SONIDO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);//inicia la siguiente activity
                Pause_4.this.overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so
                // pressing back from MainActivity4 does not return here.
                finishAffinity(); //Cierra esta actividad
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose); // Boton cerrar rutina
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog shows first; the pause flag set just after still stops the timer on
                // its next tick.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare); //--SHARE
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page as plain text through the system chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Spoken only when the "voz" preference is on; it defaults to true when unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the value saved at the last tick, not from the full duration.
                long miliseg = timeRemaining;
                // Cancels the old timer so that pressing continuar while it still runs does not
                // leave two timers, each able to open MainActivity4.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(miliseg, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update UI with timer progress
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save timer value
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Same finish path as the first timer: cues, empty bar, then MainActivity4
                    // with the whole task closed.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);//inicia la siguiente activity
                        Pause_4.this.overridePendingTransition(0, 0);
                        finishAffinity(); //Cierra esta actividad
                    }
                };
                countDownTimer.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa); // Boton Pausar
        pausa.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is cancelled on its next tick; timeRemaining keeps the last value for
                // continuar.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        //--------------Cambio de activity
        ImageView left = (ImageView) findViewById(R.id.left); //Ir a atras de activity ejercicio
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the timer cancels itself and onStop does not schedule a
                // resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name, since navigation goes back to
                    // MainActivity3.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);//inicia la siguiente activity
                Pause_4.this.overridePendingTransition(0, 0);
                // Unlike the timer's finish, only this activity is closed here.
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right); //Ir a siguiente activity
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead announces the same exercise name as a completed rest does.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);//inicia la siguiente activity
                Pause_4.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //ANUNCIOS INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit ID comes from string resources.
        String interstitialAdUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialAdUnitId); // Anuncio Interticial de Cabecera

        mInterstitialAd.isLoaded();
        // Loads a new ad after each one is closed, so a later show has fresh content.
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, requested whatever the subscription state; the subscription flag only
        // decides whether it is shown.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Iniciar Gif
        gifImageView.startAnimation();
        // The flag is cleared before the click so that it fires once; performClick runs
        // continuar's listener, which includes its voice cue and a fresh timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only while the countdown is running; a rest that was paused or left is not
        // auto-resumed later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        //Detener Gif
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation dialog; the constructor builds and shows it, and callers keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back only dismisses the dialog, which leaves the timer
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                // Closing the dialog keeps the rest paused until continuar is pressed.
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen and finishes this one below. Setting isCanceled
                    // afterwards stops the countdown, so it cannot later jump to MainActivity4.
                    Intent salirRutina = new Intent(getApplicationContext(), Clase10ActivityEntreno21.class);
                    startActivity(salirRutina);

                    // The interstitial is shown only when the monthly flag is false, after the
                    // next screen has been started.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show(); //Mostrar --ANUNCIOS
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continuing only dismisses the dialog; the countdown stays paused because the caller
            // already set isPaused.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Back never leaves directly; it pauses and asks for confirmation through the dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Métodos creación de Anuncios Interstitial
    private void requestNewInterstitial() {
        // Marks the configured device as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load results change nothing on screen.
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

        // The banner field is set in onCreate before this runs, and the check also covers an unset
        // view.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // Pauses banner ad activity while the screen is not in the foreground; onResume restarts
        // it.
        super.onPause();

        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();

        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
