/*
 * Runs one timed exercise of a giant-set workout. It shows the exercise title and a looping GIF,
 * counts down 35 seconds on a text view and a rotated progress bar, and then opens the Pause_10
 * screen. The countdown is paused only through the isPaused and isCanceled flags: the next timer
 * tick checks them and cancels the timer. The continue button then builds a new timer from the
 * last recorded timeRemaining. onStop and onStart use resumeOnStart to pause and resume a running
 * countdown when the screen is hidden and shown again. Voice prompts and the whistle follow the
 * default preferences, while ads depend on subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It also sets the progress scale, since one progress step is
     * duration * 10 milliseconds.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the exercise. The timer keeps no paused state of its own;
     * the next tick sees this flag and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set before leaving for another screen, so any tick that still arrives cancels instead of
     * updating views or timeRemaining.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;//patrocinador
    /**
     * Preference file that holds the subscription flags, kept apart from the default preferences
     * that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;//pubiscidad que aparece

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";//id de usuario para evitar que se puede dar click a la publicidad

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_name) {
        return getPreferenceObject().getBoolean(item_name, false);
    }

    public void saveSubscribeItemValueToPref(String item_name, boolean value) {
        // commit writes synchronously, so the value is stored before this method returns.
        getPreferenceEditObject().putBoolean(item_name, value).commit();
    }

    /**
     * Exercise data set once in onCreate and read by the listeners. ejercicioNext names the
     * following exercise and is used in voice prompts.
     */
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //establece la orientación de la aplicación

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Fixed data for this step. The name and description come from string resources, the GIF
        // name is a file in assets, and the video ID is only passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.man_m7_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_22);
        ejercicioGif = "man_m7_22.gif";
        ejercicioVideo = "CoQBvYXcNzs";
        ejercicioNext = getResources().getString(R.string.barra_m7_12);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);//gif que se va a mostrar
        // If the asset cannot be read, the exception is ignored and the view stays without
        // animation; the timer and buttons still work.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); //lee un gif de los assets usando, el gif debe estar contenida en la carpeta "assets"
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means the timer stays stopped after returning from the detail
                // screen. onStart only resumes when resumeOnStart is set, and onStop does not set
                // it when the countdown is already paused, so the user must tap continue.
                isPaused = true;

                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds.
        duration = Integer.parseInt("35");


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, and the countdown stays paused
                // until continue is tapped.
                new DialogInfoGiantSet(MainActivity9.this);
            }
        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);//Obtenemos el banner

        // Only the monthly flag decides whether ads are set up. When it is true the banner is
        // hidden whatever the semiannual and yearly flags hold, and setUpBottomBanner is never
        // called.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {//no ha adquirido la mensualidad
            setUpBottomBanner(); //banner principal
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { //ha adquirido la suscripcion semestral
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { // ha adquirido la suscripción anuelidad
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last recorded remaining time. Any old timer is
                // cancelled first, so two timers never tick at the same time.
                long durationInMs = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMs, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 35: 17500 ms left gives 17500 / 350 = 50, and
                            // the text shows 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer. timeRemaining keeps the value from the last
                            // unpaused tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so voice prompts play unless the setting was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // No cancel here; the next tick, within about 100 ms, sees the flag and cancels
                // the timer.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before finish, so a tick that arrives before the activity is
                // gone cancels instead of touching the views.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicioCam = ejercicioName;
                    ttsManager.initQueue(texto + ejercicioCam);
                }
                // Goes back to the rest screen before this exercise, with no transition animation.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicioCam = ejercicioNext;
                    ttsManager.initQueue(texto + ejercicioCam);
                }
                // Skips ahead to the same rest screen that the countdown reaches when it ends.
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it. Dismissing the dialog does not resume the
                // timer.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page as plain text through a chooser, with the countdown
                // paused.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar fill from the opposite side, so the falling
        // progress value shrinks it from that direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are set, which works because the listeners only run after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, computed in int and then widened.
        long durationInMs = duration * 1000;

        // Ticks every 100 ms. The first tick is near 35000 ms, which gives progress 100, and
        // progress falls toward 0 as the timer runs.
        countDownTimer = new CountDownTimer(durationInMs, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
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

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        //Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads a new ad after each one closes, so another is ready for the next exit.
            public void onAdClosed() {
                requestNewInterstitial(); //en cuanto se quite el anuncio que vuelva a pedir otro
            }
        });

        // First load, so an ad can be ready when the user leaves through the close dialog.
        requestNewInterstitial();//carga la publicidad
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue listener, which builds a new timer from timeRemaining and speaks
            // the continue prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. One that a button already paused stays
        // paused after the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stops the animation while the activity is not visible. A running countdown is paused
        // above.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses the exercise and asks through the close
        // dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when the timer runs out. It empties the bar, plays the whistle if "pito" is on
     * (default true), announces the next exercise, and opens Pause_10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String ejercicioCam = ejercicioNext;
            ttsManager.initQueue(texto + ejercicioCam);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing here means going back from the rest screen does not return to a timer that has
        // already ended.
        finish();
    }

    private void setUpBottomBanner() { //Primer banner inferior
        // The request names a test device. The listener set below has empty callbacks.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mBottomBanner.loadAd(adRequest); //del banner se va a mostrar

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so it is also paused, resumed and destroyed when
        // it was hidden for subscribers.
        if (mBottomBanner != null) {//banner principal
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {//banner principal
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();// banner principal
        }
    }

    /**
     * Request new interstitial ad
     */
    private void requestNewInterstitial() {
        // Each call starts a fresh load with the same test-device setting as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The dialog is built and shown entirely in the constructor. Instances keep no state, so
     * callers discard the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping back or outside the dialog dismisses it, like the close and continue buttons
            // do. In each of these cases the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen. This activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));
                    // The interstitial is shown only when the monthly flag is false; the other
                    // branches do nothing.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //cuando no ha pagado
                        mInterstitialAd.show();//publicidad
                    } else if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    }
                    // Setting isCanceled makes any pending tick cancel instead of updating views
                    // before finish takes effect.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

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
