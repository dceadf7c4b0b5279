/*
 * Runs one timed exercise screen of a workout sequence: it loads the exercise's title, description
 * and looping GIF, then counts down 40 seconds on a text view and a progress bar. Pause-type
 * actions (pause, info, share, close, back, leaving the screen) set isPaused, and the running
 * timer cancels itself on its next tick while timeRemaining keeps the last value seen. Resuming
 * (the continuar button, or onStart after a stop) builds a fresh timer from timeRemaining. When a
 * timer finishes, or the user skips with the arrows, optional whistle and speech cues follow and
 * control passes to M9 (forward) or M8 (back). A bottom ad banner is shown unless the stored
 * monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * GIF view that plays the exercise animation; stopped whenever the workout is paused and
     * restarted on resume or onStart.
     */
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Speech helper created in onCreate; every spoken cue in this screen goes through its
     * initQueue call.
     */
    private TTSManager ttsManager = null;
    /**
     * Read on each timer tick: when true, the tick cancels the timer instead of updating the
     * display, so pausing takes effect within one tick interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (arrows or the exit dialog) so any remaining tick cancels
     * the timer; continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last displayed tick; continuar restarts the countdown from this
     * value, so it must only be written while the timer is actually running.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, telling onStart to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also the divisor base for the progress percentage.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Subscription flags live in the private MyPrfDB file, separate from the default preferences
     * that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved purchase is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String mSubId) {
        return getPreferenceObject().getBoolean(mSubId, false);
    }

    /**
     * Writes synchronously with commit; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String mSubId, boolean value) {
        getPreferenceEditObject().putBoolean(mSubId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z17);
        ejercicioName = getResources().getString(R.string.z18);
        ejercicioDesc = getResources().getString(R.string.Desc_z18);
        ejercicioGif = "z18.gif";
        ejercicioVideo = "2lynchmmi9k";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Copies the whole asset into memory for the GIF view; if the asset cannot be opened, the
        // exception is swallowed and the view stays without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // ejercicio numero
        ImageView ejercicio = findViewById(R.id.ejer9);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // numero
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_11);

        // Captured in locals so the click listener below can read them when it builds the detail
        // intent.
        String detallesTitulo = ejercicioName;
        String detallesDesc = ejercicioDesc;
        String detallesGif = ejercicioGif;
        String detallesVideo = ejercicioVideo;

        LinearLayout descripcion = findViewById(R.id.info);
        descripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the workout; the countdown resumes only through
                // continuar or the onStart path.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent i = new Intent(P9.this, DetailActCls.class);
                i.putExtra("titulo", detallesTitulo);
                i.putExtra("desc", detallesDesc);
                i.putExtra("gif", detallesGif);
                i.putExtra("video", detallesVideo);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden (the nested
        // checks set the same GONE state), and in every other case an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Default preferences supply the pito (whistle) and voz (voice) switches, both treated as
        // on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite side as its value shrinks.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms as the starting value of the first timer.
        final long time = duration * 1000;

        ImageView informacionClases = findViewById(R.id.buttonInfoClases);
        informacionClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the workout the same way the pause button does, but
                // without a spoken cue.
                new DialogInfoClases11NoEquip(P9.this);
            }
        });

        // First countdown, ticking every 100 ms; the continuar handler builds an identical timer,
        // so changes to tick or finish behaviour must be made in both places.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled flag makes this tick stop the timer, leaving timeRemaining
                // at the previous tick's value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400, so 40000 ms left gives 100, 20000 ms
                    // gives 50 and anything under 400 ms gives 0.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Finishing cues run before navigation: whistle if enabled, then the exercise name
                // is queued for speech.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String ejercicioCompletadoDos = ejercicioName;
                    ttsManager.initQueue(ejercicioCompletadoDos);
                }
                progressBar.setProgress(0);
                // Opens the next screen with no transition and closes this activity together with
                // those beneath it in the task.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog is shown first and the workout is then paused, so the countdown
                // stops whether the user stays or leaves.
                new DialogCerrarRutina(P9.this);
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
                // Plain-text share of the app's store page through the system chooser.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume cue, then clears both flags so ticks of the new timer are
                // displayed again.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String initQueueWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(initQueueWeiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarting from timeRemaining means a pause costs up to one tick of time, since
                // the value comes from the last tick that ran.
                long time = timeRemaining;
                // Cancels the old timer so two countdowns never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage formula as the first timer, still based on the full
                            // 40 seconds, so after a resume the bar continues from where it
                            // stopped rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioCompletadoDos = ejercicioName;
                            ttsManager.initQueue(ejercicioCompletadoDos);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the animation and countdown, then speaks the pause cue if voice is on.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String initQueuePausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(initQueuePausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so a tick arriving before the activity is gone cancels the
                // timer instead of finishing it and launching M9.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String preparate = ejercicio0Name;
                    ttsManager.initQueue(preparate);
                }
                // Goes back to the previous exercise screen while announcing this screen's
                // preceding exercise name.
                Intent i = new Intent(P9.this, M8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String preparate = ejercicioName;
                    ttsManager.initQueue(preparate);
                }
                // Skips ahead to the same screen the finished countdown would open, announcing
                // this exercise's name.
                Intent i = new Intent(P9.this, M9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Name of the private preferences file holding the subscription flags read in onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar button so the restart follows exactly the same path,
            // including its spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an actively running countdown is recorded for automatic resume; one the user had
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the workout.
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void setUpBottomBanner() {
        // Builds an ad request that also registers a fixed test device, then loads it into the
        // bottom banner.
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
        // The banner is looked up in onCreate even when it is hidden, so this check only matters
        // if the lifecycle call arrives without that lookup.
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
     * Exit-confirmation dialog whose buttons change the outer activity's state; constructing it
     * shows it immediately.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog and leaves the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon only dismisses; the countdown stays paused until continuar is
                    // pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the workout cancelled, ends this screen and opens the class overview
                    // screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl11Act.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the close icon: dismisses without clearing isPaused, so the timer
                    // does not restart here.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
