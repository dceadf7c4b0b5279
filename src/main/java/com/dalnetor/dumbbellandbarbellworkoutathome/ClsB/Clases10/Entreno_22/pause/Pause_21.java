/*
 * Runs a 60-second rest countdown before an exercise. It shows the exercise title, an animated GIF
 * from assets and, for users without a subscription, a banner ad, then opens MainActivity21 when
 * the time runs out. The timer ticks every 100 ms. The pause, info, share, close, back and
 * navigation handlers only set the shared flags isPaused and isCanceled, and the running timer
 * cancels itself on its next tick when either is true. timeRemaining keeps the last tick's
 * milliseconds, so the continue button can start a fresh timer from there. onStop and onStart use
 * resumeOnStart to suspend a running timer and pick it up again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Hidden when any subscription flag is stored as true; otherwise setUpBottomBanner loads an ad
     * into it.
     */
    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Rest length in seconds. It also scales the progress bar, because progress is computed
     * against the full duration even after a resume.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences, which hold the "pito" (whistle) and "voz" (voice) switches; both are
     * treated as on when missing.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    //voice
    private TTSManager ttsManager = null;

    //Is Paused?
    private boolean isPaused = false;

    //Is Canceled?
    private boolean isCanceled = false;

    //To save the time remaining when activity is paused
    private long timeRemaining = 0;
    /**
     * The timer currently in use. The continue button replaces it, so onStop always cancels the
     * latest one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    //GIF
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken by the left button before it opens MainActivity20.
     */
    String ejercicio0Name;

    //pref
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in the private PREF_FILE store, separate from the default
     * preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so the banner is shown unless a subscription flag
     * was explicitly stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
            SharedPreferences.Editor editor = getPreferenceEditObject();
            editor.putBoolean(key, value);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m9_10);

        ejercicioName = getResources().getString(R.string.barra_m9_10); //R.string
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_10); //R.string
        ejercicioGif = "barra_m9_10.gif"; //gif
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "ochDgxyniyw"; //video

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory. If the asset cannot be opened, the exception is
        // swallowed, the view stays empty and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); //gif
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = findViewById(R.id.ejer21);
        ejer.setImageResource(R.drawable.ic_ejercicios); //tab
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo); //color
        ejer.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image); //imagen
        image.setImageResource(R.drawable.clases_b_09); //clases

        // Final copies of the fields, captured by the info click listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused stops the timer on its next tick. Coming back from the detail
                // screen restarts the GIF in onStart but not the timer, because onStop sees
                // isPaused already true; the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_21.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });


        //Ads
        //admob adview init
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //subs: any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Any one of the three subscription flags hides the banner; the ad is requested only
            // when all three are false.
            mBottomBanner.setVisibility(View.GONE);
        } else if
        (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }

        //admob ad request and load
        else { setUpBottomBanner();

        }

        //Ads

        final TextView muévete_Textview = (TextView) this.findViewById(R.id.textPausa);
        muévete_Textview .setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed literal, giving 60 seconds.
        duration = Integer.parseInt("60"); //segundos

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn in the opposite direction as it empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //voice
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the button handlers queue
        // speech through it.
        ttsManager.init(this);

        //del tiempo total
        long millisInFuture  = duration * 1000;

        //dialog gif / info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;
                // The instance is not kept. The timer is only paused here; closing the dialog does
                // not resume it.
                DialogInfoClase9Entreno11 dialogInfoClase9Entreno11 = new DialogInfoClase9Entreno11(Pause_21.this);
            }
        });
        //dialog gif / info

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling the timer from inside onTick. The display keeps the
                // last shown values, and timeRemaining keeps the resume point.
                if (!isPaused && !isCanceled) {
                    //Contador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining percentage of the full rest. For example, 60000 ms
                    // / (60 * 10) = 100, 30000 gives 50 and 600 gives 1. The text truncates, so
                    // 59999 ms shows 59.
                    int secondsLeft = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(secondsLeft);

                    //Time remaining of countdown activity in milliseconds
                    timeRemaining = millisUntilFinished;
                }else{
                    //Cancel timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the setting has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String muévete = ejercicioName ;
                    ttsManager.initQueue(muévete );
                }

                //Set progress to 0
                progressBar.setProgress(0);

                //When countdown finishes go to Exercise
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task. The
                // left and right buttons call only finish().
                finishAffinity();
            }
        };
        countDownTimer.start();

        //Close Btn
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown as soon as it is constructed. Pressing its continue or close
                // button only dismisses it, leaving the countdown paused.
                DialogCerrarRutina dialogSalirRutina = new DialogCerrarRutina(Pause_21.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Sharing pauses the countdown the same way; it stays paused after the chooser
                // returns.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        //Muévete = Go!
        ImageView buttonMuevete = findViewById(R.id.continuar);
        buttonMuevete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //voice
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken every time the countdown is resumed, including the automatic resume
                    // from onStart.
                    String muévete = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(muévete);
                }

                gifImageView.startAnimation();

                //Reset  isPaused and isCanceled to false
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two timers never tick against the same
                // fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved milliseconds while the progress scale stays based on the
                // full 60 s. For example, resuming with 25000 ms left shows 25000 / 600 = 41.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //Countdown is counting down
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int secondsLeft = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(secondsLeft);
                            //Time remaining of counter in milliseconds
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-rest sequence as the first timer's onFinish.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String muévete = ejercicioName ;
                            ttsManager.initQueue(muévete );
                        }

                        //Set progress to 0
                        progressBar.setProgress(0);

                        //When countdown finishes go to Exercise
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pause
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Only the flag is set; the timer notices it on its next tick and cancels itself.
                isPaused = true;

                //voice
                if (sharedPref.getBoolean("voz", true)) {
                    String pausen = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausen);
                }
            }
        });

        //Left Btn
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops before the next screen opens.
                isPaused = true;
                isCanceled = true;

                //voice
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Goes back to the previous exercise screen; only this activity is finished.
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Right Btn
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //voice
                if (sharedPref.getBoolean("voz", true)) {
                    String videoname = ejercicioName ;
                    ttsManager.initQueue(videoname);
                }

                // Skips the rest of the countdown and goes straight to the next exercise.
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, even while the countdown is
        // paused. The countdown is resumed only if onStop paused it.
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens only once. performClick
        // reuses the continue handler, voice cue included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is suspended and marked for resume. One the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of finishing, and pauses the countdown.
        DialogCerrarRutina dialogSalirRutina = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation, built and shown entirely inside its constructor. It uses the outer
     * activity's flags and navigation.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed with back or an outside touch; like the close
            // button, this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set so any timer still ticking stops, then the activity
                    // finishes and the workout list screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(Pause_21.this.getApplicationContext(), Clase10ActivityEntreno22.class));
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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd is called, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards activity lifecycle events to the ad view. The null checks cover calls made
        // before onCreate assigns the field.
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
            // Releases the ad view when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
