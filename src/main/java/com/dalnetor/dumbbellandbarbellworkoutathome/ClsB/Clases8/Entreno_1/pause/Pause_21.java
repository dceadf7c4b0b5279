/*
 * Runs a 70-second rest countdown before a single exercise. The screen shows the exercise title, a
 * GIF read from the app assets, and a number and bar that fall as time runs out. One timer drives
 * the screen at a time: the pause, info, share and close actions set isPaused so that the next
 * tick cancels it, and the continue action builds a new timer from timeRemaining, which every
 * unpaused tick updates. When a timer finishes it may whistle and speak the exercise name,
 * depending on the "pito" and "voz" settings, then opens MainActivity21 and clears the activities
 * below it; the arrow buttons jump to MainActivity20 or MainActivity21 instead. onStop and onStart
 * pair up through resumeOnStart, so a countdown that was running when the screen left view
 * restarts when it returns, and a bottom ad banner is shown unless a subscription flag is stored
 * as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds, set once in onCreate. Both timers also use it to scale the
     * progress bar, so the bar starts at 100 whatever the value is.
     */
    private int duration;
    /**
     * Default app settings, read for the "pito" whistle and "voz" voice flags; both count as on
     * when they were never saved.
     */
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate; every spoken prompt on this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;

    // Instanciar un objeto GifImageView
    private GifImageView gifImageView;

    /**
     * Filled from resources in onCreate. ejercicio0Name is the exercise behind the back arrow, and
     * ejercicioName is the one the countdown leads into. ejercicioGif names an asset file, and
     * ejercicioVideo is only passed on as an extra to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo;

    // State for check that Pause or not the Timer
    private boolean isPaused = false ;
    /**
     * Set by the arrows and the exit button. Like isPaused, it makes the next tick cancel the
     * timer, and while it is true onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Holds whichever timer is current. The continue button replaces it, cancelling the old one
     * first, and onStop cancels it directly.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that halted a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;

    // Admod
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Looked up in onCreate and then either hidden or loaded; the lifecycle methods below forward
     * resume, pause and destroy to it when it is not null.
     */
    private AdView mBottomBanner;

    /**
     * Subscription flags live in their own file, PREF_FILE, opened in private mode 0. This is
     * separate from the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get the preference editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get the value of subscription if available in preference file or not.
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so the banner shows until some subscription
        // flag is stored as true.
        SharedPreferences settings = getPreferenceObject();
        return settings.getBoolean(key, false);
    }

    // Save the value of subscription, which are purchased.
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);


        // The previous exercise name is only spoken by the back arrow; the current one titles the
        // screen and is spoken on finish or by the forward arrow.
        ejercicio0Name = getResources().getString(R.string.man_m1_20);
        ejercicioName = getResources().getString(R.string.man_m1_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_10);
        ejercicioGif = "man_m1_10.gif";
        ejercicioVideo = "TwToX4YGBKE";

        //Textview y Titulo de la parte de arriba.
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //_____________________________

        //GIF EJERCICIO
        // Localizar el componente por el Id
        gifImageView = findViewById(R.id.gifImageView);// Desde un asset del APK
        try {
            // Reads the whole asset into memory for the GIF view. If it cannot be opened, the
            // catch leaves the view empty and the rest of the screen still loads.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin GIF si el asset no se puede leer
        }
        //_____________________________

        // ejer
        // Imageview del ejer
        ImageView ejer21 = findViewById(R.id.ejer21);
        ejer21.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's shape with the red color resource.
        ejer21.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //_____________________________


        ///IMAGE  DE CLASES///
        // Imageview de las clases
        ImageView imageViewClases = findViewById(R.id.image);
        imageViewClases.setImageResource(R.drawable.clases_b_08);
        //_____________________________



        /// LINEAR LAYOUT PARA SELECCIONAR MAS INFORMACION Y UNA MAYOR DESCRICPCION///
        final String titulo2 = ejercicioName;
        final String desclicpcion2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF asset name and video id as
        // extras.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Marks the countdown paused so its next tick cancels it. After returning from the
                // detail screen it stays stopped until continue is pressed, because onStop saw
                // isPaused already true and did not set resumeOnStart.
                isPaused = true;

                Intent myIntent = new Intent(Pause_21.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo2);
                myIntent.putExtra("desc", desclicpcion2);
                myIntent.putExtra("gif",gif2);
                myIntent.putExtra("video",video2);
                Pause_21.this.startActivity(myIntent);



            }
        });
        //_____________________________




        // Instatiate ads view.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Check for subscription new SKU Items, if purchased or not.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription flags hides the banner, and then no ad is
            // requested.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


       // Texto "preparate"
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A rest of 70 seconds, so millisInFuture below becomes 70000.
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ((ProgressBar) findViewById(R.id.progressBar)).setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long  millisInFuture = duration * 1000;

        // Botono de informacion del ejercicio
        ImageView buttoninfo = findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Constructed with this activity; the countdown was paused just above and waits
                // for continue.
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_21.this);

            }
        });

        //Funcion cuenta atras del reloj
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            // Runs at a 100 ms interval. Example: with 35000 ms left, the text shows 35 and the
            // progress is 35000 / (70 * 10) = 50, falling from 100 at the start toward 0.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save the remaining time when the timer is paused
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing works by cancelling here, on the first tick after isPaused or
                    // isCanceled is set. timeRemaining keeps the value from the tick before, so a
                    // resume starts from the last value shown.
                    cancel();
                }
            }
            public void onFinish() {

                // Both sound settings default to on when never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);



                // Opens the next exercise screen with no transition animation. finishAffinity then
                // closes this activity and those beneath it in the task, so back does not return
                // to the rest screen.
                Intent intent =new Intent(Pause_21.this,MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        // Botono de cruz
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks for confirmation to leave. The countdown is paused meanwhile, and
                // dismissing the dialog does not restart it.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        // Botono de Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the countdown, then sends a plain-text share through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // MENSAJE QUE ENVIARA EN SOCIAL
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        // Botono continuar
        ImageView buttoncontinuty = findViewById(R.id.continuar);
        buttoncontinuty.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Play voice message
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

                // Starts a fresh timer from the last recorded remaining time and cancels the
                // earlier one. If no tick has stored a value yet, timeRemaining is 0 and the new
                // timer finishes at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cada vez que el usuario reinicia el contador, configure el tiempo de espera en el tiempo restante desde la última vez que se pausó.
                long millisInFuture = timeRemaining;

                // Ofrece este OnClickListener rerun the Timer.
                if (countDownTimer != null) {
                    // Cancelling the earlier timer first keeps two timers from ticking at once and
                    // both writing timeRemaining.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, and progress still scales by the
                // full duration. Resuming at 35000 ms therefore shows the bar at 50, not 100.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guarde el tiempo restante cuando el temporizador esté en pausa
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
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }


                        progressBar.setProgress(0);
                        // Same exit as the first timer: the next exercise without animation, then
                        // finishAffinity.
                        Intent intent =new Intent(Pause_21.this,MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Botono Pausa
        ImageView buttonpausa = findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation(); //Meterle pause al gif

                // The timer is not cancelled here; its next tick sees isPaused and cancels itself,
                // leaving timeRemaining at the last value shown.
                isPaused = true;

                // Play voice message
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }

            }
        });

        // Botono anterior
        ImageView buttonflecizq = findViewById(R.id.left);
        buttonflecizq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;

                // Setting isCanceled as well means onStop, when this screen leaves view, does not
                // schedule a resume for an activity that is finishing.
                isCanceled = true;

                // Play voice message
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                // Goes back to the previous exercise. Plain finish closes only this screen, unlike
                // the finishAffinity used when the countdown ends.
                Intent intent =new Intent(Pause_21.this,MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Botono siguiente
        ImageView buttonflecder = findViewById(R.id.right);
        buttonflecder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;

                // Play voice message
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                // Skips the rest of the pause and starts the next exercise at once.
                Intent intent =new Intent(Pause_21.this,MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

    }

    //GIF INICIO PARAR
    // Gif Play Animation, Metodo onStart (arranca cuando comienza la actividad (Activity)):
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, where the GIF was already
        // started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue from code restarts the countdown from timeRemaining, with the same
            // voice prompt as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }
    // Gif Pause Animation, Metodo onStop (se para/pausa cuando la actividad (Activity)):
    @Override
    protected void onStop () {
        super.onStop();
        // Only a countdown that was actually running gets marked for automatic resume; one already
        // paused by a button stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for a later tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //_____________________________


    @Override
    public void onBackPressed() {
        // Back does not leave at once. It shows the exit confirmation and pauses the countdown,
        // just as the close button does.
        Pause_21.DialogCerrarRutina DialogCerrarRutina = new Pause_21.DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    //Dialog Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog as soon as it is constructed, so callers need no reference
         * to it.
         */
        private DialogCerrarRutina(final Context context) {
            //Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just like the close and
            // continue buttons do, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Botones dentro de Dialog
            ImageView buttonImage = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            //Funcion Cerrar Dialog
            buttonImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //Funcion salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //Cierra la Activity
                    isCanceled = true;
                    // Marks the countdown cancelled, closes this screen and opens
                    // Clase8ActivityEntreno1.
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase8ActivityEntreno1.class));

                }
            });
            //Funcion Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Admob banner
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the listener adds no behavior.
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

        // The banner view exists even when it is hidden for subscribers, so it is still resumed,
        // paused and destroyed with the activity.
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
