/*
 * Runs one timed 35-second exercise screen within a superset workout: it shows the exercise's
 * animated GIF, counts down with a text timer and progress bar, and speaks cues through
 * text-to-speech when the "voz" preference is on. A timer drives the screen, and its tick handler
 * reads the shared isPaused and isCanceled flags, cancelling itself when either is set. The last
 * remaining time is kept in timeRemaining, so the continue button can start a fresh timer from
 * that point. When the count reaches zero or the user skips forward, the activity opens Pause_13
 * and finishes itself, while the back arrow opens Pause_12. Lifecycle callbacks stop the timer
 * when the screen is hidden and resume it on return, and they forward pause, resume and destroy to
 * the banner ad, which only loads when the monthly subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * isPaused stops the running timer on its next tick and is undone by the continue button;
     * isCanceled is set when the user leaves the screen, so a tick arriving after navigation also
     * cancels.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a running tick; it starts at 0 and is only updated while
     * neither flag is set, and it is the starting point for the timer built on continue.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart resumes automatically just for a
     * screen the system hid, not one the user had paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds, also used as the base of the progress divisor in each tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Subscription flags live in this separate file, apart from the default preferences that hold
     * the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request so that device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Both helpers open the subscription file with mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes the change synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait locked, rotating the device does not recreate the screen partway through
        // the count.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        ejercicioGif = "man_m3_15.gif";
        ejercicioVideo = "Fw7hQr0gPs0";
        // ejercicioNext is the name spoken when the screen moves on, either by finishing the count
        // or by the forward arrow.
        ejercicioNext = getResources().getString(R.string.barra_m3_6);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes; if the asset
        // cannot be opened, the view gets no image and the rest of the screen still sets up.
        try {
            // Cargar el archivo gif como un array de bytes
            InputStream input = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(input);

            // Establecer las propiedades de la instancia de GifImageView
            gifImageView.setBytes(gifBytes);

            // Establecer el valor para reproducir un gif
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies used by the info listener, so the extras it sends hold the values as they
        // are at this point.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView imageViewodelo = findViewById(R.id.ejer12);
        imageViewodelo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the count; the timer cancels itself on its next
                // tick, and the user resumes with the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        // Default preferences hold "voz" and "pito", and both read as true when unset, so voice
        // and whistle are on by default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        ImageView imageViewInfoClases = findViewById(R.id.buttonInfoClases);
        imageViewInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity12.this);
            }
        });

        //Genera una instancia del Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether setUpBottomBanner runs; the nested checks for the
        // other plans just set the same GONE state again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)
        { mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)
            { mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)
                { mBottomBanner.setVisibility(View.GONE); }
            }
        } else { setUpBottomBanner(); }

        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming cancels any earlier timer so two timers never tick at once, then starts
                // a new one from timeRemaining rather than from the full duration.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Both flags are checked on every tick; once either is set, the timer
                        // cancels itself and timeRemaining keeps its last value, which is how
                        // pausing works.
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created further down in onCreate, but clicks are only delivered
                // after onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String vozsn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozsn);
                }

            }
        });

        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String vozsn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozsn);
                }
                // The pause takes effect when the timer next ticks and sees the flag.
                isPaused = true;
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so a tick that still arrives cancels instead
                // of updating the views of a finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voztu = getResources().getString(R.string.pausa);
                    String Weiter = ejercicioName;
                    ttsManager.initQueue(voztu + Weiter);
                }
                // Transitions are suppressed, and this activity finishes, so it leaves the back
                // stack instead of staying under the pause screen.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voztu = getResources().getString(R.string.pausa);
                    String Weiter = ejercicioNext;
                    ttsManager.initQueue(voztu + Weiter);
                }
                // Same target as a finished count, so skipping forward and timing out lead to the
                // same next screen.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // used further; the count stays paused while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page address as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it empties from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created once here and reused by every spoken cue in the handlers and in
        // onCountdownFinish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms; the int product is widened to long afterwards.
        long millisInput = (duration * 1000);
        countDownTimer = new CountDownTimer(millisInput, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, including the first one right after onCreate, so the GIF
        // restarts whenever the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The continue handler is reused so that an automatic resume follows the same path as
            // a user tap, starting a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and flagged for resume; if the user had already paused,
        // resumeOnStart stays false and the screen returns paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the screen; it opens the exit dialog and
        // pauses the count instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when the timer reaches zero; it plays the whistle and speaks the next exercise name
     * according to their preferences, then moves on exactly like the forward arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Verificar si el pito debe sonar
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // verificar si la voz debe sonar
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String voztu = getResources().getString(R.string.pausa);
            String Weiter = ejercicioNext;
            ttsManager.initQueue(voztu + Weiter);
        }

        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /*###############################################################  cuadro cerrar  #####################################################################################*/
    private class DialogCerrarRutina {
        /**
         * setCancelable(true) lets Back or an outside tap dismiss the dialog without leaving,
         * which leaves the count paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so that no tick touches the views, then the level
                    // screen opens and this activity finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));

                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only dismisses the dialog; the timer stays paused until the main continue
            // button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



    //seccion banner
    private void setUpBottomBanner() {

        // Inicializar AdRequest
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice( DEVICE_ID )
                .build();

        //Cargar el banner con solicitud AdRequest
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so load and close events change nothing on the
        // screen.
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
        // The null checks cover a layout where findViewById found no banner; otherwise the
        // banner's pause, resume and destroy follow this activity's lifecycle.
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
        // Destroying the ad view releases its resources when the activity ends.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
