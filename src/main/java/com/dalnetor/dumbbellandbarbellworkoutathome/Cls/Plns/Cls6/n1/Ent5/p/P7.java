/*
 * Runs one timed step of a workout sequence. It shows the exercise title, a GIF loaded from
 * assets, and a 60-second countdown whose remaining time drives a text label and a progress bar.
 * The flags isPaused and isCanceled are shared by every button, dialog and lifecycle method: ticks
 * check them and cancel the running timer, while timeRemaining keeps the position so the continue
 * button can start a fresh timer from there. Finishing or the right arrow moves on to M7, the left
 * arrow goes to M6, and the close dialog returns to Clase6Nivel1Entreno5. Subscription flags in a
 * private preference file decide whether the bottom banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.DialogInfoClases6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the preference file that holds the subscription flags; mode 0 opens it as private to
     * the app.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * Each call makes a new editor, and commit writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * ejercicio0Name is only spoken when the left arrow goes back to M6; ejercicioName is spoken
     * when moving forward.
     */
    String ejercicio0Name;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private GifImageView gifImageView;

    /**
     * Holds the milliseconds left at the last live tick; the continue button builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only stops the GIF and raises the flag; the timer itself is cancelled on
                // its next tick, and only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno5(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before playback; on an IOException the view stays
        // blank and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex){

        }

        ImageView ejercicios = findViewById(R.id.ejer7);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        (ejercicios).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView cls = findViewById(R.id.image);
        cls.setImageResource(R.drawable.clases_06);


        // Final copies let the anonymous click listener capture the exercise data for the detail
        // screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P7.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // Subscribers of any plan see no banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

            // GONE also frees the banner's space in the layout, and setUpBottomBanner is skipped,
            // so no ad request is made.
            mBottomBanner.setVisibility(View.GONE);
        } else {

            setUpBottomBanner();
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds; the timers and the progress formula all derive from it.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar flipped, so it empties from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P7.this);


        // 60 × 1000 gives 60000 ms in total, with onTick requested every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause, close, share, info and both arrows work only through these flags; the
                // next tick sees them and cancels the timer from inside.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the seconds, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress in hundredths of the full duration
                    int progres = (int) (millisUntilFinished / (duration * 10));
                    // For example, 60000 / 600 = 100 at the start and 30000 / 600 = 50 at the
                    // halfway point.
                    progressBar.setProgress(progres);
                    // Stored only on live ticks, so after a pause this keeps the last position
                    // shown.
                    timeRemaining = millisUntilFinished;

                } else {

                    cancel();
                }
            }

            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and voice cues play when
                // the settings were never stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from M7 does not return here.
                finishAffinity();
            }
        }.start();



        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog appears from its constructor; pausing happens here, so closing the
                // dialog leaves the countdown stopped.
                new DialogCerrarRutina(P7.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The share button pauses first, then sends a fixed plain-text message through a
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String resumeText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resumeText);
                }

                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // resume counting from where the previous timer stopped
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved position, e.g. pausing at 42300 ms resumes
                // with 42 shown and progress 42300 / 600 = 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is unchanged, so the progress scale matches the first
                            // timer.
                            int progres = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progres);
                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        // Completion after a resume ends exactly like an uninterrupted run.
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing the timer waits for its next tick; the voice cue is queued immediately.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
            }
        });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled also makes onStop skip scheduling a resume while this screen is
                // finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only finish is used here, unlike completion, so the activities below in the task
                // stay open.
                finish();
            }
        });


        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Skipping forward speaks the same name as finishing normally.
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even after returning from the info or detail screens;
        // the countdown restarts only when resumeOnStart is set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so it clears the flags, queues the resume cue when
            // "voz" is on, and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one the user already paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    /**
     * A non-static inner class, so its listeners can set isCanceled and call finish and
     * startActivity on P7.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing only closes the dialog; the countdown stays paused until the
                    // continue button is pressed.
                    dialog.dismiss();


                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Setting isCanceled ensures any timer still ticking cancels itself while the
                    // screen closes.
                    isCanceled = true;

                    finish();
                    // Leaves the sequence and opens Clase6Nivel1Entreno5 in place of this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Behaves like buttonCerrar: only dismisses, leaving the countdown paused.
                    dialog.dismiss();


                }
            });

            dialog.show();
        }
    }



    private AdView mBottomBanner;

    @Override
    public void onBackPressed() {


        // Back does not leave directly; it pauses and asks through the same dialog as the close
        // button.
        new DialogCerrarRutina(P7.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {


        // addTestDevice sends DEVICE_ID with the request as a registered test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd and both callbacks are empty, so ad events change
        // nothing on screen.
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

        // mBottomBanner is assigned in onCreate even for subscribers, with the view only hidden,
        // so these forwards run either way; the null check covers a layout without that view.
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
}
