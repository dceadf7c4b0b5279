/*
 * Runs one timed exercise screen: it shows the exercise's title, images and an animated gif from
 * assets, then counts down 40 seconds on a text view and a progress bar before moving on to P5.
 * Pausing works through the isPaused and isCanceled flags, which each timer tick checks; a tick
 * that sees either flag cancels the timer, and timeRemaining keeps the last ticked value so the
 * continue button can start a new timer from there. The left and right arrows leave early for P4
 * and P5, and the close button or back key opens a dialog whose exit button clears the task and
 * returns to Clase6Nivel2Entreno6. Voice and whistle cues are read from the default preferences,
 * while subscription flags in a separate preference file decide whether the ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags; it is a different
     * store from the default preferences that hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by pause, info, share and close actions; the running timer only notices it on its next
     * tick, which is at most about 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (arrows or exit), so that a timer still running stops on
     * its next tick and cannot reach onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown, so that onStart restarts it by simulating
     * a tap on the continue button.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key counts as not subscribed, because the default is false.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }

    /**
     * commit() writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes both the gif and the countdown; only the
                // continue button restarts them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno6 (M4.this);

            }
        });

        // Fixed data for this exercise; the name and next-exercise strings are also spoken by TTS
        // when the screen changes.
        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";
        ejercicioNext = getResources().getString(R.string.z28);


        final int image = R.drawable.clases_06;//modificar
        final ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(image);

        final TextView txt_titulo = findViewById(R.id.titulo);
        txt_titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into memory before handing it to the view; if the asset
            // cannot be opened, the catch block leaves the view without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so that the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final int image2 = R.drawable.ic_tool_8;//modificar
        final ImageView imagen2 = findViewById(R.id.ejer4);//modificar
        imagen2.setImageResource(image2);

        LinearLayout info = findViewById(R.id.info);//modificar
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the exercise data to the detail screen as extras; the countdown stays
                // paused when the user returns and needs the continue button.
                Intent i = new Intent(M4.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Default preferences are used for the voice and whistle switches, which both count as on
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; the timer multiplies it by 1000, and the progress math
        // divides by duration * 10.
        duration = Integer.parseInt("40");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true; only
        // when all three are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView continuar = findViewById(R.id.continuar);//el boton no es boton, es imageview PERO entero no el contenido
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value; for example, a pause at 23400 ms starts a
                // new 23.4 second timer.
                long millisInFuture = M4.this.timeRemaining;
                // Cancels any earlier timer first, so that two timers never tick into the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Self-cancelling on a flag is how pause and leave take effect, since the
                        // flag setters do not hold the timer.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps milliseconds left to a 0 to 100 scale: with duration 40, 40000
                            // / 400 = 100 at the start and 20000 / 400 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue runs only when the "voz" switch is on, as for every other cue
                // here.
                boolean x = sharedPref.getBoolean("voz", true);
                if (x) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);//el boton no es boton, es imageview PERO entero no el contenido
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean x = sharedPref.getBoolean("voz", true);
                if (x) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                // Only the flag stops the countdown; timeRemaining keeps the last tick for the
                // continue button.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);//el boton no es boton, es imageview PERO entero no el contenido
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the old timer cancels itself instead of
                // calling onCountdownFinish after this activity is gone.
                isPaused = true;
                isCanceled = true;
                boolean x = sharedPref.getBoolean("voz", true);
                if (x) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioAnt = ejercicioName;
                    // Announces the pause cue followed by this screen's own exercise name.
                    ttsManager.initQueue(pausa + ejercicioAnt);
                }

                // Zero-duration transition and finish() replace this screen with the previous one
                // instead of stacking it.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView right = findViewById(R.id.right);//el boton no es boton, es imageview PERO entero no el contenido
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag handling as the left arrow, so the old timer cannot fire a second move
                // to P5.
                isPaused = true;
                isCanceled = true;
                boolean x = sharedPref.getBoolean("voz", true);
                if (x) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioSig = ejercicioNext;
                    // Announces the upcoming exercise, matching the cue spoken when the countdown
                    // ends on its own.
                    ttsManager.initQueue(pausa + ejercicioSig);
                }

                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView bCloseDialog = findViewById(R.id.buttonClose);
        bCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is not needed
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView bShare = findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other overlays.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress value empties the bar from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created here, after the listeners that use it, which is fine because
        // they only call it when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds gives 40000 ms, ticking every 100 ms.
        int millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

    /**
     * Restarts the gif on every start; the countdown only resumes if onStop had interrupted it.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the simulated tap, so a later stop and start does not resume
        // twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown that is already paused or cancelled is left as it is, so returning to the screen
     * keeps it paused.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, because ticks may not arrive while
            // the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave at once; it pauses and asks through the close dialog.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the quit-confirmation dialog from its constructor; it reads and writes the
     * activity's flags through the outer instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it, like the close and
            // continue buttons, and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView bcerrar = dialog.findViewById(R.id.buttonCerrar);
            Button bsalir = dialog.findViewById(R.id.buttonSalir);
            Button bcontinuar = dialog.findViewById(R.id.buttonContinuar);

            bcerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            bsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the screen cancelled, so no late timer tick can advance to the next
                    // exercise after the exit.
                    isCanceled = true;
                    // Closes this activity and those below it in the same task, then opens the
                    // routine screen fresh.
                    finishAffinity();
                    Intent a = new Intent(getApplicationContext(),Clase6Nivel2Entreno6.class);
                    startActivity(a);


                }
            });

            bcontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the user still has to tap the on-screen continue
                    // button to resume the timer.
                    dialog.dismiss();
                }
            });



            dialog.show();
        }
    }

    /**
     * Called from onFinish of either timer: it empties the bar, plays the whistle if "pito" is on,
     * speaks the next exercise if "voz" is on, then moves to P5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //comprobar si esta activo el sonido
        boolean b = sharedPref.getBoolean("pito", true);
        if (b) {
            //reproducir sonido
            SoundPool.playWhistle(getApplicationContext());
        }
        //comprobar si esta activo el TTS
        boolean x = sharedPref.getBoolean("voz", true);
        if (x) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioSig = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioSig);
        }
        // The same transition as the right arrow, with no animation and with this screen finished.
        startActivity(new Intent(M4.this, P5.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //Admob Banner
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Assigned in onCreate even when the banner is hidden, so the lifecycle methods below always
     * find it.
     */
    private AdView mBottomBanner;

    //Admob Banner
    private void setUpBottomBanner() {
        // Builds the ad request with the device ID constant registered as a test device.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // The listener overrides two callbacks without doing any work in either.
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
     * Forwards the activity's resume to the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Forwards the activity's pause to the banner view, pausing it while the screen is not in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Lets the banner view free its resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
