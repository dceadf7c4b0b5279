/*
 * Runs one timed step of a workout sequence: it shows the step's title and an animated GIF read
 * from assets, counts down 40 seconds on a text view and a progress bar, then opens the next step
 * and closes this task's activities. Every handler shares two flags, isPaused and isCanceled.
 * Handlers only set these flags, and the running timer cancels itself on its next tick, after
 * saving the milliseconds left in timeRemaining. The play button builds a fresh timer from that
 * value. onStop and onStart use resumeOnStart to pause and resume automatically when the screen
 * leaves and returns to the foreground.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    /**
     * Shows the whole seconds left, truncated: 39950 ms left displays "39".
     */
    private TextView textView;
    /**
     * Full length of the step in seconds. It sets the first timer's length and is also the divisor
     * base for the progress percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Set by pause, info, share, close and back presses. The next tick of the current timer sees
     * it and cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog, so a timer that is still ticking
     * stops and never reaches its own onFinish navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. A resumed timer starts from this
     * value, so progress is lost only back to that tick, at most about 100 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop itself paused a running countdown. It lets onStart resume that
     * countdown, but not one the user paused by hand.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    String ejercicioName,ejercicioGif,ejercicioVideo,ejercicioDesc,ejercicio0Name;

    /**
     * Name of the preference file that holds the subscription flags. These are separate from the
     * default preferences, which hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a fresh install counts as not subscribed and gets the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit() writes synchronously. Its success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed portrait orientation avoids a rotation recreating the activity, which would build
        // a second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z93);  /*TITULO EJERCICIO*/
        ejercicioDesc = getResources().getString(R.string.Desc_z93);  /*DESCRIPCIÓN EJERCICIO*/
        ejercicioGif = "z93.gif"; /*GIF EJERCICIO*/
        ejercicioVideo= "Q2eWSg5oHZw"; /*ID del vídeo del EJERCICIO*/

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Load GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed. The GIF view stays empty and
        // the countdown still runs.
        try {
            InputStream stream;

            stream = getAssets().open(ejercicioGif);
            byte[] bytes;
            bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer11);
        ejercicio.setImageResource (R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource (R.drawable.clases_01);

        // Final copies let the anonymous listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening the detail screen. onStop then finds isPaused already true and
        // leaves resumeOnStart false, so the user comes back paused and must press play.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentd = new Intent(P11.this, DetailActCls.class);
                intentd.putExtra("titulo", titu);
                intentd.putExtra("desc", des);
                intentd.putExtra("gif", g);
                intentd.putExtra("video", v);
                startActivity(intentd);
            }
        });
//        ********ADBMOB**********************************************************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Revisa si fue suscrito al item
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides here. If it is false, the banner is loaded whatever
            // the biyearly and yearly flags hold; if it is true, each nested branch sets the same
            // GONE visibility.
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

        TextView mensaje = (TextView) findViewById(R.id.textPausa);
        mensaje.setText(R.string.preparate);
//        *************************COUNTER******************************************************
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 40 seconds, which becomes millisInFuture = 40000.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must be initialised before any handler or timer callback calls initQueue.
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        ImageView infoM = (ImageView) findViewById(R.id.buttonInfoClases);
        infoM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog's behaviour is defined elsewhere. Here the countdown is only paused,
                // and play must be pressed to continue.
                DC1ActM2 dialog = new DC1ActM2(P11.this);
            }
        });
        // Ticks every 100 ms. The pause test sits inside onTick because the handlers never cancel
        // this timer directly.
        countDownTimer = new CountDownTimer(millisInFuture,100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Gives the percent of the full step left: with duration 40 the divisor is
                    // 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int i = (int) (millisUntilFinished / (duration *10));
                    progressBar.setProgress(i);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Self-cancel on the first tick after a pause. timeRemaining keeps the value
                    // from the previous tick.
                    this.cancel();
                }
            }

            public void onFinish() {
                // Both sound settings default to on when the preference has never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); // Sonido de pito
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String machen = ejercicioName;
                    ttsManager.initQueue(machen);
                }
                /*
                Carga la clase siguiente
                 */
                progressBar.setProgress(0);
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() ends this activity and those below it in the task that share
                // its affinity. Back then does not return to earlier steps.
                finishAffinity();

            }

        };
        // Starts immediately on creation. There is no separate get-ready phase in this code, even
        // though the pause label is set to the preparation text.
        countDownTimer.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Both of its dismiss buttons leave
                // the countdown paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, ShareSub);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Resume handler, also triggered programmatically from onStart. Its timer callbacks repeat
        // the first timer's logic, so a change to one must be made in both.
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces resuming when voice is on. This also plays on an automatic resume from
                // onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled too means that resuming after an exit attempt would restart
                // the countdown.
                isCanceled=false;

                // Resuming starts a new timer from the remaining time left by the paused one. Any
                // earlier timer is cancelled first, so only one timer drives the screen.
                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The timer's length is timeRemaining, but the progress divisor still uses the
                // full duration, so the bar continues from where it stopped. For example, 12000 ms
                // left resumes at 30.
                countDownTimer = new CountDownTimer(millisInFuture,100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int i = (int) (millisUntilFinished / (duration *10));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext()); // Sonido de pito
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String machen = ejercicioName;
                            ttsManager.initQueue(machen);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The ticking timer stops itself within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string. sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so a timer still ticking cancels instead of finishing and
                // opening the next step on top of the previous one.
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous step's name, ejercicio0Name, not this step's.
                    String machen = ejercicio0Name;
                    ttsManager.initQueue(machen);
                }

                Intent intent = new Intent(P11.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this screen is closed.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                // Same flag handling as the back arrow, but it moves forward to the step that
                // onFinish would open.
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String machen = ejercicioName;
                    ttsManager.initQueue(machen);
                }

                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        //Start animating when comes to foreground
        gifImageView.startAnimation();
        // Reset before the click so later starts do not resume again. The click then runs the
        // whole resume path: voice prompt, GIF, flags and a new timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here. A countdown already paused or cancelled is left
        // alone, so it stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly, instead of waiting for a tick, stops callbacks at once while
            // the activity is in the background.
            countDownTimer.cancel();
        }
        //Stop animation when application goes to background
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation rather than leaving, and pauses the countdown while it
        // is shown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

//    ********ADMOB**********************************************************************
    private void setUpBottomBanner() {
        // A test device identifier makes requests from that device receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd() was called, and both callbacks are empty.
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
        // Forwards lifecycle events to the AdView so the banner pauses, resumes and releases its
        // resources along with the activity.
        super.onResume();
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

    /**
     * Builds and shows a confirmation dialog entirely within its constructor. Creating an instance
     * is enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or the back key dismisses it just as the two dismiss
            // buttons do. The countdown remains paused in every case.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView no = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flag is set before finish() so a paused timer cannot restart through
                    // onStart's auto-resume. The next screen is started after finish(), which only
                    // schedules the close.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C1ActM2.class);
                    startActivity(intent);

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


}
