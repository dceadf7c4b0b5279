/*
 * Runs a 60-second rest countdown before the next exercise, with that exercise's GIF, name and
 * description, and opens MainActivity21 when it ends. The running CountDownTimer, isPaused,
 * isCanceled and timeRemaining are shared by all handlers. Handlers that interrupt the rest set
 * isPaused, so the timer cancels itself at its next tick, and Continue builds a new timer from
 * timeRemaining. onStop and onStart use resumeOnStart so that only a pause caused by leaving the
 * screen is resumed automatically. A bottom banner ad is loaded unless the stored monthly
 * subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches; both
     * default to true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Name of a separate preferences file that holds subscription flags keyed by SKU, opened in
     * private mode 0.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    private int duration;
    private TextView textView;
    String ejercicioGif;
    String ejercicioVideo;
    private boolean isPaused = false;
    private boolean isCanceled = false; // Variable para rastrear si se canceló el temporizador
    /**
     * Last remaining time seen by a running tick, in milliseconds; it stays 0 until the first tick
     * runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and cleared by onStart when it
     * resumes that countdown.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * SKUs never saved read as false, so an unknown subscription counts as not purchased.
     */
    public boolean getSubscribeItemValueFromPref(String itemSku){
        return getPreferenceObject().getBoolean(itemSku, false);
    }

    /**
     * commit writes synchronously on the calling thread and returns only after the value is
     * stored.
     */
    public void saveSubscribeItemValueToPref(String itemSku, boolean purchased){
        getPreferenceEditObject().putBoolean(itemSku, purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names get the same string here; the back arrow announces ejercicio0Name and every
        // forward path announces ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m3_11);
        ejercicioName = getResources().getString(R.string.man_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_11);
        ejercicioGif = "man_m3_11.gif";
        ejercicioVideo = "HzSHOATeY6s";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is dropped and the GIF view stays
        // empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageView = findViewById(R.id.ejer21);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView0 = findViewById(R.id.image);
        imageView0.setImageResource(R.drawable.clases_b_09);
        // Final copies are captured by the info listener and sent as the "titulo", "desc", "gif"
        // and "video" extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, and it stays paused on return,
                // because onStop sees isPaused already true and does not set resumeOnStart; only
                // Continue restarts it.
                isPaused = true;
                Intent i = new Intent(Pause_21.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden, and the inner
        // checks just hide it again. When it is false the ad loads whatever the other two flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        String dur = "60";

        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // The rest length in seconds, 60 here; the progress formula below depends on this value.
        duration = Integer.parseInt(dur);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its direction, so the filled part shrinks from the
        // opposite side as time runs out.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds times 1000 gives 60000 ms, the starting length of the first countdown.
        final long durationInMillis = duration * 1000L;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(Pause_21.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within one tenth of a second.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works only through these flags: the timer stops itself at the next tick
                // (at most 100 ms later) once either flag is set. timeRemaining keeps the last
                // value seen while running, and Continue restarts from it.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59, and the last partial
                    // second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration times 10, which is 600 for 60 s. So 60000 ms gives
                    // 100, 30000 gives 50 and 600 gives 1: the bar shows a percentage of the full
                    // 60 s, even after a restart.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name each follow their own preference
                // switch, and both are on by default.
                if (sharedPref.getBoolean("pito", true)){
                    //Play whistle when the countdown ends.
                    SoundPool.playWhistle(Pause_21.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String exe = ejercicioName;
                    ttsManager.initQueue(exe);
                }
                progressBar.setProgress(0);
                //Call activity
                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the screens below it in the task with the
                // same affinity, so pressing back in MainActivity21 does not return to this rest.
                finishAffinity();
            }
        }.start();

        ImageView imageViewCerrar = findViewById(R.id.buttonClose);
        imageViewCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses the countdown. Dismissing it with its close or continue
                // buttons, or by tapping outside, leaves the timer stopped until Continue is
                // pressed.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewBuyShare = findViewById(R.id.buttonShare);
        imageViewBuyShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView imageViewContinue = findViewById(R.id.continuar);
        imageViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue first announces the resume phrase when voice is on, then restarts the
                // animation and clears both flags before building the new timer.
                if (sharedPref.getBoolean("voz", true)){
                    String sg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sg);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reiniciar el temporizador con el tiempo restante actual
                long timeToRestart = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer cancels itself only at its next tick. If Continue is pressed
                    // within 100 ms of a pause, that tick would see the flags cleared again and
                    // keep running, so it is cancelled here to avoid two timers updating the same
                    // views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToRestart, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-rest sequence as the first timer: whistle, spoken exercise
                        // name, empty bar, then MainActivity21 with the task's earlier screens
                        // closed.
                        if (sharedPref.getBoolean("pito", true)){
                            //Play whistle when the countdown ends.
                            SoundPool.playWhistle(Pause_21.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exe2 = ejercicioName;
                            ttsManager.initQueue(exe2);
                        }
                        progressBar.setProgress(0);
                        //Call activity
                        Intent i = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause keeps timeRemaining untouched, so Continue resumes from the last displayed
                // value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String sg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sg);
                }
            }
        });

        ImageView imageViewAtras = findViewById(R.id.left);
        imageViewAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown, and onStop will not schedule a resume,
                // so leaving for the previous exercise cannot later trigger the onFinish
                // navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String exe0 = ejercicio0Name;
                    ttsManager.initQueue(exe0);
                }
                Intent backIntent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(backIntent);
                overridePendingTransition(0, 0);
                // Unlike the natural end of the rest, only this screen is finished here, so the
                // earlier screens in the task stay in place.
                finish();
            }
        });

        ImageView imageViewAdelante = findViewById(R.id.right);
        imageViewAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead cancels the countdown the same way as going back, then opens the
                // next exercise at once without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String exe = ejercicioName;
                    ttsManager.initQueue(exe);
                }
                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible again. A countdown paused by
        // onStop is resumed here; one the user paused stays paused.
        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click so that a resume can happen only once per
        // stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, so an automatic resume also speaks the resume phrase
            // when voice is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        // Call the superclass method first
        super.onStop();
        // Only a countdown that is actually running is marked for resume. One paused by the user
        // or cancelled by navigation stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly rather than waiting for a tick, because ticks may
            // not be delivered while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds, wires and shows the dialog by itself; callers create it with new and
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or the back key close the dialog without
            // exiting; the countdown stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewBuyClose = dialog.findViewById(R.id.buttonCerrar);
            Button btSalir = dialog.findViewById(R.id.buttonSalir);
            Button btAtras = dialog.findViewById(R.id.buttonContinuar);

            imageViewBuyClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit sets isCanceled so onStop does not arm a resume, then finishes this
                    // screen and opens Clase10ActivityEntreno7.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno7.class));
                }
            });
            btAtras.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads one banner request with DEVICE_ID registered as a test device; the listener callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover a banner that was never looked up; otherwise the ad view's pause,
        // resume and destroy follow this activity's lifecycle.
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
        // Destroying the ad view after super releases its resources once this screen is gone.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
