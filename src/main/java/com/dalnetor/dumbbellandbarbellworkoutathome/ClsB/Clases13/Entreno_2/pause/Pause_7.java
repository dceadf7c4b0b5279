/*
 * Runs a timed rest screen between two exercises of a workout sequence. It shows the next
 * exercise's name and animated GIF from assets, hides or loads a bottom ad banner based on stored
 * subscription flags, and counts down 70 seconds on a numeric label and a progress bar updated
 * every 100 ms. The shared flags isPaused and isCanceled stop the running countdown at its next
 * tick, and the continue button starts a fresh countdown from timeRemaining. When a countdown ends
 * it may whistle and speak the exercise name, then opens MainActivity7. onStop and onStart pause
 * and resume it around visibility, and the arrows jump straight to the previous or next workout
 * screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken prompt on this screen is queued through
     * it.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Read by every tick and by onStop. isCanceled is also set by the arrows and the exit dialog,
     * so leaving the screen never schedules an automatic resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Last millisUntilFinished stored by a running tick; continue starts its new countdown from
     * this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, also the divisor base for the progress percentage.
     */
    private int duration;
    private AdView mBottomBanner;
    private GifImageView gifImageView;


    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file whose boolean entries are keyed by subscription SKU.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String  ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * An SKU never saved reads as false, meaning not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemSku) {
        return getPreferenceObject().getBoolean(subscribeItemSku, false);
    }

    /**
     * commit writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemSku, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItemSku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        final Resources resources = getResources();

        // Name of the previous exercise, spoken when the left arrow is pressed.
        ejercicio0Name = resources.getString(R.string.man_m2_3);

        ejercicioName = resources.getString(R.string.man_m2_1);
        ejercicioDesc = resources.getString(R.string.Desc_man_m2_1);
        // Asset file name, loaded just below and also passed to the detail screen.
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is swallowed, leaving the GIF view empty while the
        // countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red colour resource.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView todos_los_clases = findViewById(R.id.image);
        todos_los_clases.setImageResource(R.drawable.clases_b_02);
        String titulo2 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so onStop does not set resumeOnStart and the
        // countdown stays stopped after returning until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                final Intent txtIntent = new Intent(Pause_7.this, DetailActCls.class);
                txtIntent.putExtra("titulo", titulo2);
                txtIntent.putExtra("desc", desc);
                txtIntent.putExtra("gif",gif);
                txtIntent.putExtra("video", video);
                startActivity(txtIntent);
            }

        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is set to GONE, and the
        // nested checks set the same state; when it is false an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        final TextView txt = (TextView) findViewById(R.id.textPausa);
        txt.setText(R.string.preparate);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_7.this);
        // Rest duration in seconds as a string, parsed on the next line.
        final String restDuration = ("70");

        duration = Integer.parseInt(restDuration);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking progress runs from the opposite end of the bar.
        progressBar.setRotation(180);
        textView = (TextView) Pause_7.this.findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_7.this);

        // 70 * 1000 = 70000 ms, the starting length of the first countdown.
        final long durationMilli = duration * 1000;

        ImageView buttonInfoClases = (ImageView) this.findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown before the info dialog opens; closing the dialog does not
                // resume it.
                final DialogInfoGiantSet mensaje = new DialogInfoGiantSet(Pause_7.this);

            }
        });
        //CUENTA REGRESIVA PARA CONTINUAR
        countDownTimer = new CountDownTimer(durationMilli, 100) {


            // Called every 100 ms; both this timer and the one built by continue use the same tick
            // logic.
            public void onTick(long millisUntilFinished) {
                // Se verifica si el temporizador esta en pausa o se ha cancelado
                if (isPaused || isCanceled) {
                    // Pausing discards this timer for good. Resuming always builds a new one from
                    // timeRemaining.
                    cancel();
                } else {
                    // Se actualiza el textView y el progressBar
                    textView.setText(String.valueOf((
                            millisUntilFinished / 1000)));
                    // Maps remaining milliseconds to a percentage: with duration 70 the divisor is
                    // 700, so 70000 ms gives 100 and 35000 ms gives 50. The label above truncates,
                    // so 999 ms shows 0.
                    int percentProgress = (int) (millisUntilFinished  / (duration * 10));
                    progressBar.setProgress(percentProgress);

                    // Se actualiza el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            // Both the whistle ("pito") and the voice ("voz") settings count as on when they were
            // never saved.
            public void onFinish() {
                // Se comprueba si el pito esta activado desde AJUSTES
                if (sharedPref.getBoolean("pito",true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz",true)) {

                    String ejercicioTitle = ejercicioName;
                    ttsManager.initQueue(ejercicioTitle);



                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones beneath it in the task with the same
                // affinity, so back from MainActivity7 cannot return to this rest screen.
                finishAffinity();
            }

        }.start();



        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor. The countdown stays paused whether
                // the user closes it or continues from it.
                DialogCerrarRutina cuadrodialogocerrarrutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });




        /// COMPARTIR
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and offers the app's store link as plain text through a
                // chooser.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        //CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Speaks the resume prompt and clears both flags before building the new timer, so
                // its first tick is not cancelled at once.
                if (sharedPref.getBoolean("voz",true)) {
                    String nextTitle = resources.getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextTitle);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Shadows the outer durationMilli; the new countdown lasts only the remaining
                // time.
                long durationMilli = timeRemaining;
                // Resuming starts a new timer from the last stored tick value rather than
                // restarting the old one. That old one is cancelled first, so only the new one
                // runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMilli, 100) {


                    public void onTick(long millisUntilFinished) {
                        // Se verifica si el temporizador esta en pausa o se ha cancelado
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Se actualiza el textView y el progressBar
                            textView.setText(String.valueOf((
                                    millisUntilFinished / 1000)));
                            // Still divides by the full duration, so the bar carries on from where
                            // it stopped: resuming at 42000 ms gives 42000 / 700 = 60.
                            int percentProgress = (int) (millisUntilFinished  / (duration * 10));
                            progressBar.setProgress(percentProgress);

                            // Se actualiza el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first countdown: optional whistle and voice, then
                    // MainActivity7 and finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioTitle = ejercicioName;
                                    ttsManager.initQueue(ejercicioTitle);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });



        //PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only sets the flag; the running timer cancels itself at its next tick within 100
                // ms, and timeRemaining keeps the value from the last tick that ran.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pauseTitle = resources.getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseTitle);
                }
            }
        });

        //LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting isCanceled keeps onStop from scheduling a resume. Uses finish, not
                // finishAffinity, so earlier screens stay in the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //RIGHT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest of the pause and opens the next exercise screen directly,
                // stopping this countdown the same way as the left arrow.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Paired with onStop, so the GIF only animates while the screen is visible. A countdown that
     * onStop paused resumes here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, after onStop stopped it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the resume prompt is spoken again and a
            // fresh timer starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here. countDownTimer is always set by onCreate
        // before the screen can stop.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    /**
     * Builds and shows the close-routine dialog in its constructor. The close icon and continue
     * button only dismiss it, leaving the countdown paused. The exit button cancels and opens
     * Clase13ActivityEntreno2.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap also dismisses the dialog, with the same effect as the close
            // icon.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button ok = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the countdown cancelled so a late tick stops it and onStop does not
                    // set resumeOnStart.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno2.class));
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    @Override
    public void onBackPressed()
    {
        // Shows the close-routine dialog instead of leaving directly
        DialogCerrarRutina mensajeDa =  new DialogCerrarRutina(Pause_7.this);
        // Pauses like the close button, so dismissing the dialog leaves the countdown stopped
        // until continue.
        gifImageView.stopAnimation();
        isPaused = true;
    }




    /**
     * Called only when the monthly subscription flag is false. The listener callbacks do nothing,
     * so load results have no effect on the screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){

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
        // Forwards the activity's resume to the banner; the null check guards against a layout
        // without the banner view.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner whenever the activity pauses, before its own onStop logic runs.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources together with the activity.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
