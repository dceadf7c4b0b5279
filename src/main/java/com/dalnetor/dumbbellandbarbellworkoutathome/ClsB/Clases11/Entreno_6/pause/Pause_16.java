/*
 * Shows a 60-second rest countdown before the next exercise of a workout sequence, with that
 * exercise's title, an animated GIF from assets and, for users without the monthly subscription
 * flag, an ad banner. A CountDownTimer ticking every 100 ms updates the seconds label and progress
 * bar and records the time left. Pause-type actions only set flags, and the next tick cancels the
 * timer. Continuing builds a new timer from the recorded time, and onStop/onStart reuse that path
 * to suspend and resume a running countdown. When the countdown ends or the user skips forward,
 * the screen moves to MainActivity16; stepping back opens MainActivity15, and leaving through the
 * close dialog returns to Clase11ActivityEntreno6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * ejercicioName is both the title shown here and the text spoken when moving on to
     * MainActivity16; ejercicio0Name is spoken only when stepping back to MainActivity15; desc,
     * gif and video are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Countdown length in seconds; it sets the timer length and also the divisor used to scale the
     * progress bar.
     */
    private int duration;

    /**
     * Default preferences, read for the "pito" switch that gates the whistle and the "voz" switch
     * that gates speech, both treated as on when unset.
     */
    private SharedPreferences sharedPref;
    private TextView textView;

    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    /**
     * Set by any action that should stop the countdown; the timer's onTick sees it and cancels
     * itself, so stopping takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (skip, back, exit), so a pending tick cancels the
     * timer instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button starts
     * the replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Separate preference file for subscription flags, kept apart from the default preferences
     * that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * An item never saved reads as false, so an unknown subscription counts as not subscribed and
     * the banner is requested.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item,false);
    }
    /**
     * commit() writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item,boolean val){
        getPreferenceEditObject().putBoolean(item,val).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //mantener la orientación
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m8_1);
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";

        final TextView textViewEjercicio = (TextView) findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF bytes are read whole from assets; a read failure is ignored, so the countdown
        // and buttons still work without the animation.
        byte[] gifBytes;     try {
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));    gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        final ImageView ejercicioResGifAgDif = findViewById(R.id.ejer16);
        ejercicioResGifAgDif.setImageResource(R.drawable.ic_ejercicios);
        ejercicioResGifAgDif.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_14);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detalle = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; on return onStop will have seen isPaused
        // set, so the timer stays stopped until continue is tapped.
        detalle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {   gifImageView.stopAnimation();   isPaused = true;
                Intent actInfoEjer = new Intent(Pause_16.this, DetailActCls.class);
                actInfoEjer.putExtra("titulo", titulo);
                actInfoEjer.putExtra("desc", desc);
                actInfoEjer.putExtra("gif", gif);
                actInfoEjer.putExtra("video", video);
                startActivity(actInfoEjer);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is set; in every other case an ad request is
        // made.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Sixty seconds, giving millisInFuture = 60 * 1000 = 60000 below.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);  //hace que se dibuje de inicio a fin
        textView = (TextView) findViewById(R.id.timer);

        // The TTS helper is created once here and shared by every announcement on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;   // cuenta al revés con un sonido al final

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Opening the class info dialog pauses the countdown the same way as the pause button,
        // leaving resumption to continue.
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase14(Pause_16.this);
            }
        });

        // First timer, ticking every 100 ms over the full 60000 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59 and the label reads 0
                    // during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to 0..100 with divisor duration * 10 = 600: 60000 ms
                    // gives 100, 30000 ms gives 50, 599 ms gives 0.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer is discarded rather than suspended; continuing always creates a
                    // new one from timeRemaining.
                    cancel();
                }}

            @Override
            public void onFinish() {
                // On a natural finish the whistle and the spoken exercise name follow their
                // separate switches, then the screen hands over to the exercise itself.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent mainEjercicio16 = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(mainEjercicio16);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this screen and the activities below it in the task with
                // the same affinity, so back from MainActivity16 does not return to this pause.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Closing pauses the countdown and shows the exit confirmation; the dialog builds and
        // shows itself from its constructor.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sharing pauses the countdown before the chooser opens, so the rest time is not
                // consumed while away.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Starts a fresh timer from the saved remaining time. The one it replaces is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }}

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent mainEjercicio16 = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(mainEjercicio16);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag and stops the GIF; the running timer cancels itself on its
        // next tick, keeping the last timeRemaining.
        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView btn01 = (ImageView) findViewById(R.id.left);
        btn01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes any pending tick cancel the timer, so it cannot finish
                // and open MainActivity16 after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent mainEjer15 = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(mainEjer15);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the remaining rest and goes straight to MainActivity16, announcing the same name
        // the natural finish would.
        ImageView btn02 = (ImageView) findViewById(R.id.right);
        btn02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent mainEjer16 = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(mainEjer16);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including when the countdown itself is still paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later start does not resume twice; the click
        // reuses the continue logic, including its spoken "continue" prompt when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running gets marked for resumption; one already
        // paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {   DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();   isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine; the instance is not kept, all behaviour lives
     * in the listeners set in the constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Dismissing leaves the countdown paused; the screen's continue button is
                    // needed to resume it.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // isCanceled is set first so the timer, if it is still ticking, cancels itself
                    // before this screen goes away.
                    isCanceled = true;

                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase11ActivityEntreno6.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Same as the close icon: the dialog goes away and the countdown stays paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device; the listener is attached after loadAd
        // and its callbacks add no behaviour of their own.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner lifecycle calls mirror the activity's, so the ad view pauses, resumes and is
        // destroyed along with the screen.
        if(mBottomBanner != null){mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null)mBottomBanner.destroy();
    }
}
