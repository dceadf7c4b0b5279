/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF, counts down 40 seconds on a circular progress bar and a number, then whistles, speaks the
 * exercise name and opens M8. The play, pause, previous, next, close, share and info controls all
 * act through two shared flags, isPaused and isCanceled, which each timer tick reads before
 * cancelling itself. timeRemaining, written on every tick, is the point a resumed timer restarts
 * from. onStop and onStart use resumeOnStart to halt a running countdown while the screen is
 * hidden and resume it afterwards by simulating a play click.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

  
    /**
     * Created and initialised in onCreate, then used for every spoken cue: pause, resume, and the
     * exercise names announced when moving between steps.
     */
    private TTSManager ttsManager = null;

    //dialog pause
    private boolean isPaused = false;
    /**
     * isCanceled is set when leaving for another step or exiting, so onStop does not schedule an
     * automatic resume; isPaused alone marks a pause that the play button undoes.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Copied from each tick in milliseconds; play builds a new timer from this value, so a pause
     * loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, and read once by onStart.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Opened in mode 0 (MODE_PRIVATE); this file holds the subscription flags, separate from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Subscriber method
    public boolean getSubscribeItemValueFromPref(String item) {
        // A missing key reads as false, so a user with no stored flag is treated as not subscribed
        // and is shown ads.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously; its success result is not checked here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //bloquear app en orientación vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the step; the countdown continues only when play
                // is pressed again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(P8.this);

            }
        });


        //Leer desde string.xml
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset file name that is opened below for the animation and also passed on to
        // DetailActCls.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        //TITULO DEL EJER
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory. On an IOException the view stays empty, but the
            // countdown still starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // GIF END
        ImageView iconoPunto8 = findViewById(R.id.ejer8);
        iconoPunto8.setImageResource(R.drawable.ic_ejercicios);
        iconoPunto8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //boton info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        //banner AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // if purchased, hide the AdMob ad banner.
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

        //TEXTO PAUSA
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Default preferences supply the "pito" (whistle) and "voz" (voice) settings read below;
        // both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds; every millisecond and progress value below is derived from it.
        duration = Integer.parseInt("40");

        //circle setup
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the circle, so the bar drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);



        //Inicializador TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Inicia el Timer
        long finallength = 1000 * duration;
        // 1000 * 40 gives 40000 ms in total, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(finallength, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                //esta en pause
                if (isPaused || isCanceled) {
                    // Pausing works through this check: the buttons only set the flags, and the
                    // next tick asks the timer to cancel itself.
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows as 39 and the last second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calcular la barra de progreso de vuelta y visualización de
                    int dur = duration * 10;

                    // dur is 40 * 10 = 400, so progress is 40000 / 400 = 100 at the start, 20000 /
                    // 400 = 50 halfway, and falls toward 0.
                    int progress = (int) (millisUntilFinished / dur);

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;



                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken exercise name play only if their settings are on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textito = ejercicioName;
                    ttsManager.initQueue(textito);
                }
                progressBar.setProgress(0);
                //inicia siguiente pantalla
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();


        //Boton CERRAR RUTINA
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //BOTON PLAY
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Activación boton voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textico = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textico);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Resumes from the last ticked value rather than the full duration.
                long finallength = timeRemaining;
                // The old timer is cancelled first so that two timers never both drive the bar and
                // both launch M8.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic, starting from
                // timeRemaining.
                countDownTimer = new CountDownTimer(finallength, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        //esta en pause
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // The same 400 divisor is used here, so a resumed bar continues from
                            // the level it showed when paused.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int dur = duration * 10;
                            int progress = (int) (millisUntilFinished / dur);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;


                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textito = ejercicioName;
                            ttsManager.initQueue(textito);
                        }

                        progressBar.setProgress(0);
                        //inicia siguiente pantalla
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        //BOTON PAUSA
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing leaves timeRemaining as written by the last tick; play later restarts
                // from it.
                gifImageView.stopAnimation();
                isPaused = true;
                //Activación boton voz
                if (sharedPref.getBoolean("voz", true)) {
                    String textico = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textico);
                }
            }
        });


        //Boton ANTERIOR
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so any running timer cancels on its next tick, and the onStop
                // that follows finish() does not set resumeOnStart.
                isPaused = true;
                isCanceled = true;
                //Activación boton voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, then opens M7 with no transition and finishes only
                    // this activity.
                    String textico = ejercicio0Name;
                    ttsManager.initQueue(textico);
                }
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton SIGUIENTE
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                //Activación boton voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks this exercise's name and opens M8, as the finished countdown does,
                    // but uses finish() rather than finishAffinity().
                    String textico = ejercicioName;
                    ttsManager.initQueue(textico);
                }
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // banner intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        gifImageView.startAnimation();
        // The flag is cleared before the click so that the automatic resume happens only once per
        // stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the play listener: it speaks the resume cue if voice is on,
            // restarts the GIF and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the user had already paused or left, nothing is scheduled to resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for a tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the step.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown inside the constructor; callers discard the instance.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // When cancelable, back or an outside tap dismisses the dialog just as the close
            // button does, and the step stays paused.
            dialog.setCancelable(true);

            //Remove background color
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismissing leaves isPaused true, so the countdown stays stopped until play
                    // is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Closes every activity in this task, then starts Clase6Nivel2Entreno16.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));

                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true, the nested checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the step as left, so the onStop that follows does not schedule a
                    // resume.
                    isCanceled = true;

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }//FIN DIALOG CERRAR RUTINA

    private InterstitialAd mInterstitialAd;

    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device whose id matches DEVICE_ID as test
        // requests.
        AdRequest adIRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adIRequest);
        // Both listener callbacks are empty, so load and close events cause no action.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //AdMob banner
    private AdView mBottomBanner;

    @Override
    public void onResume() {
        super.onResume();
        //AdMob ON RESUME
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //AdMob ON PAUSE
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //AdMob ON DESTROY
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Builds the same kind of test-device request as the banner and starts loading it; loading
        // does not block this call.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
