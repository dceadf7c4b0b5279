/*
 * Runs one timed exercise step of a workout sequence: a 35-second countdown with a looping GIF
 * from the app's assets, a seconds readout and a progress bar, plus a bottom ad banner when no
 * monthly subscription flag is stored. The click listeners and the lifecycle callbacks coordinate
 * through the fields isPaused, isCanceled, timeRemaining and resumeOnStart. A running timer
 * cancels itself on its next tick once either flag is set, and continuing builds a new timer from
 * the last saved remaining time. When the countdown ends, or the right arrow is pressed, the app
 * optionally whistles and speaks, opens Pause_13 without a transition and finishes; the left arrow
 * leads to Pause_12 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Passed to AdRequest.Builder.addTestDevice when the bottom banner is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Private file (mode 0) holding the subscription booleans; the voice and whistle settings are
     * read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never written, so a device with no recorded subscription
     * counts as unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(final String PREFS_NAME) {
        return getPreferenceObject().getBoolean(PREFS_NAME, false);
    }

    /**
     * commit() writes synchronously and its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(final String PREFS_NAME, final boolean value) {
        getPreferenceEditObject().putBoolean(PREFS_NAME, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Step length in seconds; the timers multiply it by 1000 for milliseconds and by 10 for the
     * progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the step; running timers check it on each
     * tick and cancel themselves.
     */
    private boolean isPaused = false;
    /**
     * Marks that the step was left for another screen, so onStop must not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a timer was actually running, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    // tools
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so rotation cannot rebuild the activity and restart the
        // countdown from 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";
        ejercicioNext = getResources().getString(R.string.man_m1_3);


        ImageView fondo = findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_09);

        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        // instanciate GifImageView object
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView is fed raw bytes rather than a
        // stream.
        try {
            InputStream gifString = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifString);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the exercise is shown without its animation
        }

        // Final copies that the details click listener captures and passes on as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView tool = findViewById(R.id.ejer12);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing here means onStop sees a paused timer and leaves resumeOnStart false.
                isPaused = true;
                Intent openActivityIntent = new Intent(MainActivity12.this, DetailActCls.class);
                openActivityIntent.putExtra("titulo", titulo);
                openActivityIntent.putExtra("desc",desc);
                openActivityIntent.putExtra("gif", gif);
                openActivityIntent.putExtra("video", video);
                startActivity(openActivityIntent);
            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationText = "35";
        // "35" parses to 35, giving a 35000 ms countdown.
        duration = Integer.parseInt(durationText);

        //Comprovar suscripcion o no.


        final ImageView info8 = findViewById(R.id.buttonInfoClases);


        info8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; the countdown stays paused until continue is
                // pressed.
                DialogInfoClase9Entreno14 dialog = new DialogInfoClase9Entreno14(MainActivity12.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides. The biyearly and yearly checks are reached only when it
        // is true and set the same visibility, so without the monthly flag the banner is loaded
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { // when user is on monthly offer
            //Comprovar si hay subscripcion al mes o no.
            //Si hay subscripcion ocultar anuncios.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Comprovar si hay subscripcion a 6 meses o no.
                //Si hay subscripcion ocultar anuncios.
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Comprovar si hay subscripcion al añyo o no.
                    //Si hay subscripcion ocultar anuncios.
                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        } else {
            setUpBottomBanner();
        }


        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        gifImageView.startAnimation();
                                        isPaused = false;
                                        isCanceled = false;
                                        // A local copy of the saved remaining time seeds the new
                                        // timer; ticks write back into the field.
                                        long timeRemaining = MainActivity12.this.timeRemaining;
                                        // Cancelling first keeps two timers from updating the
                                        // readout and timeRemaining at once.
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }
                                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                                            public void onTick(long millisUntilFinished) {
                                                if (isPaused || isCanceled) {
                                                    cancel();
                                                } else {
                                                    // Integer division floors to whole seconds, so 34999
                                                    // ms shows 34.
                                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                                    // Dividing by duration*10 maps the full length to
                                                    // 100. For example, 35000/350 = 100 and 17500/350 =
                                                    // 50.
                                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                                    progressBar.setProgress(progress);
                                                    MainActivity12.this.timeRemaining = millisUntilFinished;
                                                }
                                            }

                                            public void onFinish() {
                                                onCountdownFinish();
                                            }
                                        }.start();
                                        // Voice cues default to on when the "voz" key is absent.
                                        if (sharedPref.getBoolean("voz", true)) {
                                            String text1 = getResources().getString(R.string.sn_weiter);
                                            // ttsManager is created at the end of onCreate, before
                                            // any click can reach this listener.
                                            ttsManager.initQueue(text1);
                                        }
                                    }
                                }
        );

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
                                      public void onClick(View v) {
                                          gifImageView.stopAnimation();
                                          if (sharedPref.getBoolean("voz", true)) {
                                              String text = getResources().getString(R.string.sn_pause);
                                              ttsManager.initQueue(text);
                                          }
                                          // The timer is not cancelled directly; it cancels itself
                                          // on its next tick, at most 100 ms later, and
                                          // timeRemaining keeps the last tick's value.
                                          isPaused = true;
                                      }
                                  }
        );


        // botones
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps onStop, which runs after finish(), from flagging a resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;

                    // The pause announcement is followed by the current exercise's name, since
                    // this arrow goes back to Pause_12.
                    ttsManager.initQueue(text + text2);
                }
                Intent openActivityIntent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(openActivityIntent);
                // Passing 0, 0 suppresses the activity transition animation.
                MainActivity12.this.overridePendingTransition(0, 0);
                MainActivity12.this.finish();
            }
        });
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;

                    // Announces the next exercise, the same cue the natural end of the countdown
                    // gives.
                    ttsManager.initQueue(text + text2);
                }
                Intent openActivityIntent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(openActivityIntent);
                MainActivity12.this.overridePendingTransition(0, 0);
                MainActivity12.this.finish();
            }
        });

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The confirm dialog shows itself from its constructor; pausing keeps the
                // countdown from running underneath it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a store link as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so the filled part shrinks from the opposite
        // end as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run covers the full 35000 ms, ticking every 100 ms.
        long timeRemaining = duration * 1000;
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continue listener; both timers end in onCountdownFinish.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity12.this.timeRemaining = millisUntilFinished;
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
        // The GIF restarts whenever the activity becomes visible, including on return from the
        // details screen, where the countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click so a later onStart does not resume twice;
        // performClick runs the continue path, including its voice cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is cancelled and flagged for resume. A step already paused by the
        // user stays paused when it becomes visible again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly; it opens the confirm dialog and
        // pauses instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, so it is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle defaults to on when the "pito" key is absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;

            ttsManager.initQueue(text + text2);
        }
        // Same destination as the right arrow, so finishing the countdown and skipping forward
        // lead to the same screen.
        Intent openActivityIntent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(openActivityIntent);
        MainActivity12.this.overridePendingTransition(0, 0);
        MainActivity12.this.finish();
    }

    /**
     * Called only when the monthly subscription flag is false; the listener overrides just
     * delegate to the superclass.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity lifecycle even when it was hidden for a subscriber.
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
     * Inner class so its buttons can set the activity's isCanceled and call finish() directly.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it and the step stays
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonOK = dialog.findViewById(R.id.buttonContinuar);


            // Closing or continuing only dismisses the dialog; isPaused stays true, so the timer
            // resumes only through the continue control.
            buttonClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Setting isCanceled before finish() keeps onStop from scheduling a resume as
                    // the activity goes away.
                    isCanceled = true;
                    // Exiting returns to the routine screen Clase9ActivityEntreno14 rather than to
                    // the pause screens.
                    Intent openActivityIntent = new Intent(getApplicationContext(), Clase9ActivityEntreno14.class);
                    startActivity(openActivityIntent);
                    dialog.dismiss();
                    finish();
                }
            });


            buttonOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }
}
