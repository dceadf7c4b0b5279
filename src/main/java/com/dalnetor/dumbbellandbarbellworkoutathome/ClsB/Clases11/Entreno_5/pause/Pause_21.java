/*
 * Runs a 60-second rest countdown before the next exercise screen, MainActivity21, with a looping
 * gif, a circular progress bar, optional whistle and speech, and a banner ad for users without a
 * subscription. onCreate builds the screen and starts the timer. The click handlers and the
 * lifecycle methods control that timer through the shared isPaused, isCanceled, timeRemaining and
 * resumeOnStart fields. Pausing only sets a flag that the running timer checks on its next tick.
 * Resuming always replaces the timer with a new one that starts from timeRemaining.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action (pause, info, share, close dialog, back). Each running timer
     * checks it on every tick and stops itself instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves via left, right or the close dialog's exit button, so a pending
     * tick or onStop does not treat the countdown as still running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen; continuar restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can restart it by clicking
     * continuar.
     */
    private boolean resumeOnStart = false;



    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;



    /**
     * Mode 0 is Context.MODE_PRIVATE; the subscription flags live in PREF_FILE, not in the default
     * preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never stored, so a user with no saved purchase sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both name fields hold the same string: left announces ejercicio0Name and right and
        // onFinish announce ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m2_1) ;
        ejercicioName = getResources().getString(R.string.man_m2_1) ;
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1) ;
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // load gif using an IO stream
        try {
            // Reads the whole gif asset into memory for GifImageView; if the asset can't be opened
            // the catch does nothing and the screen runs without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer21);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView imagenclase = (ImageView) findViewById(R.id.image);
        imagenclase.setImageResource(R.drawable.clases_b_16);

        // Final copies so the anonymous click listener below sends the values as they were at
        // setup to the detail screen.
        final String ejercicioName2 = ejercicioName;
        final String ejercicioDesc2 = ejercicioDesc;
        final String ejercicioGif2 = ejercicioGif;
        final String ejercicioVideo2= ejercicioVideo;


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops at its next tick, within 100 ms, and stays
                // stopped after returning from DetailActCls because onStop sees isPaused already
                // true and leaves resumeOnStart false.
                isPaused = true;

                Intent i = new Intent(Pause_21.this, DetailActCls.class);

                i.putExtra("titulo", ejercicioName2);
                i.putExtra("desc", ejercicioDesc2);
                i.putExtra("gif", ejercicioGif2);
                i.putExtra("video", ejercicioVideo2);


                startActivity(i);
            }
        });




        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when none is set is an ad
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView no = (TextView) findViewById(R.id.textPausa);
        no.setText(R.string.preparate);



        // Default preferences hold the user's sound settings: "pito" for the whistle and "voz" for
        // speech, each on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        // Rotating by 180 degrees flips the bar, so it drains in the opposite direction as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(Pause_21.this);

        // duration * 1000 is computed as an int and widened, giving 60000 ms for the 60-second
        // rest.
        final long millisDuration = duration * 1000;

        // dialog para mostrar info de la clase
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase16 dialogInfoClase16 = new DialogInfoClase16(Pause_21.this);
            }
        });



        // Ticks every 100 ms. Example at 30000 ms left: the text shows 30000 / 1000 = 30 and the
        // progress is 30000 / (60 * 10) = 50, so 60000 ms maps to 100 and 0 ms to 0.
        countDownTimer = new CountDownTimer(millisDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Stops this timer while leaving timeRemaining at the last shown value, which
                    // continuar later resumes from.
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Reached only if no pause flag stopped the ticks. The whistle and the spoken
                // exercise name play before the switch to the exercise screen.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String mayus;
                    mayus = ejercicioName;

                    ttsManager.initQueue(mayus);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike left and right, which call finish(), this closes every activity of the
                // task below this one, so MainActivity21 is left as the only screen.
                finishAffinity();
            }
        };
        countDownTimer.start();







        // cuadro de cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the flag is set just after, and
                // the countdown stays paused even if the dialog is dismissed, until continuar is
                // pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Para compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the sn_weiter string before restarting, also when onStart triggers this
                // click after the app comes back to the foreground.
                if (sharedPref.getBoolean("voz", true)) {

                    String mayus;
                    mayus = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mayus);
                }

                gifImageView.startAnimation();


                // Both flags are cleared before the new timer starts so its first tick is not
                // cancelled at once.
                isPaused = false;
                isCanceled = false;
                long millisDuration2 = timeRemaining;
                // Cancels the old timer so that two timers can't update the screen at once if
                // continuar is pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer but from timeRemaining. Example:
                // paused at 42300 ms, it resumes showing 42 and progress 70.
                countDownTimer = new CountDownTimer(millisDuration2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished2) {
                        // A later pause stops this timer the same way, so pause and resume can
                        // alternate any number of times.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished2 / 1000);
                            int progressValue2 = (int) (millisUntilFinished2 / (duration * 10));
                            progressBar.setProgress(progressValue2);
                            timeRemaining = millisUntilFinished2;
                        }
                    }

                    @Override
                    public void onFinish() {

                        String mayus2;
                        mayus2 = ejercicioName;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(mayus2);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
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
                // Pausing is by flag only; the visible countdown freezes at its last tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mayus;
                    mayus = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(mayus);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating so the timer, still ticking until its next
                // check, neither updates the screen nor reaches onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mayus;
                    mayus= ejercicio0Name;
                    ttsManager.initQueue(mayus);
                }
                // Goes back to the previous exercise screen, MainActivity20, and closes only this
                // activity.
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mayus;
                    mayus = ejercicioName;
                    ttsManager.initQueue(mayus);
                }

                // Skips the rest of the pause and opens MainActivity21 at once, without the
                // whistle.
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
        // The gif restarts whenever the activity becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Restart goes through the continuar handler so the new timer is built from
            // timeRemaining exactly as in a user resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for auto-resume; one the user paused stays
        // paused when the activity is shown again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled here directly, rather than at its next tick, so it can't
            // finish and open the next screen while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the same exit dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor; callers only need to create an
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or back close the dialog, which also leaves the
            // countdown paused.
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the pause as cancelled so onStop won't set up an auto-resume, then
                    // replaces this screen with the routine screen, Clase11ActivityEntreno5.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno5.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });
            dialogCerrarRutina.show();
        }
    }

    //banner
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device with the Google Mobile Ads builder, then loads the
        // ad into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing the ad trigger nothing else on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is always looked up in onCreate, even when hidden, so the ad view's
        // lifecycle is still forwarded here for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view while the activity is not in the foreground; the countdown itself
            // is stopped in onStop, not here.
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
