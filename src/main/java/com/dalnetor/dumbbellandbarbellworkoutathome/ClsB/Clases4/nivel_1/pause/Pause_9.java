/*
 * Runs a 90-second rest countdown before the exercise held in ejercicioName, showing that
 * exercise's GIF, the seconds left and a progress bar. When the countdown ends it plays the
 * whistle and speech allowed by the default preferences and moves on to MainActivity9. The pause,
 * info, share, close and back handlers only set isPaused, and the left, right and exit paths also
 * set isCanceled; the running timer sees these flags on its next tick and cancels itself. Only
 * continuar starts counting again, with a new timer built from timeRemaining. The onStop/onStart
 * pair uses resumeOnStart to stop a running countdown when the screen leaves view and restart it
 * through continuar when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Private preferences file holding the subscription flags, keyed by the ids from SubsActivity;
     * the "pito" and "voz" switches come from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * ejercicio0Name is spoken when left opens MainActivity8; ejercicioName is the title and is
     * spoken at the end and on right; desc, gif and video are the extras handed to DetailActCls.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, set to 90 in onCreate; both timers also divide by it to turn
     * remaining milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the countdown and cleared only by continuar; a tick that
     * finds it true cancels its timer.
     */
    private boolean isPaused = false;
    /**
     * Set only by the paths that leave this screen (left, right, exit); like isPaused it makes the
     * next tick cancel, and it also stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar restarts from this, and
     * it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that stopped a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the id was never stored, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeID) {
        return getPreferenceObject().getBoolean(subscribeID, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeID, boolean value) {
        // commit writes synchronously; its success result is dropped.
        getPreferenceEditObject().putBoolean(subscribeID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //bloquear orintacion
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

            ejercicio0Name = getResources().getString(R.string.man_m7_4);
            ejercicioName = getResources().getString(R.string.barra_m7_12);
            ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
            // Asset file name read at onCreate's asset load; the same name is passed to
            // DetailActCls as "gif".
            ejercicioGif = "barra_m7_12.gif";
            ejercicioVideo = "5pr-9FUZFX0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF into a byte array; if the asset cannot be opened the exception is
        // swallowed and setup continues with an empty view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer9View = (ImageView) findViewById(R.id.ejer9);
        ejer9View.setImageResource(R.drawable.ic_ejercicios);

        Context context = getApplicationContext();
        int colorEjer9 = ContextCompat.getColor(context, R.color.colorRojo);
        // SRC_IN keeps the icon's shape and replaces its colour with the red tint.
        ejer9View.setColorFilter(colorEjer9, PorterDuff.Mode.SRC_IN);

        // Imagen proxima act/ejer
        ImageView imgclases1 = (ImageView) findViewById(R.id.image);
        imgclases1.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving means onStop finds isPaused set and does not schedule a
                // resume, so after returning from the detail screen the countdown stays stopped
                // until continuar.
                isPaused = true;
                Intent actividad2 = new Intent(Pause_9.this, DetailActCls.class);
                actividad2.putExtra("titulo",titulo1);
                actividad2.putExtra("desc",desc);
                actividad2.putExtra("gif",gif);
                actividad2.putExtra("video",video);
                startActivity(actividad2);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; if it is false the ad is loaded,
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // HIDE ADS
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                // HIDE ADS
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    // HIDE ADS
                    mBottomBanner.setVisibility(View.GONE);}
            }
        }else{
            setUpBottomBanner();
        }

        TextView pausa = (TextView)findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String gidDuration = "90";
        // Parses "90" to 90 seconds.
        duration = Integer.parseInt(gidDuration);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn, so the bar is drawn from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 90 * 1000 = 90000 in int arithmetic, then widened to long.
        long mDurationInMillis = duration * 1000;

        // Informacion del ejercicio
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Same pause as the other handlers; closing DialogInfoWeider does not resume, the
                // user must tap continuar.
                isPaused = true;
                new DialogInfoWeider(Pause_9.this);
            }
        });

        // Pausing works only through the flags: the next tick,
        // within about 100 ms, sees isPaused or isCanceled and cancels the timer. So onFinish
        // never runs after a pause or a cancel.
        countDownTimer = new CountDownTimer(mDurationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 900, so 90000 ms gives 100, 45000 gives 50 and
                    // 899 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Detener el temporizador si el ejercicio se pausó o canceló
                }
            }

            @Override
            public void onFinish() {
                // Missing preferences default to true, so the whistle and the spoken name are on
                // until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    // play the sound
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent MainActivity9 = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(MainActivity9);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity9 does not land on this rest screen.
                finishAffinity(); // Otra actividad: Finalizar Todo
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing the dialog leaves isPaused set, so the countdown only restarts
                // through continuar.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Paused before the share chooser opens, and like the info screen it stays paused
                // after returning.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Also spoken when onStart triggers this handler through performClick after
                    // the screen returns to view.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If continuar is tapped before any unpaused tick has run, this is 0 and the new
                // timer starts with nothing left.
                long millisInFuture = timeRemaining; // Duración restante del temporizador

                // The earlier timer is cancelled first, so only one timer runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar continues from where
                            // it stopped, e.g. 45000 ms left gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Detener el temporizador si el ejercicio se pausó o canceló
                        }
                    }

                    @Override
                    public void onFinish() {

                        // This end plays the whistle and speaks the exercise name as "pito" and
                        // "voz" say, like the first timer's onFinish.
                        if (sharedPref.getBoolean("pito", true)) {
                            // play the sound
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // Same end as the first timer, so reaching zero after a resume behaves
                        // exactly like an uninterrupted rest.
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent MainActivity9 = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(MainActivity9);
                        overridePendingTransition(0, 0);
                        finishAffinity(); // Otra actividad: Finalizar Todo
                    }
                }.start();
            }
        });

        ImageView pausa2 = (ImageView) findViewById(R.id.pausa);
        pausa2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer object itself is cancelled by its own next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer and keeps onStop from scheduling a
                // resume; finish closes only this activity, not the task below it as
                // finishAffinity does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent MainActivity8 = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(MainActivity8);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes to the same MainActivity9 as onFinish,
                // but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent MainActivity9 = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(MainActivity9);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even if the countdown itself
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler so the resumed timer starts from timeRemaining and the
            // resume phrase is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume; one already
        // paused by the user stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it shows the close dialog and pauses
        // like the close button.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog from the constructor; creating an instance is all a caller
         * does.
         */
        private DialogCerrarRutina(Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses it just as the close and continue buttons do,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the rest cancelled keeps onStop from scheduling a resume while this
                    // activity finishes and the level screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_1.class));

                }
            });

            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds a request tagged with DEVICE_ID and loads it; the listener's callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    // Resume AdaView
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's lifecycle even when it was hidden for a subscriber.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pause AdaView
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Destroy AdaView
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
