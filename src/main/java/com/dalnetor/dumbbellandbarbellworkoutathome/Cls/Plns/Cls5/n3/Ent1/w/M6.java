/*
 * Runs one timed exercise screen of a workout sequence: onCreate loads the exercise texts and an
 * animated GIF from assets, wires the buttons, and starts a 45-second countdown that drives a
 * seconds label and a mirrored progress bar. Pause, info, share and close only raise isPaused, and
 * the running timer cancels itself on its next tick, while the continue button builds a new timer
 * from the saved timeRemaining. onStop and onStart share resumeOnStart to suspend and restart a
 * countdown that was live when the screen went to the background. When the countdown ends, or the
 * user taps left or right, optional whistle and spoken cues are queued and the screen replaces
 * itself with P6 or P7.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Texts for the current exercise, set once in onCreate; ejercicioName is spoken when stepping
     * back, ejercicioNext when moving forward or finishing, and name, description, gif and video
     * are passed to DetailActCls.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Google AdMob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Bottom ad banner; hidden when any subscription flag is set, otherwise loaded in
     * setUpBottomBanner and then paused, resumed and destroyed along with the activity.
     */
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;

    // Pitido
    private SharedPreferences sharedPref;
    // Ttv
    private TTSManager ttsManager = null;

    /**
     * Milliseconds left on the countdown, updated on every live tick; it stays 0 until the first
     * tick runs, and the continue button restarts the timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was live, so the next onStart presses the continue
     * button once to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * isPaused stops tick updates and makes the timer cancel itself; isCanceled does the same when
     * the screen is leaving, and only the continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Private preference file for the subscription flags, separate from the default preferences
     * that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(M6.PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(M6.PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An item that was never saved reads as false, so the banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Exercise length in seconds; it sets the countdown length and also scales the progress value
     * in each tick.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held in portrait, so turning the device does not rotate the layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoEjercicio = findViewById(R.id.buttonInfoClases);
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and raises isPaused, so the running countdown cancels itself at
                // its next tick while timeRemaining keeps its last value for the continue button.
                M6.this.gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(M6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        ejercicioNext = getResources().getString(R.string.z102);

        ImageView Image = (ImageView)findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_05);

        TextView Titulo = (TextView)findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        try {
            // The GIF is read from assets by file name; on an IOException the view stays empty and
            // the rest of the screen works without animation.
            byte[] gifArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifArray);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies so the anonymous click listener below can read them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ima = (ImageView)findViewById(R.id.ejer6);
        ima.setImageResource(R.drawable.ic_tool_8);

        // Open Detail Activity
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                M6.this.gifImageView.stopAnimation();
                isPaused = true;
                // Opening details pauses rather than cancels, so after returning the user resumes
                // with the continue button; onStop leaves resumeOnStart false here because the
                // timer is already paused.
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                M6.this.startActivity(intent);
            }
        });

        // Default preferences hold the user's settings: voz for spoken cues and pito for the
        // whistle, both treated as on when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 45 seconds, so the full countdown is 45000 ms.
        duration = Integer.parseInt("45");

        // Setup Google AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        // Weiter Animation
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M6.this.gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the new timer is built; if no tick has run yet the saved value is
                // still 0.
                final long remainingTime = timeRemaining;
                // Pausing only sets the flags, and the running timer cancels itself on its next
                // tick, within about 100 ms. Resuming cancels any live timer and starts a fresh one
                // from the saved time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 450 for 45 s, so the value runs from 100 at 45000
                            // ms through 50 at 22500 ms down to 0; the label shows whole seconds,
                            // so 44900 ms shows 44.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if(sharedPref.getBoolean("voz", true)) {
                    String textoDeVozVoz = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(textoDeVozVoz);
                }
            }
        });

        // Pause Animation
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M6.this.gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String textoDeVozVoz = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(textoDeVozVoz);
                }

                // Nothing restarts until the continue button is pressed, and pressing pause again
                // only repeats the cue and the flag.
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are raised before leaving, so the live timer stops updating the views
                // and cancels on its next tick.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String textoDeVozVoz = getResources().getString(R.string.pausa);
                    String textoQueLeSigue = ejercicioName;
                    String textoDeVoz = textoDeVozVoz + textoQueLeSigue;

                    ttsManager.initQueue(textoDeVoz);
                }

                // Switch Activity

                Intent i = new Intent(M6.this, P6.class);
                startActivity(i);
                // Zero animations make the swap between exercise screens instant, and finish()
                // removes this screen so back does not return to it.
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same target as the countdown end in onCountdownFinish, but without the whistle
                // and without resetting the bar.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String textoDeVozVoz = getResources().getString(R.string.pausa);
                    String textoQueLeSigue = ejercicioNext;
                    String textoDeVoz = textoDeVozVoz + textoQueLeSigue;

                    ttsManager.initQueue(textoDeVoz);
                }

                // Switch Activity

                Intent i = new Intent(M6.this, P7.class);
                startActivity(i);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        // Dialog Cerrar Rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the dialog at once; the reference is not
                // kept.
                DialogCerrarRutina cr = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share;
                share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // The chooser lets the user pick the target app; the countdown stays paused after
                // the share returns.
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored as its value falls from 100 to 0.
        progressBar.setRotation(180);
        // Timer
        textView = (TextView) findViewById(R.id.timer);

        // Ttv
        ttsManager = new TTSManager();
        // Created before the first timer starts, so onCountdownFinish and the button handlers can
        // queue speech.
        ttsManager.init(M6.this);

        // Progressbar & Timer
        final long mseconds = duration * 1000;
        // The first countdown; the continue handler later replaces countDownTimer with a new one
        // built from timeRemaining.
        countDownTimer = new CountDownTimer(mseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    // Gif
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so only a
        // return from the background triggers the resume.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which restarts the GIF, builds a timer from
            // timeRemaining and may speak the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is marked for resuming; one the user had already paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Dialog Cerrar Rutina
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back only opens the close dialog and pauses;
        // leaving goes through the dialog's exit button.
        DialogCerrarRutina cr = new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from both timers' onFinish: resets the bar, plays the whistle and speaks the next
     * exercise as the settings allow, then replaces this screen with P7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String textoDeVozVoz = getResources().getString(R.string.pausa);
            String textoQueLeSigue = ejercicioNext;
            String textoDeVoz = textoDeVozVoz + textoQueLeSigue;

            ttsManager.initQueue(textoDeVoz);
        }
        // Switch Activity

        Intent i = new Intent(M6.this, P7.class);
        startActivity(i);
        overridePendingTransition(0, 0);

        finish();
    }

    // Setup AdMob
    private void setUpBottomBanner() {
        // addTestDevice registers DEVICE_ID so that device receives test ads for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so the banner only loads and displays.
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
        // Forwards the activity lifecycle to the banner: resume here, pause in onPause, destroy in
        // onDestroy.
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

    // Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent background; it is cancelable, so
         * the back key dismisses it and leaves the countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss; neither clears isPaused, so the user must press the
            // screen's continue button to resume.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the live timer from updating; finishAffinity closes this
                    // activity and those below it with the same affinity before C5N3E1 is opened.
                    isCanceled = true;

                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(),C5N3E1.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
