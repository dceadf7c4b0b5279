/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, then counts down 40 seconds with a number and a progress bar.
 * When the count ends it whistles, speaks the exercise name and starts M15. Pause, resume,
 * navigation, dialogs and lifecycle callbacks all work through the shared isPaused and isCanceled
 * flags and the last timeRemaining. A running timer checks those flags on each tick and cancels
 * itself, and resuming replaces it with a new timer built from timeRemaining.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {
    /**
     * ejercicio0Name is spoken when leaving through the left button; ejercicioName is shown as the
     * title and spoken on finish or the right button; all five are set in onCreate.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Default preferences hold the "pito" (whistle) and "voz" (speech) switches, both read with
     * true as the default.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Countdown length in seconds, used both for the starting milliseconds and for scaling the
     * progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Named preferences file for the subscription booleans, separate from the default preferences
     * in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Setting either flag makes the running timer cancel itself on its next tick; isCanceled also
     * stops onStop from scheduling a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the continue button starts its new timer from this
     * value, so it is 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so that onStart resumes only
     * that countdown.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String value){
        return getPreferenceObject().getBoolean(value,false);
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String value, boolean setPurchase){
        getPreferenceEditObject().putBoolean(value, setPurchase).commit();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the exercise; only the continue button restarts
                // it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(P15.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";


        TextView titulo = findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before being handed to the view; on an IOException the
        // view gets no bytes and nothing is animated.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejercicio = findViewById(R.id.ejer15);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView iv =findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_06);


        // Final copies let the anonymous listener capture the values as they are at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });


        // looking for the AdView inflated by the XML.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides the banner. When it is false the ad is loaded whatever
        // the other keys hold. When it is true the banner is hidden, and the nested checks only
        // set GONE again.
        final boolean premiumMes = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if (premiumMes) {
            mBottomBanner.setVisibility(View.GONE);
            final boolean premiumAño = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (premiumAño) {
                mBottomBanner.setVisibility(View.GONE);
                final boolean premiumSiempre = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (premiumSiempre) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        TextView tprepara = findViewById(R.id.textPausa);
        tprepara.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the countdown starts at 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        long millisUntilFinished40 = duration * 1000;

        // Ticks every 100 ms, which keeps the whole-second label and the progress bar close to the
        // real time left.
        countDownTimer = new CountDownTimer(millisUntilFinished40, 100) {
            @Override
            public void onTick(long millisUntilFinished40) {
                // Pausing cancels this timer rather than suspending it; timeRemaining keeps the
                // resume point for the continue button.
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished40 / 1000));

                    // Milliseconds are divided by duration*10, so 40000 ms gives 100 and 20000 /
                    // 400 gives 50, counting down toward 0.
                    int percentRemain= (int) ( (millisUntilFinished40)/((duration*10)));
                    progressBar.setProgress(percentRemain);
                    timeRemaining = millisUntilFinished40;
                }

            }

            @Override
            public void onFinish() {
                // Whistle and speech each follow their own preference, and both default to on.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {SoundPool.playWhistle(getApplicationContext());}
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String s12 = ejercicioName;
                    ttsManager.initQueue(s12);}
                progressBar.setProgress(0);

                // Starts M15 with no transition animation. finishAffinity then closes this
                // activity and the activities below it in the task that share its affinity.
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finishAffinity();
            }
        }.start();


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog pauses the countdown; choosing to continue in it only dismisses
                // it, so the continue button is still needed to restart the countdown.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the exercise and offers the store page as plain text through the system
                // share chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView s = findViewById(R.id.continuar);
        s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from timeRemaining. It announces resuming if speech is on and clears
                // both flags before the new timer starts, so the new timer's first tick does not
                // cancel it.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String s1= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s1);}
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisUntilFinished4 = timeRemaining;

                // Cancels the previous timer so that two timers never update the views or reach
                // onFinish together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished4, 100) {
                    @Override
                    public void onTick(long millisUntilFinished4) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished4 / 1000));
                            // The scale uses the full duration, so the bar continues from where it
                            // stopped: resuming at 12000 ms shows 12000 / 400 = 30.
                            int percentRemain= (int) ( (millisUntilFinished4)/((duration*10)));
                            progressBar.setProgress(percentRemain);
                            timeRemaining = millisUntilFinished4;}
                    }

                    @Override
                    public void onFinish() {
                        // Same finish steps as the first timer: whistle, speak the name, clear the
                        // bar, start M15 and finish the affinity.
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String s1= ejercicioName;
                            ttsManager.initQueue(s1);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView p = findViewById(R.id.pausa);
        p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer cancels itself on its next tick, up to 100 ms
                // later.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String s1= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s1);}
            }
        });

        ImageView l = findViewById(R.id.left);
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer before leaving for M14. Because
                // isCanceled is set, onStop will not schedule a resume.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String s1= ejercicio0Name;
                    ttsManager.initQueue(s1);}
                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView r = findViewById(R.id.right);
        r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to M15. Unlike onFinish, it
                // closes only this activity and plays no whistle.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String s1= ejercicioName;
                    ttsManager.initQueue(s1);}
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

    }


    /**
     * This restarts the animation and resumes a countdown paused by onStop; one the user paused
     * stays paused.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A click on the continue button reuses its resume path, which also speaks the resume
            // phrase when speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one the user had already
        // paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows its dialog from the constructor, so creating an instance is all a caller
     * does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or outside tap dismisses it, like the close icon and the
            // continue button; none of these resumes the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marking the exercise cancelled keeps onStop from scheduling a resume as the
                    // activity finishes and returns to Clase6Nivel3Entreno11.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Sets up and loads the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before the ad loads into the banner found
        // in onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Set a listener to provide information on the status of the ad.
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
        // The banner is resumed, paused and destroyed here even when it was hidden and never
        // loaded.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // Destroying the banner releases the ad view along with the activity.
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
