/*
 * Runs a timed rest screen in a workout sequence. It shows the coming exercise's title and
 * animated GIF, then counts down 60 seconds on a text label and a progress bar. When the countdown
 * ends it plays a whistle and speaks the exercise name if those settings are on, then opens the
 * next exercise screen. The countdown is driven by two shared flags, isPaused and isCanceled, and
 * by timeRemaining. Pause, info, share and close actions set a flag so the running timer stops
 * itself, and the continue button starts a fresh timer from timeRemaining. A bottom ad banner is
 * shown only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    //Gif Extras
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * Opens the same private preferences file (mode 0) that holds the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens the file afresh on each call and returns a new editor for it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id never saved reads as false, so a missing purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_id) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item_id, false);
    }

    /**
     * commit() writes synchronously, so the value is on disk once this returns.
     */
    public void saveSubscribeItemValueToPref(String item_id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item_id, value).commit();
    }

    /**
     * Passed to addTestDevice so that the matching device receives test ads instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Variables de Ejercicio
        ejercicio0Name = getResources().getString(R.string.barra_m1_8);
        ejercicioName = getResources().getString(R.string.man_m2_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3);
        ejercicioGif = "man_m2_3.gif";
        ejercicioVideo = "IlJeJOsm86A";

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        String GifName = ejercicioGif;
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes. If the file
            // cannot be read, the screen runs on with no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(GifName));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (
            IOException ex) {

        }

        ImageView buttonPausa = findViewById(R.id.ejer13);
        buttonPausa.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour and keeps its shape.
        buttonPausa.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView imageClase = findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_b_09);

        // These are copied into final locals so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayoutDesc = findViewById(R.id.info);
        linearLayoutDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer sees this flag on its next tick, within 100 ms, and cancels
                // itself. Only the continue button restarts it.
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //Mostrar o no Mostrar Anuncios segun Subs.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The nested checks hide the banner when any of the monthly, biyearly or yearly flags is
        // true. An ad is requested only when all three are false.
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

        ((TextView) Pause_13.this.findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sets the rest to 60 seconds, so millisInFuture below is 60,000 ms.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so a falling progress value appears to drain from the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long millisInFuture = 1000 * duration;

        //Boton Info Clases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                // Opening the info dialog pauses the countdown, and it stays paused until the user
                // taps continue.
                new DialogInfoClase9Entreno9(Pause_13.this);
            }
        });

        // Ticks every 100 ms, so the label and bar update about ten times a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Each tick checks both flags. Calling cancel() here stops further ticks and
                // leaves timeRemaining at the last value shown, which the continue button resumes
                // from.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 turns milliseconds left into the percent of the rest
                    // left. For example, 45,000 / 600 = 75, and the full 60,000 gives 100.
                    int progress = ((int) millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // update the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // pause or cancel the timer
                    cancel();
                }
            }

            public void onFinish() {
                // Both the "pito" and "voz" settings default to true when they have never been
                // set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_13.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the screens below it in its task, so back
                // does not return to this rest screen.
                finishAffinity();

            }
        }.start();

        //Boton Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the reference is not
                // needed afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        //Boton Share App
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and the user must tap continue after coming back.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView imageView = findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter_String = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter_String);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Get the time remaining from the last pause
                long millisInFuture = timeRemaining;
                // The previous timer is cancelled first so that only one countdown updates the
                // label and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((int) millisUntilFinished / 1000));
                            // Progress still divides by the original duration, so after a resume
                            // the bar continues from where it stopped instead of refilling.
                            int progress = ((int) millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first countdown's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_13.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });





        final ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Only the flag is set here. The timer cancels itself on its next tick and
                // timeRemaining keeps the paused value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause_String = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause_String);
                }
            }
        });

        ImageView buttonPrevious = findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer and stops onStop from scheduling a
                // resume, since the screen is being left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // This announces the previous exercise, which matches the MainActivity12
                    // screen opened below.
                    String ejercicio0Name = Pause_13.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the countdown finish, this closes only this screen.
                finish();
            }
        });

        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead follows the same path as a finished countdown, but without the
                // whistle and without clearing the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_13.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The resume goes through the continue button's listener, so the voice cue and the new
            // timer from timeRemaining happen exactly as on a tap.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. A user-paused or
        // cancelled screen stays as it is when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly instead of waiting for a tick, because ticks may not
            // be delivered while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
   @Override
    public void onBackPressed() {
       // Back does not leave the screen. It opens the close-routine dialog and pauses the
       // countdown.
       DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_13.this);
       gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Builds the ad request with the test device registered and loads it into the banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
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
        // The banner's own pause, resume and destroy are forwarded from the activity lifecycle.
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
     * Rest length in seconds, set in onCreate and used both for the timer length and for the
     * progress scaling.
     */
    private int duration;
    /**
     * Set by every pausing action and read by each tick and by onStop.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, so ticks stop and no resume is scheduled.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last active tick. It is the starting length of every resumed
     * timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart once that
     * countdown is resumed.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;

    // Inner class Dialog cerrar rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // custom dialog
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // set the custom dialog components - image and buttons
            ImageView imageCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing does not restart the countdown. The user resumes with the
                    // continue button on the screen.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before finish() so that the following onStop does not mark
                    // the countdown for resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno20.class));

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
