/*
 * Runs a fixed 60-second rest screen before the activity MainActivity14, showing the exercise
 * title, a looping GIF from assets, a countdown number and a draining progress bar. A
 * CountDownTimer writes the remaining milliseconds into timeRemaining on each tick. Pausing only
 * raises isPaused, and the next tick then cancels the timer, so resuming means building a new
 * timer from timeRemaining. When the count ends, an optional whistle and spoken exercise name are
 * queued and MainActivity14 starts with finishAffinity; the arrows jump to MainActivity13 or
 * MainActivity14 instead. Subscription flags in the MyPrfDB preferences decide whether ads load or
 * show, while sound and voice switches come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * Raised by each control that interrupts the count (pause, info, class info, share, close,
     * back, arrows). The running timer checks it on its next tick and cancels itself, and only the
     * continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for good (arrows, exit dialog). Like isPaused, it makes the next
     * tick cancel the timer, and onStop skips its resume bookkeeping when either flag is set.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It is used both to build the millisecond total and as the divisor
     * that scales the progress bar.
     */
    private int duration;
    private TextView textView;
    /**
     * Last millisUntilFinished seen by an active tick. The continue button restarts the count from
     * this value, so every unpaused tick must write it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart restarts it automatically. A count
     * the user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the pito and voz booleans that gate the whistle and spoken cues;
     * both read as true when absent.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Private preferences file holding subscription flags keyed by SubsActivity ids, separate from
     * the default preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref=getPreferenceObject();
        // Any key never saved reads as false, so a user with no stored flag is treated as
        // unsubscribed.
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously on the calling thread, so the value is stored before this
        // method returns.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Nombre de los ejercicios
        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        // ejercicio0Name and ejercicioName hold the same string here. The left arrow speaks the
        // first; the right arrow and both finish handlers speak the second.
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        // Asset file name for the animation. The detail screen receives this name, not the bytes.
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF ANIMADO
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array. A read
        // failure is caught and ignored, and the count runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicios = findViewById(R.id.ejer14);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour and keeps its shape.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Cambiar imagen del numero del timer
        ImageView numeroLogo = findViewById(R.id.image);
        numeroLogo.setImageResource(R.drawable.clases_b_09);

        //Información de las clases y ejercicios
        final String titulo1 = ejercicioName;
        // Final copies let the anonymous listener below capture these values.
        final String desc1 = ejercicioDesc;
        final String gifName1 = ejercicioGif;
        final String videoName = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the count. Because isPaused is already set,
                // onStop will not schedule an automatic resume, so the user must press continue on
                // return.
                isPaused = true;
                Intent infoDetail = new Intent(Pause_14.this, DetailActCls.class);
                infoDetail.putExtra("titulo", titulo1);
                infoDetail.putExtra("desc", desc1);
                infoDetail.putExtra("gif", gifName1);
                infoDetail.putExtra("video", videoName);
                Pause_14.this.startActivity(infoDetail);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides which branch runs: true hides the banner and false loads
        // it, whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Setting up the Admob Bottom banner
            setUpBottomBanner();
        }

        //Texto de Pausa
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        //Preferencias de pito y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo de preparación fijo en segundos
        String tiempo = "60";
              // Parsing the fixed string gives 60. Changing it also rescales the progress formula,
              // which divides by duration * 10.
              duration = Integer.parseInt(tiempo);

        //Enlazamos el progresBar con el activity y lo giramos
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the side it fills from, so a falling progress value
        // shrinks toward the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        //Conseguimos una equivalencia entre segundos y milisegundos y colocamos la cuenta al revés
        long durationFinal = duration * 1000;

        //Info clases detail
        ImageView dialogClase9 = findViewById(R.id.buttonInfoClases);
        dialogClase9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the count before the class info dialog opens, with the same manual-resume
                // rule as the info button.
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_14.this);
            }
        });

        // CountDownTimer
        countDownTimer = new CountDownTimer(durationFinal, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled count is not frozen in place: the first tick after a flag
                // is raised cancels this timer, and timeRemaining keeps the value from the last
                // active tick.
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // For 60 seconds the divisor is 600, so 60000 ms gives 100 and 30000 ms gives
                    // 50; the value is the percentage of time remaining.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Hacer algo cuando se complete la cuenta al revés
                boolean pitoControl = sharedPref.getBoolean("pito", true);
                if (pitoControl) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean textoControl = sharedPref.getBoolean("voz", true);
                if (textoControl) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                // Resetear la barra de progreso
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity14 does not return here.
                finishAffinity();
            }

        }.start();

        //Boton Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // needed afterwards. The count stays paused while it is open, and only its exit
                // choice ends the screen.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses the count; the chooser offers any app that accepts plain
                // text.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //Boton continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean textoControl = sharedPref.getBoolean("voz", true);
                if (textoControl) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                // Both flags are cleared before the new timer is built, so its first tick is not
                // cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Volver a iniciar la cuenta al revés con la duración restante
                long durationRemaining = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first matters when continue is pressed while the
                    // count is still running. Otherwise both timers could reach onFinish and start
                    // MainActivity14 twice.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one must be copied
                // to the other.
                countDownTimer = new CountDownTimer(durationRemaining, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        // Hacer algo cuando se complete la cuenta al revés
                        boolean pitoControl = sharedPref.getBoolean("pito", true);
                        if (pitoControl) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        // Reiniciar la barra de progreso
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag is set here; the timer cancels itself on its next tick, and
                // continue rebuilds it from timeRemaining.
                isPaused = true;

                boolean textoControl = sharedPref.getBoolean("voz", true);
                if (textoControl) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        //flecha izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Both flags make the current timer cancel at its next tick, so it cannot fire
                // onFinish after the jump.
                isCanceled = true;


                boolean textoControl = sharedPref.getBoolean("voz", true);
                if (textoControl) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish() rather than finishAffinity(), so earlier screens stay in the back
                // stack.
                finish();
            }
        });

        //flecha derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;


                boolean textoControl = sharedPref.getBoolean("voz", true);
                if (textoControl) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Anuncios
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each close requests a fresh ad, so one can be ready for the next show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a continue tap reuses its restart path: it clears both flags and builds a
            // timer from timeRemaining. It also speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for resumption. Cancelling here stops the ticks while the
        // screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly; it pauses the
        // count and opens the exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets the back key dismiss the dialog, which leaves the count paused like
            // the close and continue buttons do.
            dialog.setCancelable(true);

            Window window = dialog.getWindow();
            // The transparent window background removes the default dialog frame behind the custom
            // layout.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar  = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir  = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar  = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the class screen; this activity then closes with finish(), not
                    // finishAffinity().
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno5.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag decides. When it is false, the
                    // interstitial is shown as this screen closes.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finishing so the timer cancels at its next tick instead of later
                    // launching MainActivity14.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {

        // Each request registers DEVICE_ID as a test device, the same as in the banner request.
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

        // Both callbacks are empty, so loading the banner needs nothing beyond loadAd.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override public void
            onAdClosed() {
            }
        });
    }

    //No olvide de estos metodos para mostrar bien los banner y para que no sigan consumiendo recursos del movil
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner even when it is hidden and was never loaded, as for the
            // subscribed case.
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
            // Releases the banner with the activity. No timer or TTS cleanup happens here.
            mBottomBanner.destroy();
        }
    }

    /**
     * Test device identifier passed to both ad request builders.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

}
