/*
 * Runs one timed exercise screen in a workout sequence. It loads the exercise title, description,
 * GIF asset and video id, animates the GIF, and counts forty seconds down on a text view and a
 * progress bar. Pausing sets two flags that the timer checks on every tick. Resuming builds a
 * fresh timer from the last remaining time. When the count ends, the whistle and voice play if the
 * settings allow and the screen moves to M15; the arrows jump to M14 or M15 straight away. Only
 * users without a stored subscription flag get a banner ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    //GIF
    private GifImageView gifImageView;
    /**
     * Set by the pause, info, share and close actions, by back press and by onStop. Any running
     * timer reads it on its next tick and cancels itself, so the countdown stops within about 100
     * ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or closing the routine. Like isPaused, it makes the
     * timer cancel itself, and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;

    //SonidoAlerta
    private TTSManager ttsManager = null;

    //Timer
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Holds the last millisUntilFinished seen while running, and becomes the length of the timer
     * built on continue. Ticks that cancel the timer leave it unchanged.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private int duration;
    /**
     * The default preferences, read for the 'pito' switch that gates the whistle and the 'voz'
     * switch that gates speech. Both default to true when unset.
     */
    private SharedPreferences sharedPref;

    //Datos
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Admob
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when stepping back to the previous screen, while ejercicioName
        // titles this screen and is spoken when moving forward.
        ejercicio0Name = getResources().getString(R.string.z79);
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";

        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*-----GIF-----*/
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into a byte array before it reaches the view. If the
            // asset can't be opened, the view stays empty and setup goes on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }


        //Contador
        ImageView ejercicio = findViewById(R.id.ejer15);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);
        // Copied into locals so the anonymous listener below can capture them.
        String titulo1 = ejercicioName;
        String desc1 = ejercicioDesc;
        String gif1 = ejercicioGif;
        String video1 = ejercicioVideo;
        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown and opens the detail screen, passing the title,
                // description, GIF asset name and video id as extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent returnIntent = new Intent(P15.this, DetailActCls.class);
                returnIntent.putExtra("titulo", titulo1);
                returnIntent.putExtra("desc", desc1);
                returnIntent.putExtra("gif", gif1);
                returnIntent.putExtra("video", video1);
                startActivity(returnIntent);
            }
        });


        //Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Subscription flags come from PREF_FILE and default to false. If any one of the three is
        // set, the banner is hidden, and an ad is requested only when none is set.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        //preparar
        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        /*-----SONIDO_PITO-----*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Contador
        String durationString = "40";
        // Gives a 40-second duration, so millisInFuture below is 40 * 1000 = 40000.
        duration = Integer.parseInt(durationString);
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Voz
        ttsManager = new TTSManager();
        // Speech is set up before the timer starts so that onFinish and the buttons can queue
        // phrases.
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        ImageView clase = findViewById(R.id.buttonInfoClases);
        clase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown the same way the pause button does, without speaking.
                isPaused = true;
                DC1ActM3 svm1ActM3 = new DC1ActM3(P15.this);
            }
        });

        // Ticks every 100 ms. The label and bar only change while neither flag is set.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Seconds are cut down, not rounded: 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 40 this is ms / 400, so 40000 gives 100, 20000 gives 50 and
                    // anything under 400 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // A paused or cancelled tick stops this timer without writing timeRemaining,
                    // so a resume starts from the last value shown.
                    cancel();
                }
            }

            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Speak

                if(sharedPref.getBoolean("voz", true)) {
                    String sn = ejercicioName;
                    ttsManager.initQueue(sn);
                }

                progressBar.setProgress(0);

                Intent returnIntent = new Intent(P15.this, M15.class);
                startActivity(returnIntent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and those below it in the task that share
                // its affinity. M15 is therefore left with no earlier exercise screens behind it.
                finishAffinity();
            }
        };
        countDownTimer.start();

        /*-----BOTON_CERRAR-----*/
        ImageView atras = findViewById(R.id.buttonClose);
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the close-routine dialog and pauses the countdown while it is showing.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*-----BOTON_SHARE-----*/
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown. The user has to press continue to resume it.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /*-----CONTINUAR-----*/
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The resume phrase is spoken only when voice is on. The same handler also runs
                // from onStart after an interruption.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so that two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than the full duration. Because progress still
                // divides by duration * 10, the bar carries on from where it stopped: 20000 ms
                // left resumes at 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    // Like the first timer, this one follows the "voz" and "pito" switches.
                    public void onFinish() {
                        // Speak
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn = ejercicioName;
                            ttsManager.initQueue(sn);
                        }
                        progressBar.setProgress(0);

                        Intent returnIntent = new Intent(P15.this, M15.class);
                        startActivity(returnIntent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        /*-----PAUSAR-----*/
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag stops the timer; it cancels itself on its next tick.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
            }
        });

        /*-----BOTON_ATRAS-----*/
        ImageView button2 = findViewById(R.id.left);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                isPaused = true;
                // Both flags are set, so a pending tick cancels the timer and onStop doesn't
                // schedule a resume while this screen closes.
                isCanceled = true;
                // Speak
                if(sharedPref.getBoolean("voz", true)) {
                    String sn = ejercicio0Name;
                    ttsManager.initQueue(sn);
                }
                Intent returnIntent = new Intent(P15.this, M14.class);
                startActivity(returnIntent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        /*-----BOTON_ADELANTE-----*/
        ImageView button3 = findViewById(R.id.right);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                isPaused = true;
                // Skips ahead to M15 right away, speaking this exercise's name instead of playing
                // the whistle.
                isCanceled = true;
                // Speak
                if(sharedPref.getBoolean("voz", true)) {
                    String sn = ejercicioName;
                    ttsManager.initQueue(sn);
                }
                Intent returnIntent = new Intent(P15.this, M15.class);
                startActivity(returnIntent);
                overridePendingTransition(0, 0);

                finish();
            }
        });
    }

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is MODE_PRIVATE. PREF_FILE holds the subscription flags apart from the default
        // preferences used for sound and voice.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, when resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which rebuilds the timer from timeRemaining and speaks
            // the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resuming. One the user had paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

        // Builds a borderless, untitled dialog with a transparent background. Tapping outside or
        // pressing back dismisses it, since it is cancelable.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_cerrar_rutina);

        ImageView dialogbtn = dialog.findViewById(R.id.buttonCerrar);
        Button salir = dialog.findViewById(R.id.buttonSalir);
        Button continuar = dialog.findViewById(R.id.buttonContinuar);

        dialogbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog. The countdown stays paused until the continue button on
                // the screen is pressed.
                dialog.dismiss();
            }
        });

        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled makes any pending tick cancel the timer and keeps onStop from
                // scheduling a resume while the routine is left for C1ActM3.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), C1ActM3.class));
            }
        });

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    }

    @Override
    public void onBackPressed() {
        // Back press is replaced by the close-routine dialog, and the countdown is paused instead
        // of the activity finishing.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*-----admob-----*/
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request includes the DEVICE_ID test device. The listener is attached right after
        // loading starts.
        mBottomBanner.loadAd(adRequest);

        muestraBottomBanner();
    }

    private void muestraBottomBanner() {
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
            // Passes the activity lifecycle on to the banner, which is null-checked here and in
            // onPause and onDestroy.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        /** Called when leaving the activity */
        if (mBottomBanner != null) {
            // Pausing the banner stops its ad work while the activity is in the background.
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources once the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
