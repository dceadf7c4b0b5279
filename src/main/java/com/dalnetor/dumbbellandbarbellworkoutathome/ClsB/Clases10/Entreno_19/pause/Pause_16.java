/*
 * Runs a 60-second rest countdown before the next exercise. While it counts, it shows that
 * exercise's title, a looping GIF and a shrinking progress bar. When time runs out it moves on to
 * MainActivity16. A CountDownTimer writes the remaining milliseconds into timeRemaining. The
 * pause, info, share, close and back handlers only raise isPaused, and the timer's next tick
 * cancels itself when it sees that flag. The continue button builds a fresh timer from
 * timeRemaining, and onStop/onStart reuse that path through resumeOnStart, so leaving the screen
 * freezes the count. Subscription flags in a private preferences file decide whether the bottom
 * banner loads, while the sound and voice cues follow the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    /**
     * Private preferences file that holds the subscription flags; mode 0 is MODE_PRIVATE.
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
     * Returns false when a flag was never stored, so a user with no saved subscription gets the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(final String subscribeItemName) {
        return getPreferenceObject().getBoolean(subscribeItemName, false);
    }
    /**
     * commit() writes synchronously, and its boolean success result is dropped here.
     */
    public void saveSubscribeItemValueToPref(final String subscribeItemName, final boolean valueToStore) {
        getPreferenceEditObject().putBoolean(subscribeItemName, valueToStore).commit();
    }

    /**
     * ejercicio0Name is spoken when going back with the left arrow, and ejercicioName names the
     * upcoming exercise. ejercicioGif is an asset file name, and ejercicioVideo is passed
     * unchanged to the detail screen.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private ProgressBar progressBar;

    /**
     * Rest length in seconds. Both timers also use it as the base of the progress divisor.
     */
    private int duration;

    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Raised by each handler that interrupts the countdown. A running timer checks it on every
     * tick and cancels itself, so setting this flag is enough to freeze the count.
     */
    private boolean isPaused = false;

    /**
     * Marks that the screen is being left for another exercise or for the routine list. Among the
     * handlers, only the continue button clears it.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time seen by a live tick, in milliseconds. The continue button restarts from
     * this value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it froze a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name   =    getResources().getString(R.string.man_m6_13);
        ejercicioName    =    getResources().getString(R.string.man_m6_7);
        ejercicioDesc    =    getResources().getString(R.string.Desc_man_m6_7);
        // Asset file name read just below; the same string is sent to the detail screen.
        ejercicioGif     =     "man_m6_7.gif";
        ejercicioVideo   =     "AETP48Un85M";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // If the asset can't be opened or read, the exception is swallowed and the view shows no
        // animation, but the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer16 = (ImageView)findViewById(R.id.ejer16);
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in colorRojo.
        ejer16.setColorFilter(ContextCompat.getColor(
                getApplicationContext(),R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies, so that the anonymous click listener can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opens the exercise detail screen after pausing. Coming back does not restart the count,
        // because onStop sees isPaused already set; the user has to press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ninfo = new Intent(Pause_16.this, DetailActCls.class);
                ninfo.putExtra("titulo", titulo2);
                ninfo.putExtra("desc", desc2);
                ninfo.putExtra("gif", gif2);
                ninfo.putExtra("video", video2);
                startActivity(ninfo);
            }
        });

        mBottomBanner                 = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            //Start Banner Ad
            setUpBottomBanner();
        }


        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed rest of 60 s. The progress scale below stays 0–100 for any value here, since the
        // divisor grows with duration.
        String segundos = "60";
        duration = Integer.parseInt(segundos);


        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180° so that the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before the timer starts, because onFinish and several buttons queue speech on
        // it.
        ttsManager.init(this);

        // 60 × 1000 = 60000 ms.
        long miliseconds = (long)(duration * 1000);

        ImageView info8 = (ImageView)findViewById(R.id.buttonInfoClases);
        // Shows the routine info dialog and pauses. As with the other pausing handlers, only the
        // continue button restarts the count.
        info8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno8(Pause_16.this);
            }
        });

        // First countdown, started immediately with 100 as its interval argument.
        countDownTimer = new CountDownTimer(miliseconds,100) {
            public void onTick(long millisUntilFinished) {

                // When paused or canceled, the tick updates nothing and cancels this timer, so
                // timeRemaining keeps the last live value.
                if (!isPaused && !isCanceled) {

                    textView.setText("" + millisUntilFinished / 1000);

                    // Progress is the remaining time as a percentage. With duration 60 the divisor
                    // is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0 by
                    // integer division.
                    int two_percent_of_duration = (int) (duration * 10);
                    int one_percent_of_millis = (int) (millisUntilFinished / two_percent_of_duration);
                    progressBar.setProgress(one_percent_of_millis);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // The "pito" and "voz" keys default to true when never saved, so both cues play
                // unless turned off. The voice then names the exercise about to start.
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                progressBar.setProgress(0);
                Intent next = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task that
                // share its affinity, so pressing back in MainActivity16 does not return to this
                // rest screen.
                finishAffinity();
            }

        }.start();

        ImageView closed = (ImageView)findViewById(R.id.buttonClose);
        closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses. Dismissing the dialog leaves the countdown
                // paused until continue is pressed.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Fixed text shared through the system chooser; the countdown stays paused while
                // the chooser or target app is open.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }
        });

        ImageView resume = (ImageView)findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume only when voice is enabled.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it straight away.
                isPaused = false;
                isCanceled = false;

                long millis = timeRemaining;

                // The old timer is cancelled so that two timers never write to the same views; a
                // paused one may already have stopped itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, but it starts from the saved time. For
                // example, paused at 42300 ms it restarts there and shows 42, with progress 42300
                // / 600 = 70.
                countDownTimer = new CountDownTimer(millis,100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled){
                            textView.setText("" + millisUntilFinished / 1000);

                            int two_percent_of_duration = (int) (duration * 10);
                            int one_percent_of_millis = (int) (millisUntilFinished / two_percent_of_duration);
                            progressBar.setProgress(one_percent_of_millis);

                            timeRemaining = millisUntilFinished;
                        } else{
                            cancel();
                        }
                    }
                    public void onFinish() {

                            if (sharedPref.getBoolean("pito", true) == true) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true) == true) {
                                String next = ejercicioName;
                                ttsManager.initQueue(next);
                            }
                            // Mirrors the first timer's finish, whistle included.
                            progressBar.setProgress(0);
                            Intent next0 = new Intent(Pause_16.this, MainActivity16.class);
                            startActivity(next0);
                            overridePendingTransition(0,0);
                            finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only speaks the pause word; the actual stop happens in the timer's next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausing = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausing);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set, so the running timer stops on its next tick and onStop will
                // not arrange a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String next = ejercicio0Name;
                    ttsManager.initQueue(next);
                }
                // Returns to the previous exercise screen. finish() ends only this activity,
                // unlike the finishAffinity used when time runs out.
                Intent next = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(next);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest early. It goes to the same target with the same announcement as
                // onFinish, but without the sound cue or the progress reset, and it finishes only
                // this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }
                Intent next = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF whenever the screen becomes visible, even if the countdown itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so a resume after returning behaves like a
            // manual one, including the voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is frozen here. One already paused by a button stays paused when
        // the user comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than relying on a later tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit-confirmation dialog that shows itself from its constructor; callers keep no reference
     * to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also just dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops onStop from setting resumeOnStart while this activity
                    // finishes and the routine list opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno19.class));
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

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //BottomBanner
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Builds and loads the banner request; addTestDevice makes the listed device receive test ads.
     * Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
        // mBottomBanner is assigned in onCreate even for subscribers, where it is only hidden, so
        // these lifecycle calls still reach the view.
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

}
