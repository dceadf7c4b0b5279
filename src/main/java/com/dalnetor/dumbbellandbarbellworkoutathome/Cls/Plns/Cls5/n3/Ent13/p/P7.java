/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, counts down 40 seconds on a text view and a progress bar, and then opens M7. Two
 * flags, isPaused and isCanceled, are shared by the buttons and lifecycle methods: setting either
 * one stops the running timer, and only the continuar button clears them and starts a new timer
 * from timeRemaining. onStop and onStart work together through resumeOnStart, so a timer that was
 * running when the screen was hidden resumes when it comes back. Whistle and voice cues follow the
 * "pito" and "voz" default preferences, while a separate preference file holds the subscription
 * flags that decide whether a banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.C5N3E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.DialogInfoClases5Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent13.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private ProgressBar progressBar;
    /**
     * Length of the step in seconds. Both timers' progress formulas also divide by it, so it must
     * stay non-zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Both timers write it, and
     * continuar reads it to resume. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so that onStart resumes a stopped
     * timer but leaves one the user paused on purpose alone.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemValue) {
        // A flag that was never saved reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(itemValue, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView help = findViewById(R.id.buttonInfoClases);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every control that leaves or covers the screen first stops the GIF and sets
                // isPaused. The timer then stops on its own, and only continuar restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases5Nivel3Entreno13 dialogInfo = new
                        DialogInfoClases5Nivel3Entreno13(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name. It is read below into gifImageView and also passed to DetailActCls as
        // the "gif" extra.
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";


        // Only ejer11 to ejer15 are looked up, and each is hidden.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView textoEjercicio = findViewById(R.id.titulo);
        textoEjercicio.setText(ejercicioName);
        String ejercicioGif1 = ejercicioGif;

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing it to the view. If opening or
        // reading fails, the IOException is dropped, no bytes are set and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif1);

            // Leer los bytes del archivo GIF
            byte[] bytes = IOUtils.toByteArray(inputStream);

            // Establecer los bytes en el objeto GifImageView
            gifImageView.setBytes(bytes);

            // Iniciar la animación del GIF
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejercicios = findViewById(R.id.ejer7);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView myImage = findViewById(R.id.image);
        myImage.setImageResource(R.drawable.clases_05);

        LinearLayout butonInfo = findViewById(R.id.info);
        // The info click handler receives final copies of the four exercise values. It sends them
        // to DetailActCls under the keys "titulo", "desc", "gif" and "video".
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;
        butonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", finalEjercicioName);
                intent.putExtra("desc", finalEjercicioDesc);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);
                startActivity(intent);


            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides this. When it is true the banner is hidden, whatever the
        // biyearly and yearly flags hold. When it is false an ad is loaded, even if the other two
        // flags are set.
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

        TextView textoPreparar = findViewById(R.id.textPausa);
        textoPreparar.setText(R.string.preparate);


        // Sound settings come from the default preferences, not from PREF_FILE. Both "pito" and
        // "voz" default to true when they are unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracionParametro = "40";
        // The string "40" parses to 40 seconds, so millisInFuture below is 40 × 1000 = 40000 ms.
        duration = Integer.parseInt(duracionParametro);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it empty from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The product is computed in int and then widened to long. This is exact for a 40-second
        // duration.
        long millisInFuture = duration * 1000;
        // Pause, skip and exit only set flags, and the timer cancels itself on its next tick, at
        // most 100 ms later. While it runs, timeRemaining holds the last ticked value so that
        // continuar can start again from there.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // The whole seconds are truncated. For example, 39950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calculate progress and update the progressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel the timer if the activity is paused or canceled
                }
            }

            // Ends the step on its own: an optional whistle, then the next exercise's name spoken
            // if voice is on, then the move to M7. finishAffinity closes this activity and the
            // activities below it in the same task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                P7.this.startActivity(intent);
                P7.this.overridePendingTransition(0, 0);
                // Closes this activity together with the activities below it in the same task, so
                // the back button cannot return to this finished step.
                P7.this.finishAffinity();

            }
        }.start();



        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina builds and shows the dialog by itself, so the
                // reference is not used afterwards.
                final P7.DialogCerrarRutina dialogCerrar =
                        P7.this.new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares a fixed store-page text through the system chooser. The timer stays
                // paused after sharing until continuar is pressed.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When voice is on, continuar speaks its cue on every resume, including the
                // automatic resume that onStart triggers.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If no tick has run yet, timeRemaining is 0, and the new timer starts from 0.
                long remainingTime = timeRemaining;
                // Resuming starts a new timer from timeRemaining, the value of the last tick before
                // the pause. The old timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress keeps the original duration as its scale, so a resumed timer starts at
                // the bar position where it stopped. For example, resuming from 12000 ms gives
                // 12000 / 400 = 30.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calculate progress and update the progressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel the timer if the activity is paused or canceled
                        }
                    }

                    // Like the first timer's onFinish, this handler checks both "pito" and "voz".
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        P7.this.startActivity(intent);
                        P7.this.overridePendingTransition(0, 0);
                        P7.this.finishAffinity();
                    }
                }.start();
            }

        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag and speaks a cue. The timer notices isPaused at its
                // next tick and cancels itself there.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so no tick or onFinish of the old timer
                // carries on in the background. Going back announces ejercicio0Name and opens M6,
                // and finish closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(P7.this, M6.class);
                P7.this.startActivity(intent);
                P7.this.overridePendingTransition(0, 0);
                P7.this.finish();


            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward speaks the same name and opens the same M7 as onFinish. Unlike
                // onFinish, it plays no whistle and closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(P7.this, M7.class);
                P7.this.startActivity(intent);
                P7.this.overridePendingTransition(0, 0);
                P7.this.finish();


            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();


        // Iniciar la animación del GIF
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // The resume is done through a simulated click, so it goes through the same path as a
            // user resume: voice cue, cleared flags and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resuming. A timer the user paused, or one cancelled
        // by left, right or salir, stays stopped when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    /**
     * super is not called, so the back button does not close the screen. It pauses the step and
     * shows the exit dialog instead.
     */
    @Override
    public void onBackPressed() {
        final P7.DialogCerrarRutina dialogCerrar =
                P7.this.new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }




    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device, then loads it into the
        // banner. Both listener callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // Each ad lifecycle call checks for null first, because mBottomBanner is only set once
        // onCreate reaches the banner setup.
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
     * An inner class, so its handlers can set the activity's isCanceled and start activities. All
     * of the work happens in the constructor, which shows the dialog as soon as it is created.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be closed with back or an outside touch, and then behaves
            // like the close icon: the step stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish, so a timer still running after the dialog
                    // opened cancels at its next tick instead of reaching onFinish. C5N3E13 is
                    // then opened in place of this screen.
                    isCanceled = true;
                    P7.this.finish();
                    Intent intent = new Intent(getApplicationContext(), C5N3E13.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing does not resume anything. isPaused stays true, so the countdown
                    // stays stopped until the activity's own continuar button is pressed.
                    dialog.dismiss();

                }
            });


            dialog.show();
        }
    }

}
