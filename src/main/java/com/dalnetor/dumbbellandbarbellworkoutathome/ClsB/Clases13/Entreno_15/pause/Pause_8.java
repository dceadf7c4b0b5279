/*
 * A 60-second rest countdown shown before the next exercise, displaying that exercise's title and
 * looping GIF, with links to its details and to sharing. One CountDownTimer ticks every 100 ms and
 * updates the number and progress bar; pausing is done through the shared isPaused and isCanceled
 * flags, which make the running timer cancel itself on its next tick. Resuming builds a new timer
 * from the last saved timeRemaining. When a timer finishes, or the right arrow is tapped, the next
 * workout screen opens; the left arrow returns to the previous one. The banner and interstitial
 * ads are used only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity owns the countdown state and all ad objects, and every button listener reads or
 * writes the same fields.
 */
public class Pause_8 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds; it is also the divisor base for the progress value, so it must not
     * be zero.
     */
    private int duration;
    /**
     * Set by every control that stops the countdown; a running timer reads it on each tick and
     * cancels itself, so clearing it alone does not restart counting.
     */
    private boolean isPaused = false;
    /**
     * Set only when this screen is being left by the arrows or the exit dialog, so any tick still
     * pending stops instead of updating views.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0; // variable para almacenar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running when the screen was hidden, so that onStart
     * resumes it and does not resume a countdown the user had paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    //GIF
    String  ejercicioName, ejercicioGif, ejercicio0Name, ejercicioDesc, ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in the private "MyPrfDB" file, separate from the default preferences
     * that hold the "pito" and "voz" sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Key Subscribe Item Value
    public boolean getSubscribeItemValueFromPref(String subscribeKey) {
        // An absent key reads as false, so a user with no stored flag is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(subscribeKey, false);

    }

    //Key Save Value
    public void saveSubscribeItemValueToPref(String subscribeKey, boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(subscribeKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing portrait keeps rotation from recreating the activity, which would build a second
        // timer and reset the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = getResources().getString(R.string.barra_m7_12);
        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed over as bytes; if it can't be read,
        // the view stays unanimated and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView icon = findViewById(R.id.ejer8);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // Final copies are taken so the anonymous listener below can capture the values as they
        // are at this point.
        final String titulo0 = this.ejercicioName;
        final String desc= this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;
        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Condiciones Suscripción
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
        TextView textPausa = findViewById(R.id.textPausa);
        String pausa = getResources().getString(R.string.preparate);
        textPausa.setText(pausa);
        //iniciar recursos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timeValue = ("60");
        int i = Integer.parseInt(timeValue);
        // 60 seconds becomes millisInFuture = 60 * 1000 = 60000 ms below; the int product fits
        // easily.
        duration = i;
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // tiempo en milisegundos que durará el contador
        long millisInFuture = duration * 1000;
        //ventana emergente
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno8 customDialog = new DialogInfoClase9Entreno8(Pause_8.this);
            }
        });
        // creamos una nueva instancia de CountDownTimer con el tiempo total y el intervalo
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            // Ticks arrive every 100 ms; the displayed seconds use integer division, so 59999 ms
            // shows 59 and the last second shows 0.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // actualizamos el texto del TextView con el tiempo restante en segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // actualizamos el progreso de la ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10)); // ajustamos el intervalo
                    // Progress is millis / (duration * 10): with duration 60, 60000 ms gives 100
                    // and 30000 ms gives 50, so the bar goes from 100 down to 0.
                    progressBar.setProgress(progress);
                    // Almacenamos el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick is how a pause or leave takes effect;
                    // timeRemaining keeps the value from the last running tick.
                    cancel();
                }
            }
            // Finishing plays the whistle and speaks the next exercise's name, then moves to
            // MainActivity8.
            public void onFinish() {
                //pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                // la cuenta atrás ha finalizado
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities beneath it that
                // share its task affinity, so Back will not lead back into this rest screen.
                finishAffinity();
            }
        }.start();
        // cerrar activity
        ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        // The dialog is shown before the countdown is paused; the flag stops the timer on its next
        // tick.
        buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina customDialog = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });//the Close button
        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //ventana emergente (1)
                gifImageView.stopAnimation();
                isPaused = true;
                //compartir (2)
                Intent share = new Intent(Intent.ACTION_SEND);
                // A plain-text ACTION_SEND goes through a chooser so the user picks the sharing
                // app.
                share.setType("text/plain"); // Use this to share link or plain text
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });//the Share button
        ImageView playButton = findViewById(R.id.continuar);
        // Resume always discards the current timer and starts a new one from timeRemaining, so
        // tapping play again while running restarts the count from the last tick rather than
        // adding a second timer.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Si el TTS está habilitado, escucha el mensaje
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Creamos un nuevo CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling first makes sure an old timer can't keep ticking alongside the
                    // new one.
                    countDownTimer.cancel();
                }
                // For example, a pause at 42300 ms restarts here with 42300 ms; duration stays 60,
                // so progress resumes at 42300 / 600 = 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // actualizamos el texto del TextView con el tiempo restante en segundos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // actualizamos el progreso de la ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10)); // ajustamos el intervalo
                            progressBar.setProgress(progress);
                            // Almacenamos el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this path gives the whistle under "pito" and
                    // the voice cue under "voz".
                    public void onFinish() {
                        // la cuenta atrás ha finalizado
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Uses the same closing path as the first timer, so both finish routes
                        // leave the screen the same way.
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pauseButton = findViewById(R.id.pausa);
        // Pause only sets the flag and speaks a cue; the timer object remains until play replaces
        // it.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //gif
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        // Setting both flags before navigating makes any pending tick cancel the timer rather than
        // update views on a finishing activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String previousName = ejercicio0Name;
                    ttsManager.initQueue(previousName);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and goes to the same screen the timer would open, but
        // closes only this activity with finish instead of finishAffinity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Another interstitial is requested after each one closes, so a later exit can
                // show a new one.
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested during onCreate, so it may be ready by the time the
        // exit dialog's leave button is used.
        requestNewInterstitial();
    }
    @Override
    protected void onStart(){
        super.onStart();
        // The GIF is restarted on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        // performClick runs the play listener, so the resume also speaks its "continue" cue when
        // "voz" is on, and it rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is marked for resumption; a paused or cancelled one stays as it
        // is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back never calls super, so it only opens the exit dialog and pauses; leaving happens
        // only through that dialog's leave button.
        DialogCerrarRutina customDialog = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //ventana Emergente "cerrar activity"
    private class DialogCerrarRutina {
        /**
         * Closing or continuing only dismisses the dialog and leaves isPaused true, so the
         * countdown stays stopped until play is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a touch outside or Back also dismisses it with the countdown still
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });//closing the button
            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the workout's parent screen and then finishes this one.
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno15.class);
                    startActivity(i);
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // biyearly and yearly reads have no effect on what happens here.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the screen cancelled makes a pending tick stop the timer before
                    // finish completes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });//the exit button
            // Continue does not resume; the user still has to press play.
            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });//the continue button
            dialog.show();
        }
    }//ventana emergente "cerrar activity"
    // Interstitial
    private void requestNewInterstitial() {
        // Each request is built with the DEVICE_ID constant added as a test device.
        AdRequest bannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(bannerAdRequest);
    }//Interstitial

    /**
     * Called only for users without the monthly flag; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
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
    } //BANNER 2
    @Override
    public void onResume() {
        // Banner lifecycle calls are forwarded only when the banner view exists.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    } //BANNER 3
    @Override
    public void onPause() {
        // Pausing the banner here stops its ad activity while the screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }  //BANNER 4
    @Override
    public void onDestroy() {
        // The banner is destroyed along with the activity; the countdown timer is not cancelled
        // here.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    } //BANNER 5
}
