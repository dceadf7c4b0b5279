/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF and an icon, counts down 40 seconds on a reversed progress bar, and then moves on to P5. A
 * single CountDownTimer drives the countdown and is replaced each time the user continues. Pause,
 * navigation and the dialogs stop it indirectly: they set isPaused or isCanceled, and the next
 * tick cancels the timer. timeRemaining, written on every live tick, is what the continue button
 * and the onStop/onStart pair use to rebuild the timer where it stopped. Voice cues and the
 * whistle each depend on a flag in the default preferences, and the ad banner is hidden when any
 * of three subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.C9ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.DialogInfoClases9Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by pause, the dialogs, the detail screen and onStop. The timer only notices it on its
     * next 100 ms tick, so up to one more tick can arrive before the timer cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left through previous, next or exit. Like isPaused, it makes
     * the next tick cancel the timer, and it also stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while the timer was live. The continue
     * handler starts its new timer from this value, so a paused countdown resumes from where it
     * stopped, not from 40 seconds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running. onStart consumes it once so that
     * returning to the screen restarts the timer automatically.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the private preferences file named by PREF_FILE (mode 0 is MODE_PRIVATE); subscription
     * flags are stored there, separately from the default preferences used for voice and whistle.
     */
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences("MyPrfDB", 0);}
    private SharedPreferences.Editor getPreferenceEditObject() { SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0); return pref.edit();}
    /**
     * Returns false for any product id never saved, so with no stored flags the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {return getPreferenceObject().getBoolean(productId, false); }
    /**
     * commit() writes synchronously and blocks until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) { getPreferenceEditObject().putBoolean(productId, value).commit(); }

    /**
     * Length of one countdown in whole seconds. It sets both the starting time and the progress
     * scale.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Exercise texts read in onCreate. ejercicioName is spoken when going back, and ejercicioNext
     * is spoken when going forward or when the countdown ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the workout while the info dialog is
                // in front. Nothing here resumes it, so the user has to press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases9Nivel3 customDialog = new DialogInfoClases9Nivel3(M4.this);
            }
        });

        // Each chained assignment fills a local and a field at once. The listeners below capture
        // the locals, which are effectively final, for the detail screen's extras.
        String titulo = ejercicioName = getResources().getString(R.string.z44);
        String desc = ejercicioDesc = getResources().getString(R.string.Desc_z44);
        String gif = ejercicioGif = "z44.gif";
        String video = ejercicioVideo = "47MsLuknI1w";
        ejercicioNext = getResources().getString(R.string.z23);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);
        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If the asset cannot be opened,
            // the exception is swallowed and the view is left without an animation while the timer
            // still runs.
            byte[] GifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(GifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView DesImg = findViewById(R.id.ejer4);
        DesImg.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejercicioDetails = findViewById(R.id.info);
        ejercicioDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF file name and video id under
                // fixed keys, and the timer is paused before it opens.
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the countdown below starts at 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40"); //set time to 40 seconds

        //**********************ADMOB****************************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Removing the banner with GONE also frees its layout space, and no ad request is ever
            // made.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        //***********************************************************************
                // Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Takes the last recorded remaining time before any old timer is cancelled. The
                // old timer only stops updating timeRemaining once it has seen a flag or been
                // cancelled.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first ensures only one timer ticks at a time, so two timers never
                    // both write timeRemaining or both call onCountdownFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Scales milliseconds to a 0–100 range: 40000 / (40 × 10) = 100 at the
                            // start, 20000 / 400 = 50 halfway, and 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String coach_continua = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but this handler can only run
                    // after onCreate returns, so it is set by then.
                    ttsManager.initQueue(coach_continua);
                }
            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String coach_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(coach_pausa);
                }
                isPaused = true;
            }
        });

        //Anterior
        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so a tick arriving before the activity is
                // gone cancels itself instead of finishing into P5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa + "" + ejercicio);
                }
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                // A zero transition makes the exercise swap look instant, and finish() keeps this
                // screen off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente
        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the previous button, but it goes forward to P5 and speaks the next
                // exercise name, matching what a finished countdown does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + "" + ejercicio);
                }
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog pauses the countdown. Choosing to continue in the dialog
                // only dismisses it, so the timer stays paused until continue is pressed.
                DialogCerrarRutina customDialog = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intentShare, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The voice engine is created before the first timer starts, so countdown completion can
        // already use it.
        ttsManager.init(this);
        long time = (long) duration * 1000;
        // The first timer runs the full 40000 ms with 100 ms ticks, using the same tick and finish
        // logic as the timer built by continue.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground. onCreate has already assigned
        // gifImageView before onStart first runs.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue programmatically reuses its logic: the flags are cleared and a new
            // timer is built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. If the user had already paused or left,
        // the screen comes back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of closing the screen, and the countdown pauses
        // behind it.
        DialogCerrarRutina customDialog = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Salir
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show, without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishAffinity, so a pending tick cancels its timer
                    // instead of finishing into P5. finishAffinity closes this task's activities
                    // before the plan screen C9ActN3 is started.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C9ActN3.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called by whichever timer reaches zero. It zeroes the bar, plays the whistle if "pito" is on
     * (true by default) and speaks the next exercise if "voz" is on, then replaces this screen
     * with P5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + "" + ejercicio);
        }
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //*************************** ADMOB ********************************************************
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and loadAd starts fetching before the
        // listener is attached. Both listener callbacks are empty.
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
        // The null checks matter only if onCreate has not reached the banner lookup. A hidden
        // banner is still non-null and still gets resume, pause and destroy calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // If this method gets called, "pause" the advertising.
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
    //******************************************************************************************
}
