/*
 * Runs a single 45-second timed exercise screen: it shows the exercise title, an animated GIF read
 * from assets and a countdown on a progress bar, then plays a whistle, speaks the next exercise
 * name and opens P9 when time runs out. The on-screen buttons and the stop/start lifecycle share
 * the isPaused, isCanceled and timeRemaining fields: pausing only sets flags, and the running
 * timer cancels itself on its next tick. Resuming builds a fresh timer from timeRemaining. A
 * bottom ad banner is hidden when any stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Exercise length in seconds; also the divisor base that scales milliseconds into the progress
     * value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Checked on every timer tick: if either is true, the timer cancels itself, so a pause takes
     * effect within one 100 ms tick.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left at the last tick that was shown; the continue button uses it to restart
     * the countdown where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    /**
     * Wires every button to the shared pause flags and starts the first countdown. textView,
     * progressBar and ttsManager are assigned before onCreate returns, so the click handlers and
     * timer callbacks that use them see them set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView informacion = findViewById(R.id.buttonInfoClases);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the countdown; the user must
                // press continue to resume.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel3Entreno1(M8.this);
            }
        });




        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; if the asset cannot be opened, the exception is
        // ignored and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies captured by the info click handler and sent as intent extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // DetailActCls receives the exercise under the keys titulo, desc, gif and video.
                Intent a = new Intent(M8.this, DetailActCls.class);
                a.putExtra("titulo", titulo2);
                a.putExtra("desc", desc);
                a.putExtra("gif", gif);
                a.putExtra("video", video);
                startActivity(a);
            }
        });

        // The voz (voice) and pito (whistle) switches are read from the default preferences, both
        // defaulting to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");


        // Hide the banner for subscribers, otherwise load it
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The subscription flags come from the separate MyPrfDB file, not the default preferences;
        // any one of the three hides the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();

        }


        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume: clears both flags and replaces any existing timer with a new one that
                // lasts timeRemaining milliseconds.
                gifImageView.startAnimation();
                isPaused = false; isCanceled = false;
                final long timerDuration = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer first, so two timers never update the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer, so the display and timeRemaining
                        // stay consistent after a resume.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else
                            cancel();
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume phrase only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);

                }
            }
        });


        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets isPaused without cancelling the timer directly; the next tick sees the flag
                // and cancels.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });



        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous button: stops the timer for good, announces the current exercise name
                // and replaces this screen with P8 without a transition animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Pause2 = getResources().getString(R.string.pausa);
                    String titulo7 = ejercicioName;
                    ttsManager.initQueue(Pause2 + titulo7);
                }
                Intent intent = new Intent(M8.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next button: same as the previous button, but announces the next exercise name
                // and opens P9.
                isPaused = true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Pause2 = getResources().getString(R.string.pausa);
                    String titulo7 = ejercicioNext;
                    ttsManager.initQueue(Pause2 + titulo7);
                }
                Intent intent = new Intent(M8.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });



        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; dismissing the dialog leaves the timer
                // paused.
                new DialogCerrarRutina(M8.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });


        //** SHARE FUNCTIONALITY
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                                            // Shares plain text through the system chooser.
                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                                            sendIntent.setType("text/plain");
                                            startActivity(Intent.createChooser(sendIntent,"Share with"));

                                        }
                                    }

        );


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Text-to-speech is set up here, before any click handler can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 s × 1000 = 45000 ms, ticking every 100 ms.
        final long timerDuration = duration * 1000;
        countDownTimer = new CountDownTimer(timerDuration, 100 ) {
            @Override
            public void onTick(long millisUntilFinished) {
                // On a pause or cancel, the timer stops itself here instead of updating the views.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The value is milliseconds / (duration × 10), so it falls from 100 toward 0:
                    // 45000/450 = 100 and 22500/450 = 50. The text shows whole seconds, so 44999
                    // ms displays as 44.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                onCountdownFinish();
            }
        }.start();

    }

    /**
     * Restarts the GIF on every start and, after an interrupted run, resumes the countdown by
     * simulating a continue click.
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

    /**
     * When leaving the screen during a running countdown, it records that it should resume, then
     * pauses and cancels the timer right away, without waiting for a tick.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Back does not call super; it opens the exit confirmation and pauses instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M8.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Runs from either timer's onFinish: it empties the bar, plays the whistle and the spoken cue
     * if each is enabled, then replaces this screen with P9.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String Pause2 = getResources().getString(R.string.pausa);
            String titulo7 = ejercicioNext;
            ttsManager.initQueue(Pause2 + titulo7);
        }
        startActivity(new Intent(this,P9.class));
        overridePendingTransition(0, 0);
        finish();

    }

    //**** GOOGLE AD INTEGRATION *****

    private AdView mBottomBanner;


    /**
     * Requests a banner ad; requests from the device with DEVICE_ID are marked as test requests.
     * Both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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

    /**
     * Forwards lifecycle events to the banner when it exists.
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

    //**SUBSCRIPTION -PREF

    public static final String PREF_FILE = "MyPrfDB";

    //This is the method which get SharedPreference access:
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    ////This is the method which get SharedPreferences object Editor access
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //This is the method which returns boolean value for particular item subscription purches:
    public boolean getSubscribeItemValueFromPref(String item) {
        // A subscription counts as active only if its key was stored as true; a missing key reads
        // as false.
        return getPreferenceObject().getBoolean(item, false);
    }

    //This is the method which save value to SharedPreference
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Builds and shows the exit confirmation in its constructor; creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch closes it just like the close button,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit marks the countdown cancelled, closes every activity in this task and
                    // then opens C5N3E1.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E1.class));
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

}
