/*
 * Runs one timed exercise screen of a workout: it shows the exercise name, a looping GIF read from
 * assets, and a 35-second countdown drawn on a circular progress bar and a seconds label. Pause,
 * info, share, close and back all set a shared isPaused flag. Each timer tick checks that flag,
 * cancels itself when it is set, and otherwise saves the remaining time in a field, so the resume
 * button can build a new timer from that value. When the countdown ends, a whistle and a spoken
 * message play if the matching default preferences are on. The bottom banner loads, and the
 * interstitial is shown on exit, only when no monthly subscription flag is stored in a private
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    /**
     * Registered as the test device on every ad request built in this class, both interstitial and
     * banner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the running timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, through the left button or the exit button of the close
     * dialog; it stops ticks the same way isPaused does.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written on each active tick; the resume button reads it to size the
     * replacement timer.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on each resume, so onDestroy cancels whichever timer is current.
     */
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; both the initial timer length and the progress divisor
     * are derived from it.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Exercise data filled in onCreate and forwarded to the detail screen by the info area.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Private preference file that holds the subscription flags, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A flag that was never saved reads as false, which means not subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously, so a later read in the same process sees the value.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m7_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_20);
        ejercicioGif = "man_m7_20.gif";
        ejercicioVideo = "lFpFnrBpZWw";

        TextView titulo = (TextView) findViewById (R.id.titulo);
        titulo.setText(ejercicioName);

        //Imagen de muestra ejercicio
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);

        //Gif de muestra ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is caught and the screen carries
        // on without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        //datos para Info ejercicio
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Info ejercicio
        LinearLayout info_actividad = (LinearLayout) findViewById(R.id.info);
        info_actividad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Re-reads the same default preference store that onCreate assigns below.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // Stops the countdown at its next tick; returning from the detail screen does not
                // resume it, only the resume button does.
                isPaused = true;

                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //Imagen seleccion de herramienta
        ImageView ejer24 = (ImageView) findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_tool_8);

        //crear sharedPref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String durationStr = "35";
        // 35 seconds gives a first timer of 35000 ms and a progress divisor of 350.
        duration = Integer.parseInt(durationStr);

        //Info informacion super set
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses first, then opens the super set info dialog; the countdown stays paused after the
        // dialog closes.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoSuperSet(MainActivity24.this);

            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Checking Monthly subscribe available or not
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

        //Boton reactivar temporizador
        ImageView refresh = (ImageView) findViewById(R.id.continuar);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the new timer is built, so its first tick is not
                // cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Takes a snapshot of the field, because the new timer's ticks keep overwriting
                // it.
                long timeRemaining = MainActivity24.this.timeRemaining;
                // The earlier timer is cancelled, and a fresh one resumes from the last saved
                // remaining time, ticking every 100 ms.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50; integer division drops the remainder.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity24.this.timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice setting defaults to on when it has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String contentVoice = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created further down in onCreate; clicks happen only after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(contentVoice);
                }
            }

        });

        //Boton pausa
        ImageView ejercicios_pausa = (ImageView) findViewById(R.id.pausa);
        ejercicios_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String contentVoice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(contentVoice);
                }

                // Only the flag is set; the timer notices it on its next tick and keeps the last
                // saved remaining time.
                isPaused = true;
            }
        });

        //Boton anterior ejercicio
        ImageView buttonPrev = (ImageView) findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //CountDownTimer
                isPaused = true;
                // Both flags are set so that the timer cancels itself on its next tick before the
                // activity finishes.
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String strtext = getResources().getString(R.string.pausa);

                    String contentVoice = strtext + ejercicioName;

                    ttsManager.initQueue(contentVoice);
                }

                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // A zero animation pair swaps screens with no transition.
                overridePendingTransition(0, 0);
                // This screen is finished, so going back from Pause_24 does not return here.
                finish();
            }
        });

        //Boton siguiente ejercicio
        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        // No forward step is offered; the screen is left through the left button, the close dialog
        // or the back key.
        buttonNext.setVisibility(View.GONE);

        //Boton cancelar temporizador
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown from its constructor, so creating the object is enough; no
                // reference is kept.
                MainActivity24.this.new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                // The dialog's continue and close buttons only dismiss it, so the timer stays
                // paused until the resume button is pressed.
                isPaused = true;

            }
        });

        //Boton compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    // Opens the system chooser with a plain-text message holding the store link;
                    // the exercise is paused first.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        //Temporizador circular
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half turn moves the start point of the drawn arc to the opposite side of the circle.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Must be initialised before any voice prompt; onCountdownFinish and the click handlers
        // all speak through this instance.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity24.this);

        //Obtencion de datos para el countdownTimer
        int durationSeconds = duration * 1000;
        // Ticks every 100 ms; progressBar and textView are assigned above, so this timer must not
        // start any earlier.
        countDownTimer = new CountDownTimer(durationSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 34999 ms shows 34, and the label shows 0 during
                    // the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    MainActivity24.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // publicidad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String interstitialAdUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialAdUnitId);

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed interstitial triggers a fresh request, so a loaded ad can be ready
                // for the next exit.
                requestNewInterstitial();
            }
        });

        // The first interstitial is requested whether or not a subscription flag is stored; only
        // showing it depends on the flag.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen becomes visible, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the same close dialog as the close button instead of leaving at once, and
        // pauses the countdown.
        MainActivity24.this.new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Inner class, so its handlers can call the activity's startActivity, finish and preference
     * helpers and set isCanceled.
     */
    private class DialogCerrarRutina  {

        private DialogCerrarRutina(final Context contexto) {

            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog, with the same result as the
            // close and continue buttons.
            dialog.setCancelable(true);
            // A transparent window background leaves only the custom layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Boton cerrar pausa
            ImageView btncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            //Boton salir rutina
            Button btnsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            //Boton continuar pausa
            Button btncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the level 2 list screen; this activity is then finished below.
                    Intent intent = new Intent(getApplicationContext(), Clase4ActivityNivel_2.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; the inner
                    // checks do nothing more.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set before finish so that any tick still queued cancels the timer instead of
                    // updating views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }


    }

    // Detener el temporizador despues de la cuenta regresiva
    private void onCountdownFinish() {
        // Empties the bar and replaces the seconds label with the end text.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // The whistle setting, like voice, defaults to on when it has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {

            String contentVoice = getResources().getString(R.string.end);
            ttsManager.initQueue(contentVoice);
        }

    }

    // Solicitar un nuevo anuncio intersticial
    private void requestNewInterstitial() {
        // The same builder call is used for the banner request in setUpBottomBanner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(String.valueOf(DEVICE_ID)).build();
        mInterstitialAd.loadAd(adRequest);

    }

    //bottom banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(String.valueOf(DEVICE_ID)).build();
        // Loaded only from onCreate when the monthly flag is false; otherwise the banner stays
        // hidden and never gets a request.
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
        // The null check guards the case where onCreate did not get as far as looking up the
        // banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is in the background; onResume resumes it.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current timer so no more ticks reach views that are being torn down.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
