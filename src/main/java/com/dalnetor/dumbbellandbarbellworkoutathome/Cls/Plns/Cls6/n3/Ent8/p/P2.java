/*
 * Runs one timed exercise step of a workout. It shows the exercise GIF from assets, counts down 30
 * seconds on a text view and a progress bar, then whistles or speaks according to user settings
 * and jumps to M2. Every control pauses by setting the shared isPaused and isCanceled flags. The
 * running timer checks these flags on each tick and cancels itself, leaving the last remaining
 * time in timeRemaining. The continuar control is the only code that clears isPaused: it builds a
 * fresh timer from timeRemaining, and onStart reuses it through performClick after onStop has
 * paused a running timer.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.Clase6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.DialogInfoClases6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    //Para mostrar anuncios con google admob
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    /**
     * Name of the private preferences store that holds the subscription flags. It is separate from
     * the default preferences read into sharedPref for the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Each call opens a new editor, so a caller must write and commit on the same returned editor,
     * as saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes the value synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it also scales the progress formula in onTick.
     */
    private int duration;
    private boolean isPaused = false; // Variable para controlar el estado de pausa
    private boolean isCanceled = false; // Variable para controlar el estado de cancelación
    /**
     * Milliseconds left at the last tick that ran while unpaused. The continuar control restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes only a countdown
     * the user had not paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only raises the pause flag. The timer stops at its next
                // tick and stays stopped until the continuar control is pressed.
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el CountDownTimer
                new DialogInfoClases6Nivel3Entreno8(P2.this);
            }
        });

        // ejercicio0Name is spoken when going back to M1. ejercicioName is the title and is spoken
        // on forward moves and when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        // The whole GIF asset is read into memory and handed to the view. If the asset cannot be
        // opened, the view stays empty and setup continues.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Highlights the ejer2 indicator in red; the lines below hide the indicators ejer9 through
        // ejer15.
        ImageView ejercicio = findViewById(R.id.ejer2);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView showImage = findViewById(R.id.image);
        showImage.setImageResource(R.drawable.clases_06);

        // Abrir una nueva ventana con un video
        final String title = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // The listener reads final copies of the exercise fields. It pauses, then opens
        // DetailActCls with them under the keys titulo, desc, gif and video.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el CountDownTimer
                Intent i = new Intent(P2.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        ImageView ejer2 = findViewById(R.id.ejer9);
        ejer2.setVisibility(View.GONE);
        ejer2 = findViewById(R.id.ejer10);
        ejer2.setVisibility(View.GONE);
        ejer2 = findViewById(R.id.ejer11);
        ejer2.setVisibility(View.GONE);
        ejer2 = findViewById(R.id.ejer12);
        ejer2.setVisibility(View.GONE);
        ejer2 = findViewById(R.id.ejer13);
        ejer2.setVisibility(View.GONE);
        ejer2 = findViewById(R.id.ejer14);
        ejer2.setVisibility(View.GONE);
        ejer2 = findViewById(R.id.ejer15);
        ejer2.setVisibility(View.GONE);


        // Para mostrar anuncios con google admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides between hiding the banner and loading it; the nested
        // checks leave it hidden either way.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // CountDownTimer
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        // Default preferences hold the sound settings: pito for the whistle and voz for spoken
        // cues, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown of 30 seconds, so the first timer runs for 30000 ms.
        duration = Integer.parseInt("30");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn flipped as it shrinks.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Speech is set up before the timer starts, so that onFinish and the controls can queue
        // text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time = duration * 1000;

        // Ticks every 100 ms and receives the remaining milliseconds.
        countDownTimer = new CountDownTimer(time,100) {
            @Override
            public void onTick(long l) {
                // Once any control has raised a flag, the next tick cancels the timer instead of
                // drawing. timeRemaining therefore keeps the value from the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l/1000));
                    // With duration 30 the divisor is 300. So 30000 ms gives 100, 15000 ms gives
                    // 50, and anything under 300 ms gives 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l; // Almacenar el tiempo restante
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice are checked independently, so both, one or neither may play
                // before moving on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);

                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from M2 does not return here.
                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        // The close dialog pauses the countdown but nothing in it resumes it; only the continuar
        // control does.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el CountDownTimer
            }
        });

        // Pauses, then offers the app's store link as plain text through a chooser.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el CountDownTimer
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView ejercicioContinuar = findViewById(R.id.continuar);
        ejercicioContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume cue first, then clears both flags so the new timer's ticks are
                // not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String sAux = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sAux);
                }
                gifImageView.startAnimation();
                isPaused = false; // Reanudar el CountDownTimer
                isCanceled = false; // Reanudar el CountDownTimer

                // If the pause happened before any tick ran, timeRemaining is still 0 and the new
                // timer starts with no time left.
                long time = timeRemaining; // Recuperar el tiempo restante
                // The old timer is cancelled first so two timers never update the views at once,
                // for example when continuar is pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one must be mirrored
                // in the other.
                countDownTimer = new CountDownTimer(time,100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l/1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l; // Almacenar el tiempo restante
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(P2.this, M2.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView ejercicioPausa = findViewById(R.id.pausa);
        ejercicioPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses without cancelling, so onStop will not schedule a resume and the user
                // must press continuar.
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el CountDownTimer
                if (sharedPref.getBoolean("voz", true)) {
                    String sAux = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sAux);
                }
            }
        });

        ImageView ejercicioAtras = findViewById(R.id.left);
        ejercicioAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so a tick arriving before this screen is gone cancels the
                // timer, and onStop does not set resumeOnStart.
                isPaused = true; // Pausar el CountDownTimer
                isCanceled = true; // Cancelar el CountDownTimer

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }
                // Goes back to M1 and closes only this screen with finish, unlike the end of the
                // countdown, which uses finishAffinity.
                Intent i = new Intent(P2.this, M1.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView ejercicioSiguiente = findViewById(R.id.right);
        ejercicioSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag handling as the back control; it skips the rest of the countdown and
                // goes straight to M2.
                isPaused = true; // Pausar el CountDownTimer
                isCanceled = true; // Cancelar el CountDownTimer

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                Intent i = new Intent(P2.this, M2.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //open interestital
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener requests a new interstitial each time one is closed. The first load is
        // requested at the end of onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even if the countdown stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before clicking, so that later stops and starts do not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here. It is marked for resumption and cancelled at
        // once instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the exit dialog and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true; // Pausar el CountDownTimer
    }

    ////////////////////// Para el de cerrar la rutina/////////////////////////////
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the exit dialog; the instance is created only for this
         * side effect.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses the dialog like the close and
            // continue buttons. None of these resumes the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends this task's activities, reopens Clase6Nivel3Entreno8, and marks the
                    // countdown cancelled so no further tick draws.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno8.class));

                    // The interstitial is shown only when the monthlyId flag is false, matching
                    // the banner rule in onCreate.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true; // Cancelar el CountDownTimer
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //////////////////////Para mostrar anuncios con google admob/////////////////////////////
    private void setUpBottomBanner() {
        // Builds a request with the test device registered, then loads it into the banner; the
        // listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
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
    }
    public void onResume() {
        // The banner is resumed and paused with the activity; the null checks guard against a
        // missing banner view.
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Device identifier passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //Para publicidad de google admob
    private void requestNewInterstitial() {
        // Called once from onCreate and again after every closed interstitial, so a new load
        // follows each display.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
