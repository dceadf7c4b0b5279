/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF from
 * the assets, and counts down 40 seconds on a text view and a progress bar. When the countdown
 * ends, it can play a whistle and speak the exercise name, then opens M7 and clears the task. The
 * pause, play, info, share, close and back controls all work through three shared fields,
 * isPaused, isCanceled and timeRemaining. The play button builds a new timer from timeRemaining,
 * and onStop and onStart use resumeOnStart to pause and later resume the countdown by clicking
 * that button. The bottom ad banner is loaded only when none of three subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.Clase6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.DialogInfoClases6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance runs a single exercise screen; M6 is the previous step and M7 the next one.
 */
public class P7 extends AppCompatActivity {
    // VARIABLE DE PREFERENCIAS
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    /**
     * This file holds the subscription flags. The whistle and voice toggles are read from the
     * default shared preferences instead, through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    String ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set by the pause, info, share, close and back controls. A running timer checks this flag on
     * every tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen through the left or right arrows or the exit button, so
     * any timer still ticking stops on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while the timer was running. The play button restarts the
     * countdown from this value, not from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes just in that
     * case.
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
     * Returns false when the item id has never been stored, so a missing entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and pauses the timer; nothing here
                // resumes them, so the user must press play again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno17(P7.this);
            }
        });

        // Obtén una referencia al ImageView
        // Obtén una referencia a los TextView en el diseño XML
        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        // This step uses only the indicators up to ejer10, so ejer11 to ejer15 are hidden with
        // GONE and take no layout space.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        final TextView txtTitle = (TextView) findViewById(R.id.titulo);
        txtTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // A missing or unreadable asset is ignored, leaving the GIF view empty while the rest of
        // the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints indicator ejer7 red with SRC_IN so it stands out as the current exercise.
        ImageView imageView7 = (ImageView) findViewById(R.id.ejer7);
        imageView7.setImageResource(R.drawable.ic_ejercicios); // Establece la imagen
        imageView7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView bgImage = (ImageView)findViewById(R.id.image);
        bgImage.setImageResource(R.drawable.clases_06);
        // Final copies so the click listener below can capture them and pass them as extras to
        // DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pasar los datos a la siguiente actividad
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });




        // Hides the banner if any one of the monthly, biyearly or yearly flags is true; only when
        // all three are false is an ad requested.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }
            else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
                else setUpBottomBanner();
            }
        }

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(P7.this);
        // The countdown length in seconds. Every progress calculation below divides by duration *
        // 10, so this value also scales the bar.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P7.this);
       // With duration 40 this gives 40000 ms; the 100 ms tick interval gives about ten updates
       // per second.
       final long millis  = duration * 1000;
        countDownTimer = new CountDownTimer(millis,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millisUntilFinished / 400 for a 40 s duration: 40000 ms gives 100, 20000 ms
                    // gives 50 and 399 ms gives 0, so the value falls linearly toward zero.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                } else {
                    // Si el temporizador está pausado, pausar también el progressBar
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and the voice default to on when the user has never set the
                // preference.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = "" + ejercicioName;
                    ttsManager.initQueue(frase);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                P7.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from M7 does not return to this step.
                P7.this.finishAffinity();

            }
        }.start();






        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog, so the new object is not used
                // again. The timer is paused while the dialog is open.
                P7.DialogCerrarRutina dialog = new P7.DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the exercise before leaving for the share chooser, so no time runs out
                // while the user is away.
                gifImageView.stopAnimation();
                isPaused = true;
                // Get the content you want to share
                String contentToShare = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                // Create the sharing intent
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, contentToShare);

                // Start the sharing activity
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // The play button resumes the countdown. It clears both flags first so the new timer's
        // ticks are not cancelled at once.
        ImageView buttonPlay = (ImageView)findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }
                gifImageView.startAnimation();
                isPaused = false; // Reanudar el temporizador
                isCanceled = false; // Asegúrate de que el temporizador no se cancele si se había cancelado antes


                long remainingTimeInMilliseconds = timeRemaining; // Obtén el tiempo restante en milisegundos
                // Cancels the old timer so two timers never tick at once and write to the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, but progress still divides by the full duration, so
                // the bar continues from where it stopped. For example, 12000 ms left gives 30
                // again.
                countDownTimer = new CountDownTimer(remainingTimeInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                        } else {
                            // Si el temporizador está pausado, pausar también el progressBar
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Same finish path as the first timer: optional whistle and voice, then
                        // open M7 and clear the task.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String frase = "" + ejercicioName;
                            ttsManager.initQueue(frase);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        P7.this.overridePendingTransition(0, 0);
                        P7.this.finishAffinity();


                    }
                }.start();

            }
        });

        // Pause only freezes the GIF and sets the flag; the running timer sees isPaused on its
        // next tick and cancels itself, keeping the last saved timeRemaining.
        ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags makes any pending tick cancel its timer, so a finish callback
                // cannot also launch M7 after this screen goes to M6.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name, held in ejercicio0Name, because the
                    // user is going back to it.
                    String frase = "" + ejercicio0Name;
                    ttsManager.initQueue(frase);
                }

                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                P7.this.overridePendingTransition(0, 0);
                // Uses finish(), not finishAffinity() as the timer does, so only this screen is
                // closed.
                P7.this.finish();

            }
        });


        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redirigir a la actividad secundaria
                isPaused = true;
                // Skipping ahead cancels the timer the same way as the left arrow and speaks this
                // exercise's name before opening M7.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = "" + ejercicioName;
                    ttsManager.initQueue(frase);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                P7.this.overridePendingTransition(0, 0);
                P7.this.finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens once per stop. The click runs
        // the play logic, which restarts from timeRemaining and speaks the resume phrase if voice
        // is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is interrupted and marked for resume; one the user
        // already paused stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave right away; it shows the exit dialog and pauses the timer, the same
        // as the close button.
        P7.DialogCerrarRutina dialog = new P7.DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The ad request is built with DEVICE_ID registered as a test device. The listener callbacks
     * take no action.
     */
    private void setUpBottomBanner() {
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
    /**
     * The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed in
     * onDestroy. The null checks cover the case where the view is not yet set.
     */
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }



    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * A helper whose constructor builds, wires and shows the exit dialog. It uses the outer
     * activity's fields and methods, so it is an inner class.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);


            // No title bar and a transparent window background, so only the layout from
            // dialog_cerrar_rutina is shown.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);



            // Both the close icon and Continuar only dismiss the dialog; isPaused stays true, so
            // the countdown resumes only through play.
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Marks the timer as cancelled so a pending tick stops it before this screen
                    // finishes.
                    isCanceled = true;
                    finish();
                    // Returns to the workout screen, Clase6Nivel3Entreno17. The intent is sent
                    // through the outer activity's startActivity.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno17.class);
                    startActivity(intent);


                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });



            dialog.show();
        }

    }



}
