/*
 * Runs one timed exercise screen of 35 seconds that shows the exercise title and its asset GIF,
 * counts down on a text view and progress bar, and optionally speaks cues through TTSManager. A
 * CountDownTimer ticking every 100 ms is the single clock. The isPaused and isCanceled flags are
 * shared by every button and lifecycle callback, and timeRemaining lets the continue button
 * rebuild the timer from where it stopped. Finishing the countdown or pressing next opens
 * Pause_10, and back opens Pause_9. Banner and interstitial ads are loaded only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    /**
     * Created near the end of onCreate. The button listeners only use it on click, which happens
     * after onCreate returns.
     */
    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    //TIEMPO DE EJERCICIO
    private int duration;

    //RESPONSIVE
    private boolean isPaused = false;
    /**
     * Set when the exercise is being left (back, next, exit dialog). Once set, a running timer
     * cancels itself on its next tick, so it can't reach onFinish and open Pause_10 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written on every unpaused tick. It is 0 until the first tick of the
     * initial timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it. A manual pause before
     * leaving keeps this false, and the exercise stays paused on return.
     */
    private boolean resumeOnStart = false;

    /**
     * These are set once in onCreate. ejercicioNext is the name spoken before moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //TIMER CLASS
    private TextView textView;
    /**
     * Its progress runs from 100 at the start down to 0 (see the tick formula).
     */
    private ProgressBar progressBar;

    //CONFIGURACION
    private SharedPreferences sharedPref;
    //GIF CLASS
    private GifImageView gifImageView;

    //SHARE PREFERECES ADS
    public static final String PREF_FILE = "MyPrfDB";//database

    /**
     * Mode 0 is MODE_PRIVATE. The file holds boolean subscription flags keyed by purchase id.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that was never stored reads as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseId) {
        return getPreferenceObject().getBoolean(purchaseId, false);//by default false
    }

    /**
     * commit() writes synchronously. Its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String purchaseId, boolean value) {
        getPreferenceEditObject().putBoolean(purchaseId, value).commit();

    }

    /**
     * Passed to every AdRequest built in this class as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";// Admob

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids the recreation on rotation that would rebuild and restart the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        //Text
        ejercicioName = this.getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = this.getResources().getString(R.string.barra_m3_1);
        ImageView img = this.findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_03);
        TextView nombre = this.findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

            /*
             * GIF
             * */
        gifImageView = this.findViewById(R.id.gifImageView);
        // The whole asset is read into memory for GifImageView.setBytes. If it can't be read, the
        // exception is swallowed and the view stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // These final locals capture the current exercise values for the anonymous listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //HERRAMIENTA
        ImageView herramienta = this.findViewById(R.id.ejer9);
        herramienta.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoEjercicio = this.findViewById(R.id.info);
        // Opening the detail screen pauses the timer through the flag. The user resumes with the
        // continue button.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //TIEMPO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length in seconds is fixed here, not read from sharedPref. sharedPref is
        // only used for the "voz" and "pito" switches, which default to on.
        String time = "35";
        duration = Integer.parseInt(time);

        /*
         * INFO
         * */
        ImageView info = this.findViewById(R.id.buttonInfoClases);
        // This pauses the timer and hands this activity to DialogInfoWeider.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider puntuacion = new DialogInfoWeider(MainActivity9.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden whatever
        // the other flags hold. When it is false the banner is loaded.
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

        /*
         * START
         * */
        ImageView start = this.findViewById(R.id.continuar);
        // This also serves as the resume path for onStart, which triggers it with performClick
        // after the activity returns to the foreground.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the stored remaining time. The old timer is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // called every 100 milliseconds
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same progress formula as the initial timer. With 35 seconds the
                            // divisor is 350, so 17500 ms left gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing only sets flags. The timer stops itself here on the next
                            // tick, at most 100 ms later.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);// El string a decir.
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        //BOTON PAUSAR
        ImageView pausa = this.findViewById(R.id.pausa);
        // Pausing keeps timeRemaining. The continue button later starts a fresh timer from that
        // value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);// El string a decir.
                    ttsManager.initQueue(toSpeak);
                }

                isPaused = true;
            }
        });

        //BOTON BACK
        ImageView atras = this.findViewById(R.id.left);
        // The flags are set before finishing so the running timer stops, and onStop does not
        // schedule a resume.
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String back = getResources().getString(R.string.pausa);// El string a decir.
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(back+toSpeak);
                }

                // Back leads to the pause screen before this exercise (Pause_9). Next and
                // countdown end both lead to Pause_10.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON NEXT
        ImageView next = this.findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextback = getResources().getString(R.string.pausa);// El string a decir.
                    String toSpeak = ejercicioNext;
                    ttsManager.initQueue(nextback+toSpeak);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*
         * CLOSE
         * */
        ImageView buttonClose = this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so the object is not kept.
                // The timer stays paused until continue is pressed.
                DialogCerrarRutina dialogSinPelotas = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*
         * SHARE
         * */
        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        // The timer is paused and a plain-text store link is offered through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Both views must be assigned before the timer below starts, because its ticks write to
        // them. The 180-degree rotation makes the bar drain in the opposite visual direction.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TIMER
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s × 1000 = 35000 ms, ticking every 100 ms.
        long tim = duration  * 1000;
        countDownTimer = new CountDownTimer(tim, 100) {
            public void onTick(long millisUntilFinished) {
                // called every 100 milliseconds
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows "34" and the final sub-second
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The bar goes from 35000 / 350 = 100 at the start down to 0. For any
                    // duration, duration × 10 is 1% of the total in milliseconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //MOSTRAR ADS INTESTITIAL
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloading after each close keeps an ad ready for the next exit from the routine.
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
        gifImageView.startAnimation();
        // The flag is cleared before the click, so the resume happens once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This runs only while the timer is actually counting. The timer is cancelled at once, and
        // timeRemaining keeps the last tick's value for the resume in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //ACTION BUTTON BACK
    @Override
    public void onBackPressed() {
        // The default back behavior is replaced: the user gets the exit dialog, and the timer
        // pauses, instead of the activity finishing.
        DialogCerrarRutina dialogSinPelotas = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish, which the flags prevent once the user has paused or
     * left.
     */
    private void onCountdownFinish()  {

        progressBar.setProgress(0);
        // called after finished
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());// Pitar
        }

        if (sharedPref.getBoolean("voz", true)) {
            String back = getResources().getString(R.string.pausa);// El string a decir.
            String toSpeak = ejercicioNext;
            ttsManager.initQueue(back+toSpeak);
        }

        // The countdown ending advances exactly like the next button, without transition
        // animation, and this screen is removed from the back stack.
        startActivity(new Intent(this, Pause_10.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The listener's callbacks are empty, so loading needs no follow-up here.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // An example device ID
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        // mBottomBanner is checked for null in each lifecycle method so that a missing banner view
        // in the layout does not crash.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }


    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A wrapper whose constructor does all the work: inflate, wire three buttons, show.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog like cerrar and
            // continuar, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This opens the routine screen, then dismisses this dialog and finishes the
                    // exercise.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno3.class));

                    // The interstitial is shown only when the monthly flag is false, which is also
                    // the only case in which the banner is loaded.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                    // Cancelling before finish stops the paused timer and keeps onStop from
                    // scheduling a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Dismissing does not resume the countdown. The user must press the continue button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Each call builds a fresh request with the test device and replaces whatever the interstitial
     * had loaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInt = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)// An example device ID
                .build();
        mInterstitialAd.loadAd(adRequestInt);
    }
}
