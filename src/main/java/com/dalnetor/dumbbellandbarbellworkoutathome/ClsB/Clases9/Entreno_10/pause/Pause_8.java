/*
 * Runs a 60-second rest countdown before an exercise, showing the exercise's name, a looping
 * animation and a progress bar that empties as time passes. Every timer tick reads one shared pair
 * of flags, isPaused and isCanceled. Buttons, the close dialog and onStop set these flags to halt
 * the timer, while the resume button clears them and builds a fresh timer from the last remembered
 * remaining time. When a timer finishes, or the right arrow is tapped, control moves to
 * MainActivity8; the left arrow goes to MainActivity7, and the close dialog returns to
 * Clase9ActivityEntreno10. Subscription flags in a private preference file decide whether ads are
 * shown, and default preferences switch the whistle and spoken cues on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    /**
     * Created and initialized in onCreate; every spoken cue (pause, resume, exercise name) is
     * queued through it.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, set to 60 in onCreate; both timers also use it as the divisor base
     * for the progress percentage.
     */
    private int duration;

    /**
     * Private preference file holding the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set by the info, share, pause, close and back actions and by the arrows; any tick that sees
     * it true cancels its timer, so the countdown stays stopped until continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the close dialog; together with isPaused it also
     * stops onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick, and the starting point continuar restarts
     * from; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, and cleared by onStart before the restart, so
     * each stop causes at most one automatic resume.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 gives private access to the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit writes synchronously before returning, so a later read sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking the orientation keeps rotation from recreating the activity and running onCreate
        // again with a new 60-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names get the same string; the left arrow speaks ejercicio0Name, and the finish and
        // right-arrow paths speak ejercicioName.
        ejercicio0Name = getResources().getString(R.string.barra_m3_10);
        ejercicioName = getResources().getString(R.string.barra_m3_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_10);
        ejercicioGif = "barra_m3_10.gif";
        ejercicioVideo = "E3_Kr-3FZwE";
        TextView mim_titulo = (TextView) findViewById(R.id.titulo);
        mim_titulo.setText(ejercicioName);
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // loading a gif from Assets
        try {
            // The GIF is read fully into memory and handed to the view; if the asset cannot be
            // opened, the screen simply shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer8.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // Final copies, so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here also keeps onStop from arming a resume, so on return the countdown
                // waits until continuar is pressed.
                isPaused = true;
                Intent intent=new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // El usuario se ha suscrito un mes?
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        // El usuario se ha suscrito seis meses?
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
        // El usuario se ha suscrito un año?
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            // Reached only when the monthly flag is false.
            setUpBottomBanner();
        }
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed 60, so durationMs below is 60000.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the other end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);
        final long durationMs = (long) duration * 1000;
        ImageView imInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        imInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno10(Pause_8.this);
            }
        });
        // Ticks every 100 ms over 60000 ms; each tick checks the shared flags before it touches
        // the views.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining milliseconds onto 100 down to 0: the divisor is 60*10 =
                    // 600, so 60000 ms gives 100, 30000 gives 50, and 599 gives 0 under integer
                    // division.
                    int percentage = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Because the stop happens inside a tick, a pause takes effect at the next
                    // tick, and timeRemaining keeps the last value shown.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Tocar sonido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Utilizar el text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    final String initialText = ejercicioName;
                    ttsManager.initQueue(initialText);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task with the
                // same affinity, so back from MainActivity8 does not land on this pause screen.
                finishAffinity();
            }
        }.start();
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the close dialog pauses the countdown; the dialog's continue and close
                // buttons only dismiss it, so the timer stays stopped until continuar is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Pauses the countdown, then opens the system chooser with a plain-text share of
                // the store page.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utilizar el text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    final String initialText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initialText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before cancelling, so the new timer resumes from the last tick's value; for
                // example, a pause at 23400 ms shows 23 and restarts from 23400.
                long remaining = timeRemaining;
                // Cancelling first ensures only one timer drives the views when continuar is
                // pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer repeats the original tick and finish logic; the percentage
                // still divides by the full 60-second base, so the bar continues from where it
                // stopped instead of refilling.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentage = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Utilizar el text to speech
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String initialText = ejercicioName;
                            ttsManager.initQueue(initialText);
                        }
                        progressBar.setProgress(0);
                        // Same exit as the original timer, so reaching zero after any number of
                        // pauses leads to MainActivity8.
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick.
                isPaused = true;
                // Utilizar el text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    final String initialText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initialText);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so any tick still scheduled cancels its timer and onStop
                // does not arm a resume while this activity closes.
                isPaused = true;
                isCanceled = true;
                // Utilizar el text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    final String initialText = ejercicio0Name;
                    ttsManager.initQueue(initialText);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // A plain finish, unlike the timer's finishAffinity, leaves earlier activities in
                // the task.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Utilizar el text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    final String initialText = ejercicioName;
                    ttsManager.initQueue(initialText);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // After each close, the listener requests a fresh ad for the next show; the first request
        // is made at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // esto es para cargar el siguiente anuncio.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, matching the stop in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses continuar's handler, so the timer is rebuilt from timeRemaining and the
            // spoken resume cue plays when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and flagged for resume; one already paused or
        // abandoned is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate before the activity can stop, so it is
            // non-null here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit confirmation and pauses the countdown,
        // exactly as the close button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; every button dismisses it, and
     * only buttonSalir leaves the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it while the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    // Starts the class screen, then dismisses the dialog and finishes this
                    // activity. Only isCanceled below stops the countdown.
                    Intent goHomeIntent = new Intent(getApplicationContext(),Clase9ActivityEntreno10.class);
                    startActivity(goHomeIntent);
                    // El usuario se ha suscrito un mes?
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // El usuario se ha suscrito seis meses?
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //  El usuario se ha suscrito un año?
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Shown only when the monthly flag is false; the nested checks above
                        // discard their results, so the biyearly and yearly flags change nothing
                        // here.
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial(){
        // Builds a new request on each call; it is called once from onCreate and again after each
        // interstitial close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only for non-subscribers; the listener's callbacks are empty, so loading has no
        // further effect in this class.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Enviado antes de reanudar */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner view is found even for subscribers, who only have it hidden, so these
            // lifecycle forwards run either way.
            mBottomBanner.resume();
        }
    }

    /** Llamado antes de pausar, también se llama cuando se descarta una diálogo */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner here pairs with the resume in onResume; the countdown itself is
            // handled separately in onStop.
            mBottomBanner.pause();
        }
    }

    /** Antes de la destrucción de la actividad */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed, including after the finish calls
            // on the arrow, timer and exit paths.
            mBottomBanner.destroy();
        }
    }
}
