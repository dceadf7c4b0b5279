/*
 * Runs one timed step of a workout: it shows an exercise title and an animated GIF read from
 * assets, and counts down 40 seconds on a text timer and a rotated progress bar, updating every
 * 100 ms. The click handlers, the lifecycle callbacks and the timer callbacks share the isPaused
 * and isCanceled flags; a tick updates the screen only while both are false and otherwise cancels
 * its own timer. Each running tick stores timeRemaining, so the continue button can start a new
 * timer from that point. When the countdown ends, or the right arrow is tapped, the step opens M5;
 * the left arrow opens M4. A banner ad loads unless a subscription flag is stored, and the exit
 * dialog returns to Clase6Nivel1Entreno23.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.Clase6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {



    /**
     * Name, description, GIF asset file and video identifier of the exercise on screen, set in
     * onCreate and passed to DetailActCls by the info panel.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Name of the previous exercise, spoken only when the left arrow is tapped.
     */
    String   ejercicio0Name;



    /**
     * ejer11 to ejer15 are looked up and hidden in onCreate.
     */
    ImageView     ejer12    ,   ejer13    ,     ejer11 ;
    ImageView ejer8 , ejer9                             ;
    ImageView ejer10 ,ejer15,ejer14                             ;



    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Private preferences file that holds the subscription flags, kept apart from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file can be read only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a device with no stored subscription gets
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String skey, boolean value) {
        getPreferenceEditObject().putBoolean(skey, value).commit();
    }

    /**
     * Default preferences, read for "pito" (whistle) and "voz" (spoken cues); both count as on
     * when unset.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the screen updates; isCanceled is also set when the user leaves the step, so
     * onStop will not arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes a countdown interrupted by
     * leaving the screen but not one the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the step in seconds; also the divisor used to scale the progress bar.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing does not cancel the timer here; the next tick sees the flag and cancels
                // itself.
                isPaused = true;
               new DialogInfoClases6Nivel1Entreno23(P5.this);
            }
        });

  
        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";


        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        final TextView ejtitulo = (TextView) findViewById(R.id.titulo);
        ejtitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory. If the asset can't be read, the view stays empty and
        // setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

         final ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels red, leaving transparent areas untouched.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgWall = (ImageView)findViewById(R.id.image);
        imgWall.setImageResource(R.drawable.clases_06);


        // Final copies fix the values the info listener sends, so later changes to the fields
        // don't alter the extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Subscribers of any plan get no banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Checks the monthly, biyearly and yearly flags in turn. Any true flag hides the banner,
        // and no ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // One TTS manager, created here and used by every handler that speaks.
        ttsManager = new TTSManager();
        ttsManager.init(this);




        final String dt = "40";
        // 40 seconds gives a countdown of 40 × 1000 = 40000 ms.
        duration = Integer.parseInt(dt);
        final long dyration = duration * 1000;


        // The second argument is the tick interval, 100 ms.
        countDownTimer = new CountDownTimer(dyration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the time left to a 0–100 scale of the full step: 40000 / 400 = 100,
                    // 20000 / 400 = 50, and 399 / 400 = 0.
                    int proc = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(proc);
                    // On the tick that cancels, timeRemaining is not updated, so it keeps the last
                    // value from before the pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Plays the whistle and speaks the exercise name if enabled, clears the bar, then
            // opens M5 with no transition animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                   SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);
                Intent pt = new Intent(P5.this, M5.class);
                startActivity(pt);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back does not return into the workout.
                finishAffinity();
            }
        }.start();


        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog appears first, then the countdown is flagged paused while the user
                // chooses.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

       buttonShare.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               gifImageView.stopAnimation();
               isPaused = true;
               // Offers a plain-text share through the system chooser, and pauses the step first.
               Intent sharingIntent = new Intent(Intent.ACTION_SEND);
               sharingIntent.setType("text/plain");
               String Body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
               sharingIntent.putExtra(Intent.EXTRA_TEXT, Body);
               startActivity(Intent.createChooser(sharingIntent, "Share with"));
           }
       });



        // Resumes the countdown from the time left when it was paused
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks a continue cue if voice is enabled, then restarts the animation and
                // clears both flags.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last stored tick, not from the full 40 seconds.
                long dura = timeRemaining;

                // Cancels the previous timer so that only the new timer ticks and finishes, and M5
                // is not opened twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(dura, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar continues from where
                            // it stopped; for example, 12000 ms left gives 30.
                            int proc = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(proc);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Same end-of-step sequence as the first timer.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                           SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }
                        progressBar.setProgress(0);
                        Intent pt = new Intent(P5.this, M5.class);
                        startActivity(pt);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Like the info button, pause only sets the flag and lets the next tick cancel the timer;
        // timeRemaining keeps the value the continue button will use.
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a pending tick cancels and onStop does not
                // arm a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String prev = ejercicio0Name;
                    ttsManager.initQueue(prev);
                }
                // Opens M4, the previous step. Only this activity is finished, unlike the
                // end-of-countdown path.
                Intent pt = new Intent(P5.this, M4.class);
                startActivity(pt);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Speaks ejercicioName, the title shown on this screen, before opening M5.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                Intent pt = new Intent(P5.this, M5.class);
                startActivity(pt);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    /**
     * Restarts the GIF on every start. When a stop interrupted a running countdown, clicking the
     * continue button reuses its resume logic and spoken cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown: it marks the step paused, remembers to resume, and
        // cancels the timer directly, because no tick may arrive while the activity is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the exit dialog and pauses instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Building the object shows the dialog at once; no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by an outside tap leaves the countdown paused until the
            // continue button is used.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrarD = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirD = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarD = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrarD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salirD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any late tick cancel the timer. This activity finishes and
                    // the workout list activity opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno23.class));
                }
            });
            // Only closes the dialog; the countdown stays paused until the on-screen continue
            // button is tapped.
            continuarD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the banner. The
     * listener's callbacks do nothing.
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

        // The banner is resumed and paused even when hidden for subscribers, because it is still
        // found and kept in onCreate.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
