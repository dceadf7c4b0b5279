/*
 * Runs one timed exercise step: it shows the exercise title and an animated GIF read from assets,
 * counts down 40 seconds on a reversed progress bar, and when time runs out it optionally whistles
 * and speaks ejercicioName, then opens M9 and finishes the task's activities. Pause, info, share
 * and close set isPaused, and the running timer cancels itself on its next 100 ms tick. The
 * continue button builds a new timer from timeRemaining. onStop and onStart pause a running
 * countdown and resume it automatically. A bottom ad banner loads only when no subscription flag
 * in the MyPrfDB preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It is used both to build the timer and as the divisor that
     * turns remaining milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read on every tick. While it is true the timer stops itself, so setting it is how this
     * screen pauses.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via left, right or exit. Like isPaused, it stops the timer, and it also
     * keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a tick. The continue button restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it just once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName;
    /**
     * Name spoken when the left button goes back to M8.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE. Subscription flags live in this file, apart from the default
     * preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never saved reads as false, so the user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z54);
        ejercicioName = getResources().getString(R.string.z71);
        ejercicioDesc = getResources().getString(R.string.Desc_z71);
        ejercicioGif = "z71.gif";
        ejercicioVideo = "oJr-W97tVWc";

        //texts
        TextView text1 = (TextView) findViewById(R.id.titulo);
        text1.setText(ejercicioName);
        //imagenes
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If the asset can't be read, the
            // exception is swallowed and the screen goes on without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer=(ImageView) findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagenes
        ImageView iconoclase=(ImageView) findViewById(R.id.image);
        iconoclase.setImageResource(R.drawable.clases_03);

        // Local copies for the click listener below, which sends them as the "titulo", "desc",
        // "gif" and "video" extras.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info=(LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, resumeOnStart stays false, so
                // the timer is still paused when the user comes back from the detail screen.
                isPaused = true;
                Intent descripcion= new Intent(P9.this, DetailActCls.class);
                descripcion.putExtra("titulo", title);
                descripcion.putExtra("desc", desc);
                descripcion.putExtra("gif", gif);
                descripcion.putExtra("video", video);
                startActivity(descripcion);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //preparate
        TextView text2 = (TextView) findViewById(R.id.textPausa);
        text2.setText(R.string.preparate);

        // Default preferences for the sound settings. "pito" (whistle) and "voz" (voice) are both
        // treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "40";
        duration = Integer.parseInt(durationString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS helper is set up before any timer or button can queue speech.
        ttsManager.init(this);
        // This holds milliseconds: 40 becomes 40000 for the countdown.
        long millisInFuture = duration * 1000;

        //INFOO
        ImageView info1 = (ImageView) findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases3NoEquip(P9.this);
            }
        });

        //TIMER state initial
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly. The next tick, at most about 100 ms
                // later, sees the flag and cancels, leaving timeRemaining at the last value shown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor is duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50
                    // and 399 ms gives 0. The bar runs on a 0 to 100 scale for a 40 s duration.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                progressBar.setProgress(0);
                Intent clase1=new Intent(P9.this, M9.class);
                startActivity(clase1);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and the ones below it in the task that
                // share its affinity, so Back from M9 does not return here.
                finishAffinity();
            }
        }.start();

        //cerrar main
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself. The instance is not kept,
                // and isPaused stops the countdown while the dialog is open.
                DialogCerrarRutina activity = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens means onStop does not set resumeOnStart, so the
                // countdown stays paused after sharing.
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Shares a fixed store link as plain text through the system chooser.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts. Otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                // The new timer runs only for the time left. Progress still divides by duration *
                // 10, so the bar continues from where it stopped.
                long millisInFuture = timeRemaining;
                //TIMER state run
                if (countDownTimer != null) {
                    // Cancels any earlier timer so that only one countdown updates the views and
                    // reaches onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Like the first timer, this copy follows the "pito" and "voz" settings.
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }
                        progressBar.setProgress(0);
                        Intent clase1=new Intent(P9.this, M9.class);
                        startActivity(clase1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pausa
        ImageView parar = (ImageView) findViewById(R.id.pausa);
        parar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops both the GIF and, on its next tick, the countdown. Only the continue
                // button restarts it.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        //left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled makes the running timer stop, and onStop will not schedule a
                // resume for this closing screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent clase1=new Intent(P9.this, M8.class);
                startActivity(clase1);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this activity leaves the
                // stack when going back to M8.
                finish();
            }
        });

        //right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead works like finishing: the timer is cancelled and M9 opens. It
                // speaks ejercicioName and calls finish() instead of finishAffinity().
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent clase1=new Intent(P9.this, M9.class);
                startActivity(clase1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first start after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's handler, so it also speaks the resume phrase
            // when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here. One paused by the user or cancelled stays as it
        // is after a return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit dialog and pauses, as the close button
        // does.
        DialogCerrarRutina activity = new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog in its constructor. Exit leaves for Cl3Act, and the
     * other controls only dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina( Context context) {
            final Dialog dialog=new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses the dialog, and the screen stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir=(Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar=(Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not clear isPaused, so the user must press continue to
                    // resume the countdown.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish() so the following onStop does not mark the
                    // countdown for resuming.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl3Act.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Behaves like the close icon: the dialog goes away and the timer stays
                    // paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device, and loading starts as soon as the banner
        // is set up.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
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
        // The banner is only assigned in onCreate. These calls pass the activity's lifecycle on to
        // the ad view, even when it is hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view whenever the activity pauses, before the banner's own work goes
            // on in the background.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
