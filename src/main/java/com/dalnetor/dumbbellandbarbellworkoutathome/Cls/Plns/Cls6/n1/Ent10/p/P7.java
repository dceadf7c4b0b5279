/*
 * Runs a ten-second get-ready countdown before one exercise of a routine, with an animated GIF,
 * links to info and detail screens, pause and continue controls, and buttons for the previous or
 * next screen. Pausing, cancelling and lifecycle stops all go through the shared flags isPaused
 * and isCanceled, which every timer tick checks before cancelling itself. timeRemaining records
 * the last live tick, so the continue button and onStart can build a new timer from it. When a
 * timer finishes, it can whistle and speak the exercise name, then opens M7 and closes this task's
 * activities. A bottom ad banner loads only when none of three subscription flags is stored as
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.Clase6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.DialogInfoClases6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    //xml
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Found in onCreate whether or not it is shown; for subscribers only its visibility changes,
     * so the lifecycle methods below still reach it.
     */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    //Textos
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    //Text to speach
    private TTSManager ttsManager = null;

    //setting
    private SharedPreferences sharedPref;

    // Progress times
    private int duration;

    /**
     * Set by the info, detail, close, share, pause and navigation controls, by back press and by
     * onStop; a running timer cancels itself on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through back, next or the exit dialog; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; continue starts its replacement timer from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on each continue click; continue and onStop cancel only the instance held here.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes that countdown and
     * leaves a user's pause alone.
     */
    private boolean resumeOnStart = false;

    //Preferencia para bloquear el anuncio
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; both accessors open the file named by PREF_FILE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so an unknown subscription shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its boolean result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //modo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        //buttoninfo
        ImageView show_dialog_info_button = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets the pause flag before the info dialog opens, so the countdown
        // halts on its next tick.
        show_dialog_info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Create custom dialog object
                new DialogInfoClases6Nivel1Entreno10(P7.this);
            }
        });
        /**
         *  TextoGif
         **/
        //Nombre de la rutina
        ejercicio0Name = getResources().getString(R.string.z73);
        //Nombre del ejercicio
        ejercicioName = getResources().getString(R.string.z102);
        //Descripcion ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        //gifImageView
        ejercicioGif = "z102.gif";
        //video
        ejercicioVideo = "qWGC6RQJqGk";

        /**
         *  INICIO CUERPO
         **/
        //NombreEjercicio
        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);
        //GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and gives the bytes to the view; if the asset
        // can't be opened, setup carries on without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        /**
         *  INICIO IMAGE
         **/
        //PlanImage
        ImageView foto = (ImageView) findViewById(R.id.ejer7);
        foto.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape and replaces its colors with the red color resource.
        foto.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        //MiniImage
        ImageView miniatura = (ImageView) findViewById(R.id.image);
        miniatura.setImageResource(R.drawable.clases_06);
        /**
         *  INICIO PASAR A EJERCICIO
         **/
        //InfoEjercicio
        //final para usar dentro
        final String titu = ejercicioName;
        // Final copies so the anonymous listener can capture them; they go out as the extras
        // titulo, desc, gif and video.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown before the detail screen opens on top of this one.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner; an ad is requested
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) mBottomBanner.setVisibility(View.GONE);
        else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) mBottomBanner.setVisibility(View.GONE);
            else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) mBottomBanner.setVisibility(View.GONE);
                else {
                    setUpBottomBanner();
                }
            }
        }

        TextView descanso = (TextView) findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        // Default preferences hold the user settings read later: pito for the whistle and voz for
        // spoken cues, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; with 10, the first timer runs for 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //voz
        ttsManager = new TTSManager();
        // Initialized here, before any tick or button can queue speech.
        ttsManager.init(this);

        // Ticks every 100 ms over duration * 1000 ms and is started right away, at the end of
        // onCreate.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and cancel work through these flags. The timer stops itself on its next
                // tick, within 100 ms of the click.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction: 9950 ms left shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is one percent of the total in milliseconds, so this is the
                    // percent still left; with 10 s, 5000 ms left gives 5000 / 100 = 50.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    // Saved only on live ticks, so it holds the last value shown when the timer
                    // stopped.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the setting has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M7 does not lead here.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same behavior as the device back button: shows the exit dialog and pauses.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a plain-text share of the app's store listing through the
                // system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String pkname = "com.dalnetor.dumbbellandbarbellworkoutathome";
                String shareMessage = "https://play.google.com/store/apps/details?id=" + pkname;
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        final ImageView continuarResumen = (ImageView) findViewById(R.id.continuar);
        continuarResumen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the continue cue only when voz is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer exists; otherwise its first tick
                // would cancel it again.
                isPaused = false;
                isCanceled = false;
                // A fresh timer is built from the saved time rather than resuming the old one,
                // which is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, starting from timeRemaining;
                // progress is still measured against the full duration, so 4000 ms left shows 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Halts the running timer on its next tick and, if voz allows, speaks the pause
                // cue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick, and keeps
                // onStop from marking it for resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Opens M6 with no transition animation and finishes only this activity.
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leads to M7 like a finished countdown, but with finish() instead of
                // finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again. A countdown paused by
        // onStop resumes; otherwise the countdown stays as the flags left it.
        gifImageView.startAnimation();
        // The flag is cleared first so a later start does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which rebuilds the timer from timeRemaining
            // and speaks the continue cue when voz allows.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked; a countdown already paused or cancelled
        // keeps its state.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back behavior with the exit dialog and pauses the countdown.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            // A dialog with no title and a transparent window background, so the layout's own
            // shape shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it; like the close and continue buttons, dismissing it
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes the paused timer stay stopped; this activity finishes and
                    // the routine screen is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel1Entreno10.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown resumes through the continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device, loads it into the banner, then
     * attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Construct a Request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Load Ad
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner gets resume, pause and destroy even when it is hidden for subscribers.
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
        // Destroys the banner after the activity's own teardown.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
