/*
 * Runs one timed exercise screen. It shows the exercise's title and looping GIF with a 20-second
 * countdown, and when the countdown ends it announces the next exercise and replaces itself with
 * P3. Most handlers stop the countdown only by setting isPaused or isCanceled, which the running
 * timer reads on each tick to cancel itself. The continue button builds a fresh timer from
 * timeRemaining, the value of the last tick. Spoken cues and the whistle follow the "voz" and
 * "pito" settings in the default preferences, while subscription flags in a separate file decide
 * whether the bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.Clase6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.DialogInfoClases6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the listeners are registered, but before any of them
     * can run, since clicks are delivered only after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Each onTick reads these two flags and cancels its own timer once either is true, so setting
     * them stops a running countdown within about one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue starts its new timer from this value,
     * so a pause after a tick at 12,340 ms resumes at 12,340 ms rather than at the full 20,000.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was still running, so that onStart resumes it; a
     * countdown the user had paused stays paused.
     */
    private boolean resumeOnStart = false;
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Named preference file that holds the subscription flags, kept apart from the default
     * preferences read for "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an id that was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        SharedPreferences sharedPrf = getPreferenceObject();
        boolean isPurchase = sharedPrf.getBoolean(id, false);

        return isPurchase;
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is not checked
     * here.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(id, value);
        edit.commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        // Botón Info Club
        ImageView buttonDialog = findViewById(R.id.buttonInfoClases);
        buttonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing happens through the flag alone; the running timer cancels itself on its
                // next tick while the dialog is open.
                new DialogInfoClases6Nivel2Entreno10(M2.this);
            }
        });


        // ejercicioNext is the name spoken when the screen moves on to the next exercise, whether
        // by timer, right button or completion.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        /* Media Imagen */
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        //Ejercicios
        TextView ejerName = findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array before it is handed to the view; if
        // reading throws, the view stays empty and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the anonymous click listener capture the values assigned just above.
        final String ejercicioNameInfo = ejercicioName;
        final String ejercicioDescInfo = ejercicioDesc;
        final String ejercicioGifInfo = ejercicioGif;
        final String ejercicioVideoInfo = ejercicioVideo;

        ImageView imgInfo = findViewById(R.id.ejer2);
        imgInfo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout click = findViewById(R.id.info);
        click.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives the four values under the keys titulo, desc, gif and
                // video.
                Intent i = new Intent(M2.this, DetailActCls.class);
                i.putExtra("titulo", ejercicioNameInfo);
                i.putExtra("desc", ejercicioDescInfo);
                i.putExtra("gif", ejercicioGifInfo);
                i.putExtra("video", ejercicioVideoInfo);
                startActivity(i);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds, and every timing value derives from it: total = 20 * 1000 =
        // 20,000 ms, and the progress divisor is 20 * 10 = 200.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true, the banner is hidden and no ad is requested, and the
        // biyearly and yearly checks run only inside that branch, where they only hide it again.
        // When the monthly flag is false, an ad loads whatever the other two flags hold.
        boolean isNoAdsPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if (isNoAdsPurchased == true) {
            mBottomBanner.setVisibility(View.GONE);

            boolean isNoAdsPurchasedBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if (isNoAdsPurchasedBiyearly == true) {
                mBottomBanner.setVisibility(View.GONE);

                boolean isNoAdsPurchasedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                if (isNoAdsPurchasedYearly == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        /**** Continuar ****/
        ImageView buttonCont = findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imagenes/animacion
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long countDownInterval = 100;
                long timerMax = timeRemaining;

                // Cancelling the previous timer first keeps two timers from ticking together.
                // Because isPaused has just been reset to false, an old timer that had not yet
                // seen the pause would otherwise keep writing the text, progress and
                // timeRemaining, and would fire its own onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the remaining time, with the same 100 ms tick as the
                // first one.
                countDownTimer = new CountDownTimer(timerMax, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag, and the timer stops itself here once one is
                        // set. Cancelling inside onTick also prevents onFinish from running.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The cue is queued after start(), so speech does not hold back the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textSpeak);
                }
            }
        });


        /**** Pausar ****/
        ImageView pausarBtn = findViewById(R.id.pausa);
        pausarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imagenes/animacion
                gifImageView.stopAnimation();

                // The flag is set after the cue is queued; the running timer notices it on its
                // next tick, and timeRemaining keeps the value of the tick before that.
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textSpeak);
                }
                isPaused = true;
            }
        });


        /**** Regresar ****/
       ImageView leftBtn = findViewById(R.id.left);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick, so
                // its onFinish cannot open P3 after this screen has already moved to P2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textSpeak);
                }

                Intent i = new Intent(M2.this, P2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**** Adelantar ****/
        ImageView rightBtn = findViewById(R.id.right);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes to P3, the same target the timer
                // reaches on completion, with the flags set so the old timer cannot open P3 a
                // second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textSpeak);
                }

                Intent i = new Intent(M2.this, P3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón Cerrar Rutina
        ImageView buttonMain = findViewById(R.id.buttonClose);
        buttonMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Abrir AlertDialog Popup
                new DialogCerrarRutina(M2.this);
                // The dialog shows itself from its constructor; if it is dismissed, the countdown
                // stays paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser opens, so the countdown does not run out while
                // another app is in front.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.homeworkout");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // progressbar/timer
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar drains as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(M2.this);

        final long total = duration * 1000;
        final long interval = 100;

        // The first timer starts at once from the full duration, so the countdown begins as soon
        // as the screen is created.
        countDownTimer = new CountDownTimer(total, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the share of time left: with a divisor of 200, 20,000 ms gives
                    // 100, 10,000 ms gives 50 and 150 ms gives 0. Integer division also shows
                    // whole seconds in the text above, so 15,999 ms reads "15".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts each time the screen returns to the foreground, even when the countdown
        // is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before the click, so a later onStart cannot resume a second
            // time. performClick runs continue's handler, which rebuilds the timer from
            // timeRemaining and speaks the continue cue.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick to notice isPaused, so no
            // tick runs while the screen is stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it pauses the countdown and asks for confirmation through
     * the same dialog as the close button.
     */
    @Override
    public void onBackPressed() {
        // Abrir AlertDialog Popup
        new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // AlertDialog Popup
    private class DialogCerrarRutina {
        /**
         * All setup and show() happen in the constructor, so creating an instance is enough.
         * Because it is cancelable, back or a tap outside dismisses it just as the close and
         * continue buttons do, leaving the countdown paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the timer from reaching onCountdownFinish after the screen
                    // is gone. finishAffinity then closes this activity and those below it in the
                    // task that share its affinity, and the class overview is started afresh.
                    isCanceled = true;

                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno10.class));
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

    /**
     * Called from the onFinish of whichever timer reaches zero. The last tick can leave a small
     * positive value, so the bar is emptied explicitly here.
     */
    private void onCountdownFinish() {
        //Completar texto
        progressBar.setProgress(0);

        //completar sonido
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textSpeak);
        }

        //Intent to next card
        startActivity(new Intent(M2.this, P3.class));
        overridePendingTransition(0, 0);
        finish();
    }


    /******************** Banner Ad ********************/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Runs only when the monthly subscription flag is unset; the request adds DEVICE_ID as a test
     * device, and both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner so it resumes along with the screen.
        // onPause and onDestroy below pause it and release it in the same way.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
