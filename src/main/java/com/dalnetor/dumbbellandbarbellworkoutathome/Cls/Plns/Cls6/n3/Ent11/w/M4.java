/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise's animated GIF, name
 * and category image, then counts down 40 seconds with a text readout and a progress bar. A shared
 * set of flags (isPaused, isCanceled, timeRemaining, resumeOnStart) links the buttons, the
 * lifecycle callbacks and the countdown, which stops itself on its next tick once either flag is
 * set. The continue button builds a new countdown from the saved remaining time. When the
 * countdown ends, or the forward button is pressed, it moves to P5, and the back button moves to
 * P4, finishing this screen each time. Spoken cues and a whistle depend on the "voz" and "pito"
 * booleans in the default preferences, while subscription flags in a separate preference file
 * decide whether a bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Exercise details filled in onCreate; ejercicioNext is the name spoken when moving on to the
     * next screen.
     */
    String ejercicioGif, ejercicioVideo, ejercicioName,ejercicioDesc, ejercicioNext;
    //variables cabecera banner
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preference file that holds the subscription booleans, kept apart from the
     * default preferences used for "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Countdown length in seconds, also the divisor base for progress: with 40, each progress unit
     * is 400 ms.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick while running; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart resumes it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String KEY) {

        // Missing keys read as false, so a subscription counts as absent until its key has been
        // stored as true.
        return getPreferenceObject().getBoolean(KEY, false);

    }
    public void saveSubscribeItemValueToPref(String KEY, boolean value) {

        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(KEY, value).commit();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Hace que la app mantenga la orientacion vertical siempre, para que no se puede
        //girar horizontalmente
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The info button pauses the countdown and the GIF before opening the class info dialog;
        // the countdown stays stopped until continue is pressed.
        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno11 dialog = new DialogInfoClases6Nivel3Entreno11(M4.this);
            }
        });

        //DETAILS/////////
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        //END DETAILS////////

        //imagen categoria
        int imgDrawable = R.drawable.clases_06;
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(imgDrawable);

        //nombre del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView; if the asset can't be opened,
        // the view gets no frames and the screen carries on without them.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Local copies taken here are the values the detail click listener sends as Intent extras.
        String finalTitulo = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;
        int imgHerram = R.drawable.ic_tool_8;
        ImageView herram = (ImageView) findViewById(R.id.ejer4);
        herram.setImageResource(imgHerram);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown, so returning leaves it stopped
                // until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, giving a 40-second exercise.
        duration = Integer.parseInt("40");


        //imprimir banner insertando el id de banner y comprobando si se ecuentra suscrito el usuario
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly key is true; the nested biyearly and yearly
        // checks only hide it again. If the monthly key is false, the banner is loaded whatever
        // the other two keys hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            //Leer CArga y llamada a la funcion que muestra el adView
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the earlier timer and starts a fresh one from the last time the
                // ticks saved.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. For example, with 20000 ms left the text shows 20 and the
                // progress is 20000 / 400 = 50.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Cancelling happens inside a tick because the pause and exit buttons only
                        // set these flags.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created near the end of onCreate, before any click can arrive, so
                // it is set by the time this runs.
                if (sharedPref.getBoolean("voz", true)){
                    String titleS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(titleS);
                }
            }
        });

        ImageView pau = (ImageView) findViewById(R.id.pausa);
        pau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running countdown cancels itself on its next
                // tick, within about 100 ms, and timeRemaining keeps the last ticked value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String titleS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(titleS);
                }
                isPaused = true;



            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any running countdown cancel on its next tick instead
                // of finishing and starting P5 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String titleS = getResources().getString(R.string.pausa);
                    // le paso un String al metodo, el cual queremos que se lea
                    ttsManager.initQueue(titleS + ejercicioName);
                }
                Intent myIntent = new Intent(M4.this, P4.class);
                M4.this.startActivity(myIntent);

                // Passing 0 for both animations makes the switch between exercise screens instant.
                M4.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView forward = (ImageView) findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward follows the same path as a natural finish but without the
                // whistle, and the next exercise's name is spoken.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String titleS = getResources().getString(R.string.pausa);
                    // le paso un String al metodo, el cual queremos que se lea
                    ttsManager.initQueue(titleS + ejercicioNext);
                }


                Intent myIntent = new Intent(M4.this, P5.class);
                M4.this.startActivity(myIntent);

                M4.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The close button and the system back button both open the same exit dialog and
                // pause the countdown.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the other side as the progress falls
        // from full to zero.
        progressBar.setRotation(180);

        // progressBar and textView must be found before the countdown starts below, because every
        // tick writes to both.
        textView = (TextView) findViewById(R.id.timer);


        // The TTS manager is initialised with this activity before any speech is queued.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // In milliseconds
        long timerDuration = (long) duration * 1000;

        // First countdown, started straight away from the full duration; the continue button
        // replaces it with one starting from timeRemaining.
        countDownTimer = new CountDownTimer(timerDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                }
                else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is the number of ms per percent only when duration is in
                    // seconds: 40000 / 400 = 100 at the start and 0 at the end.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save the remaining time
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Start the animation when the activity becomes visible
        gifImageView.startAnimation();
        // Clearing the flag before clicking stops a later onStart from resuming twice; the click
        // starts the GIF, clears both flags and builds a new countdown from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; a countdown already paused by the user
        // stays paused after returning, though onStart still restarts the GIF.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than on the next tick, since no tick should run while
            // the screen is not visible.
            countDownTimer.cancel();
        }
        // Stop the animation when the activity is no longer visible
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Building an instance shows the dialog, so callers only need to construct it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by touching outside it or by back, like the two dismiss
            // buttons, leaves isPaused true; the countdown restarts only from the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button closeButton1 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button closeButton2 = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exiting sets isCanceled so no later tick or resume runs. finishAffinity closes this
            // task's activities before the workout overview screen is started.
            closeButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                }
            });
            closeButton2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave it just above zero.
        progressBar.setProgress(0);

//Pito feedback
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String titleS = getResources().getString(R.string.pausa);
            ttsManager.initQueue(titleS + ejercicioNext);
        }
        // Moves to the next exercise screen and finishes this one, so back navigation doesn't
        // return to a finished countdown.
        Intent myIntent = new Intent(M4.this, P5.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }
    //---------------------------------------------------
    // Banners and other utils methods
    //---------------------------------------------------
    private void setUpBottomBanner() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Registers the constant device id as an AdMob test device before building the request.
        builder.addTestDevice(DEVICE_ID);
        AdRequest adRequest = builder.build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty.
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
        // The banner is found in onCreate even when it is hidden, so it is paused, resumed and
        // destroyed in both cases; the null check is only a guard.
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
