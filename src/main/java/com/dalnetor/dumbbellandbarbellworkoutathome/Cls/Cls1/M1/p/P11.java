/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and an animated
 * GIF from assets, then counts down 40 seconds on a text field and a progress bar. When the
 * countdown ends, it plays a whistle and speaks the name, depending on the user's settings, then
 * opens M11. The flags isPaused and isCanceled are shared by the buttons, the lifecycle callbacks
 * and each timer's onTick, and they are the only way a running countdown is stopped. Pausing keeps
 * the remaining time in timeRemaining, and the continue button starts a fresh timer from that
 * value.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity{
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Name of the preference store that holds the subscription flags; the whistle and voice
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last tick value in milliseconds, written only while the timer runs; the continue button
     * restarts the countdown from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer timer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once
     * through the continue button.
     */
    private boolean resumeOnStart = false;
    String ejercicioDesc, ejercicioGif,ejercicioVideo,ejercicioName,ejercicio0Name;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Any key never saved reads as false, so the user counts as not subscribed until a flag is
     * stored.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(final String key, boolean flag) {
        getPreferenceEditObject().putBoolean(key, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z50);
        ejercicioName = getResources().getString(R.string.z80);
        ejercicioDesc = getResources().getString(R.string.Desc_z80);
        // Asset file name read below; the same value is passed to the detail screen as the "gif"
        // extra.
        ejercicioGif = "z80.gif";
        ejercicioVideo = "ua4CCDebjy0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored, which leaves the GIF view empty while the
        // screen keeps working.
        try {
            byte[] imgBytes= IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imgBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ejerc = findViewById(R.id.ejer11);
        ejerc.setImageResource(R.drawable.ic_ejercicios);
        ejerc.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // These copies hold the values passed to the detail screen by the info click listener.
        String titulo2 = ejercicioName;
        String desc2 = ejercicioDesc;
        String gif2 = ejercicioGif;
        String video2 = ejercicioVideo;

        LinearLayout  info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused stops the countdown on its next tick; no resume happens on
                // return until the user presses continue.
                isPaused = true;

                Intent in = new Intent(P11.this, DetailActCls.class);
                in.putExtra("titulo", titulo2);
                in.putExtra("desc", desc2);
                in.putExtra("gif",gif2);
                in.putExtra("video",video2);
                startActivity(in);

            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: if it is set, the banner is hidden and no ad
        // is requested, whatever the nested biyearly and yearly checks return. Otherwise
        // setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it is used both for the timer's total and as the divisor
        // for progress.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it visibly shrinks from the other end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms for the helper timer's total time.
        long min = duration*1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DC1ActM1 dC1ActM1 = new DC1ActM1(P11.this);
            }
        });

        // Ticks every 100 ms. A tick that sees a pause or cancel stops the timer without touching
        // timeRemaining, so the saved value is at most one tick stale.
        timer = new CountDownTimer(min, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress is millis / (duration*10), which scales to 0..100 for a 40 s run:
                    // 40000 / 400 = 100 at the start, and 20000 / 400 = 50 halfway.
                    progressBar.setProgress((int) (millisUntilFinished/(duration*10)));
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String temp = ejercicioName;
                    ttsManager.initQueue(temp);
                }
                progressBar.setProgress(0);



                Intent in = new Intent(P11.this, M11.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity below it with the same
                // affinity, so back from M11 does not return into the finished sequence.
                finishAffinity();

            }
        };
        timer.start();



        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Building the dialog shows it at once; the countdown then stops on its next tick
                // through isPaused.
                DialogCerrarRutina dw = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // Resumes from timeRemaining with the same tick and finish logic as the first timer. It is
        // also triggered from onStart after an interruption, so the voice prompt plays then too.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)){
                    String temp = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(temp);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer first, so two timers never tick together and both call
                // onFinish.
                if (timer != null) {
                    timer.cancel();
                }
                // If timeRemaining is still 0 (for example, continue pressed before the first
                // tick), the new timer has no time left.
                timer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            progressBar.setProgress((int) (millisUntilFinished/(duration*10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // The whistle and voice follow the user's settings, as in the first timer.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            String temp = ejercicioName;
                            ttsManager.initQueue(temp);
                        }
                        progressBar.setProgress(0);

                        Intent in = new Intent(P11.this, M11.class);
                        startActivity(in);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                timer.start();

            }
        });

        // Pausing only sets the flag; the active timer notices it on its next tick and cancels
        // itself.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String temp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(temp);
                }

            }
        });

        // Moves back to M10 and speaks the z50 string. Setting isCanceled first stops this
        // screen's timer, so its onFinish cannot also open M11.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String temp = ejercicio0Name;
                    ttsManager.initQueue(temp);
                }
                Intent in = new Intent(P11.this, M10.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips ahead to M11 without waiting for the countdown. Unlike onFinish, this closes only
        // this activity.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String temp = ejercicioName;
                    ttsManager.initQueue(temp);
                }
                Intent in = new Intent(P11.this, M11.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }
    /**
     * The GIF restarts on every start. The timer restarts only if onStop set resumeOnStart, which
     * reuses the continue button's listener.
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
        // Only a countdown that is actually running is stopped here. If the user had already
        // paused, the screen stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            timer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly; it shows the close dialog and pauses the countdown.
     */
    @Override public void onBackPressed() {
        DialogCerrarRutina customDialog = new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A helper whose constructor builds and shows the close dialog at once; the object itself
     * holds no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a back press or an outside touch dismiss the dialog, like the
            // close icon does.
            dialog.setCancelable(true);
            final Window window = dialog.getWindow();
            // A transparent window background, so only the custom layout's own shape shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; the user resumes with the continue
                    // button on the main screen.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run canceled before leaving, so a timer that is still ticking
                    // stops instead of reaching onFinish and opening M11.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C1ActM1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: it only dismisses and does not restart the timer.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Called from onCreate only when the monthly flag is unset. The listener callbacks are empty,
     * so load results are not acted on.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(
                        DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {
            }});
    }
    /**
     * The null checks guard the lifecycle forwarding, because the banner field is set in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the ad view together with the activity; onResume resumes it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources once the activity goes away.
            mBottomBanner.destroy();
        }
    }

}
