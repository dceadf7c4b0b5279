/*
 * Runs one timed exercise step of a workout. It shows the exercise name and a looping GIF, counts
 * down ten seconds on a text label and a circular progress bar, then whistles and speaks according
 * to the "pito" and "voz" settings and moves on to M4. Two flags, isPaused and isCanceled, are
 * shared by the button handlers, the lifecycle callbacks and the timer, which stops itself when
 * either is set. timeRemaining carries the position across pauses so that both the play button and
 * onStart can restart from it. The arrows jump to M3 or M4, close and system back open a confirm
 * dialog, and ads are displayed only when the monthly subscription preference is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.Clase6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.DialogInfoClases6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
    /**
     * Name of the private preference file where subscription flags are stored as booleans keyed by
     * subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView; // Gif imageview object

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;


    /**
     * Added as a test device to both ad requests built in this activity, the banner's and the
     * interstitial's.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    // is paused?
    private boolean isPaused = false;

    // is canceled?
    private boolean isCanceled = false;

    // time remaining in milliseconds
    private long timeRemaining = 0;
    /**
     * Holds the latest timer. The play button replaces it with a new instance, so onStop cancels
     * whichever countdown was started last.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that the next onStart restarts it. onStart
     * clears it before restarting, so it acts only once.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It is also the divisor base for progress: millis / (duration *
     * 10) maps the full length to 100.
     */
    private int duration;

    // text to speech
    private TTSManager ttsManager = null;

    private TextView textView;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens the same file and returns a fresh editor. Nothing is stored until the caller commits.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemName) {
        return getPreferenceObject().getBoolean(subscribeItemName, false);
    }
    /**
     * commit() writes synchronously on the calling thread and replaces any earlier value for the
     * key.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemName, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Fuerza la vertical

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused makes the running timer cancel itself on its next tick while
                // the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(P4.this);
            }
        });

        // ejercicio0Name is spoken when going back to M3. ejercicioName titles this screen and is
        // spoken when moving on to M4.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView); //Encontramos el GifImageView por ID
        // The GIF asset is read fully into a byte array. An IOException is ignored, which leaves
        // the view without animation while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final local copies let the anonymous listener capture the exercise data and pass it as
        // extras to the detail screen.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving means the countdown stays stopped on return until play is
                // pressed.
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent); //Inicia el intento
            }
        });

        //Llamado estatico del banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true the banner is hidden and never loaded,
        // and the nested biyearly and yearly checks set the same GONE state. Otherwise the banner
        // is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView iniciar = (TextView) findViewById(R.id.textPausa);
        iniciar.setText(R.string.preparate);

        //Obtener los ajustes de preferencias guardados
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Convertir cadena de texto a entero: duracion del ejercicio en segundos
        duration = Integer.parseInt("10");

        //parametros para la barra circular
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees changes where the circular fill starts and which way it
        // runs.
        progressBar.setRotation(180); //Rotacion de la barra

        textView = (TextView) findViewById(R.id.timer); //Declarar el texto para el timer

        //inicia TTS
        ttsManager = new TTSManager();
        // Initialised before the timer starts, so onFinish and the button handlers can queue
        // speech.
        ttsManager.init(this);

        //inicia el cronometro
        long duration2 = duration * 1000;
        // With duration 10 the timer runs 10000 ms and ticks every 100 ms. At 9950 ms the label
        // shows 9 because of integer division, and the progress is 9950 / 100 = 99.
        countDownTimer = new CountDownTimer(duration2, 100) {
            //CountDownTimer(miliseconds, interval)
            public void onTick(long millisUntilFinished) {
                // The timer checks the flags on each tick and cancels itself. A pause or cancel
                // takes effect on the next tick, up to 100 ms later. timeRemaining keeps the last
                // value shown, and the play button restarts from it.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is one hundredth of the total milliseconds, so fract falls from
                    // 100 to 0 as time runs out.
                    int fract = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(fract);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                // Both settings default to true, so a user who never opened the settings hears the
                // whistle and the voice.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoInfo = ejercicioName;
                    ttsManager.initQueue(textoInfo);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and the ones below it in the task. M4 then
                // starts on a cleared workout stack with no transition animation.
                Intent intent = new Intent(P4.this, M4.class); //Paso al Siguiente ejercicio
                startActivity(intent);
                overridePendingTransition(0, 0); //Cancelar animación entre cambios de Activity
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the instance needs no
                // reference.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P4.this);//Muestra un Dialog
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer pauses while the share chooser is open and does not resume by itself.
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume phrase before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts a new timer from the last recorded time. The paused timer is cancelled and
                // is not resumed.
                long duration2 = timeRemaining;
                // Cancelling here keeps two timers from updating the same label and progress bar
                // if play is pressed while a countdown is running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer's tick and finish logic matches the first timer's, but it counts only
                // the milliseconds left from the last tick.
                countDownTimer = new CountDownTimer(duration2, 100) {
                    //CountDownTimer(miliseconds, interval)
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int fract = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(fract);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        String textoInfo = ejercicioName;
                        // Like the first timer's, this path announces the next exercise only when
                        // the "voz" setting allows it.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(textoInfo);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class); //Paso al Siguiente ejercicio
                        startActivity(intent);
                        overridePendingTransition(0, 0); //Cancelar animación entre cambios de Activity
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only the flag is set. The timer cancels itself on its next tick, and timeRemaining keeps
        // the value from the last tick that ran.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer at its next tick and stops onStop
                // from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoInfo0 = ejercicio0Name;
                    ttsManager.initQueue(textoInfo0);
                }

                Intent intent = new Intent(P4.this, M3.class); //Paso al ejercicio anterior
                startActivity(intent);
                overridePendingTransition(0, 0); //Cancelar animación entre cambios de Activity
                // Unlike the timer's finish, finish() closes only this activity and leaves the
                // rest of the task.
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoInfo = ejercicioName;
                    ttsManager.initQueue(textoInfo);
                }

                Intent intent = new Intent(P4.this, M4.class); //Paso al Siguiente ejercicio
                startActivity(intent);
                overridePendingTransition(0, 0); //Cancelar animación entre cambios de Activity
                finish();
            }
        });

        /**
         *
         * InterstitialAd
         */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources, and a request is loaded at the end of
        // onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        //Check if is load
        mInterstitialAd.isLoaded();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the play handler, which speaks the resume phrase and restarts the
            // countdown from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume. A countdown the user had
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity is not finished here, only the confirm
        // dialog is shown and the countdown paused.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P4.this);//Muestra un Dialog
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds a test-device request and starts loading the interstitial. It is called once from
     * onCreate and again after each close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                // Check logcat output for your hashed device ID to get test ads
                // on a physical device since emulators are always treated as test devices.
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the bottom banner. Its listener callbacks are empty, so loading and closing have no
     * further effect.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Ad listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirm dialog for leaving the workout. It uses the outer activity's preferences,
     * interstitial and isCanceled flag.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside also dismisses it, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not clear isPaused, so the countdown stays stopped until the
                    // play button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the workout task, then opens Clase6Nivel1Entreno4 as the next screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class));
                    // Only a false monthly flag leads to showing the interstitial. The biyearly
                    // and yearly checks do nothing further.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled, so a following onStop does not schedule a
                    // resume.
                    isCanceled = true;
                }
            });
            // Continue behaves like the close icon: the dialog goes away and the countdown waits
            // for play.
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
