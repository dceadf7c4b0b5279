/*
 * Runs one timed exercise screen. It shows the exercise title, an animated GIF read from the app's
 * assets, and a 20-second countdown with a progress bar, and when the countdown ends it plays a
 * whistle, speaks the next exercise and opens P7. Pause, continue, skip back, skip forward, close
 * and Back all act through the shared isPaused and isCanceled flags; each timer tick checks them,
 * and the running timer cancels itself when either is set. timeRemaining keeps the value of the
 * last tick, so continuing starts a fresh timer from there. onStop pauses a running countdown and
 * sets resumeOnStart so that onStart can resume it. Voice prompts and the whistle follow the "voz"
 * and "pito" default preferences, and the bottom banner ad appears only when none of three
 * subscription flags in PREF_FILE is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.C4N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.DialogInfoClases4Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and navigation actions. The running timer cancels
     * itself on its next tick when this flag or isCanceled is true, so a stop takes effect within
     * about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick of the running timer, and the start value used by
     * continue; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * resumes it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; the tick code also uses it to derive the progress value.
     */
    private int duration;
    private GifImageView gifImageView;

    //CONTROLES ID_PRUEBAS
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //BBDD DE COMPRAS LOCAL
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    /**
     * Both helpers open the private (mode 0) file PREF_FILE, which holds the subscription flags
     * and is separate from the default preferences read into sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored returns false, so an unknown subscription counts as inactive.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts both the animation and the countdown
                // before the info dialog object is built. Nothing here resumes them, so the user
                // must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno3 cdd = new DialogInfoClases4Nivel1Entreno3(M6.this);
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the countdown stays paused after
                // it is dismissed until continue is pressed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // These values describe the exercise on this screen; ejercicioNext is the name spoken on
        // skip forward and when the countdown ends.
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo ="CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);

        ImageView imageView3 = (ImageView)findViewById(R.id.image);
        imageView3.setImageResource(R.drawable.clases_04);

        TextView titleView = (TextView)findViewById(R.id.titulo);
        titleView.setText (ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // On an IOException the GIF bytes are never set and the screen carries on without the
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These final copies let the anonymous listener below pass the values to DetailActCls as
        // extras under the keys titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView6 = (ImageView)findViewById(R.id.ejer6);
        imageView6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        gifImageView.stopAnimation();
                                        isPaused = true;
                                        Intent i = new Intent(M6.this, DetailActCls.class);
                                        i.putExtra("titulo", titulo);
                                        i.putExtra("desc", desc);
                                        i.putExtra("gif", gif);
                                        i.putExtra("video", video);
                                        startActivity(i);
                                    }
                                }
        );

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to 20 seconds, which gives a first countdown of 20,000 ms.
        duration = Integer.parseInt("20");

        // Google Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        boolean subscriptionValue = getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // If any of the three subscription flags is true, the banner is hidden and no ad is
        // requested; otherwise setUpBottomBanner loads one.
        if (subscriptionValue == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Continue clears both flags and starts a new timer from timeRemaining. For
                // example, after a pause at 13,400 ms it counts down 13,400 ms more, not the full
                // 20 seconds.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime = timeRemaining;
               // The old timer is cancelled first, so only the new one runs. It checks isPaused and
               // isCanceled on each tick.
               if (countDownTimer != null) {
                   countDownTimer.cancel();
               }
               countDownTimer = new CountDownTimer(startTime, 100) {
                   @Override
                   public void onTick(long millisUntilFinished) {
                       if (isPaused || isCanceled) {
                           cancel();
                       } else {
                           // Integer division truncates, so 13,400 ms shows 13 and the last second
                           // shows 0.
                           textView.setText(String.valueOf(millisUntilFinished / 1000));

                           // Progress is the remaining milliseconds divided by duration times 10,
                           // here 200. So 20,000 ms gives 100, 13,400 ms gives 67, and the value
                           // falls toward 0.
                           final int progress = (int) (millisUntilFinished / (duration * 10));
                           progressBar.setProgress(progress);

                           // Guardar el tiempo restante
                           timeRemaining = millisUntilFinished;
                       }
                   }

                   @Override
                   public void onFinish() {
                       onCountdownFinish();
                   }
               }.start();

                // Voice prompts are on by default when the voz key has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    //anuncia que continúa el ejercicio
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets isPaused. The timer notices the flag on its next tick and
                // cancels itself, which leaves timeRemaining at the last tick value for continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    //Anuncia pausa
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the current timer stop on its next tick instead of
                // running on after this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //anuncia pausa con el nombre del ejercicio actual
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The spoken text is the pausa string followed directly by the exercise name;
                    // no separator is added here.
                    String TextoCompleto = pausa + ejercicio;
                    ttsManager.initQueue(TextoCompleto);
                }
                // P6 opens with no transition animation, and finish removes this screen, so Back
                // from P6 does not return here.
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //anuncia pausa con el nombre del próximo ejercicio
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    String TextoCompleto = pausa + ejercicio;
                    ttsManager.initQueue(TextoCompleto);
                }
                // Skipping forward opens the same screen as a finished countdown, after the same
                // announcement of the next exercise.
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees reverses the direction in which the bar fills as its value
        // drops.
        progressBar.setRotation (180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created after the listeners but still inside onCreate, so it exists
        // before any click can reach initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long startTime = duration * 1000;
        // The first countdown runs for duration seconds with 100 ms ticks; its tick and finish
        // logic match the timer that continue builds.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    protected void onStart () {
        super.onStart();
        // The GIF restarts on every start, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so the timer, the flags and
            // the voice prompt behave exactly as after a manual continue.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop () {
        super.onStop();
        // Only a running countdown is paused here and marked for resumption; one the user had
        // already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Back never leaves the screen directly; it shows the close dialog and pauses, just like
        // the close button.
        DialogCerrarRutina cdd = new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-workout dialog entirely in its constructor, so callers only
     * create an instance and drop it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing Back dismisses it
            // and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops further timer ticks. finishAffinity closes this task's
                    // activities, and then C4N1E3 is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E3.class));
                }
            });

            // Like the close icon, Continue only dismisses the dialog; the countdown resumes only
            // when the screen's continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onFinish of either timer. It empties the bar, plays the whistle when pito is on
     * (the default), announces the next exercise and replaces this screen with P7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            //anuncia el próximo ejercicio
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            String TextoCompleto = pausa + ejercicio;
            ttsManager.initQueue(TextoCompleto);
        }
        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner ad.
     */
    private void setUpBottomBanner() {

        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequestBot = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request carries DEVICE_ID as a test device, and the listener is attached after
        // loading starts.
        mBottomBanner.loadAd(adRequestBot);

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
        // The banner is resumed, paused and destroyed along with the activity, whether or not an
        // ad was ever requested for it.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // Pausing the banner view here is separate from isPaused and does not affect the
        // countdown.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Destroying the banner releases the ad view when the activity ends, including after
        // finish on navigation.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
