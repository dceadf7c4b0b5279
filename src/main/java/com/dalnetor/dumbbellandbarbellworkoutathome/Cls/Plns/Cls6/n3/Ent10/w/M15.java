/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from the app
 * assets and a 20-second countdown that drives a seconds label and a progress bar. The pause,
 * continue, info, share, close and back handlers talk to the running timer only through the
 * isPaused and isCanceled flags, which every tick checks before cancelling itself. Continue
 * rebuilds a timer from the last recorded timeRemaining. Spoken cues and a whistle depend on the
 * "voz" and "pito" default preferences, while subscription flags in a separate preference file
 * decide whether the bottom banner and the exit interstitial are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.Clase6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.DialogInfoClases6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    /**
     * Title, description, GIF asset name and video id of the exercise; they are set in onCreate
     * and forwarded to DetailActCls when the info panel is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds; it sets the timer's total milliseconds and also scales the
     * progress value, so both change together.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Shared with every timer instance: a tick that sees either flag true cancels its own timer,
     * so pausing takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    /**
     * Name of the preference file holding the subscription flags, kept apart from the default
     * preferences that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never written reads as false, which counts as not subscribed and leads to
     * ads being shown.
     */
    public boolean getSubscribeItemValueFromPref(String num) {
        return getPreferenceObject().getBoolean(num, false);
    }

    /**
     * commit() writes synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String num, boolean value) {
        getPreferenceEditObject().putBoolean(num, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //para no perder CPU
                gifImageView.stopAnimation();
                // The timer stops on its next tick and stays stopped until the continue button
                // builds a new one.
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno10(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the IOException is swallowed and the screen runs
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //para no perder CPU
                gifImageView.stopAnimation();

                // Reloads the same default preferences already assigned further down in onCreate.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;

                Intent i = new Intent(M15.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        ImageView imagen8 = (ImageView) findViewById(R.id.ejer8);
        imagen8.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from the string "20", so duration is 20 seconds.
        String seconds = "20";
        duration = Integer.parseInt(seconds);

        //Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when true the banner ends up hidden whatever
        // the other two flags hold, and when false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Example: paused at 12,300 ms left, the new timer runs for 12,300 ms with the
                // same 100 ms tick.
                long remaining = M15.this.timeRemaining;
                // Cancelling any previous timer keeps two timers from updating the label and bar
                // at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (M15.this.isPaused || M15.this.isCanceled) {
                            cancel();
                        } else {
                            M15.this.textView.setText(String.valueOf(l / 1000));
                            // Same scaling as the first timer: with 12,300 ms left and duration
                            // 20, progress is 12300 / 200 = 61.
                            int progress = (int) (l / (duration * 10));
                            M15.this
                                    .progressBar
                                    .setProgress(progress);
                            M15.this.timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        M15.this.onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    //El ejercicio se reinicia
                    String vamos = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but click handlers only run after
                    // onCreate has returned, so it is set by then.
                    ttsManager.initQueue(vamos);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //para no perder CPU
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    //El ejercicio en pausa
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The spoken cue is queued first; the flag then makes the running timer cancel
                // itself on its next tick.
                M15.this.isPaused = true;
            }
        });

        ImageView ejercicioAnterior = (ImageView) findViewById(R.id.left);
        ejercicioAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M15.this.isPaused = true;
                // Both flags are set so the running timer cancels itself before this activity is
                // replaced by P15.
                M15.this.isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //El ejercicio se detiene e inicia el anterior
                    String pausa = getResources().getString(R.string.pausa);
                    String actual = ejercicioName;
                    // Speaks the pause string immediately followed by the exercise name, with no
                    // separator added.
                    ttsManager.initQueue(pausa + actual);
                }

                final Intent i = new Intent(M15.this, P15.class);
                startActivity(i);
                // Passing 0 for both animations switches off the transition between the two
                // screens.
                M15.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView ejercicioSiguiente = (ImageView) findViewById(R.id.right);
        // The forward arrow is hidden, so from this screen the only way on is through the close
        // dialog.
        ejercicioSiguiente.setVisibility(View.GONE);

        //Ventana personalizada
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself inside its constructor, so the reference is
                // not used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);

                //para no perder CPU
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir la app
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //para no perder CPU
                gifImageView.stopAnimation();
                isPaused=true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the other side as progress falls.
        progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);
        // TTSManager needs the activity as its context before any cue can be queued.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        //Tiempo del contador
        long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (M15.this.isPaused || M15.this.isCanceled) {
                    cancel();
                }
                else {
                    M15
                            .this
                            .textView
                            .setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: 20000 / (20 * 10) = 100 at the start, 10000 / 200 = 50 halfway, and
                    // the label shows 10000 / 1000 = 10.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    M15
                            .this
                            .progressBar
                            .setProgress(progress);
                    M15
                            .this
                            .timeRemaining = millisUntilFinished;
                }
            }

            //Fin del contador
            @Override
            public void onFinish() {
                M15.this.onCountdownFinish();
            }
        };
        // The countdown starts at once when the screen opens; no start button is needed.
        countDownTimer.start();

        //Anuncio interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources; the first load is requested at the end of
        // onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if(!mInterstitialAd.isLoaded()) {}

        // Requesting a fresh ad after each close leaves an ad ready for the next show().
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
        // onStart restarts the animation even while the timer is paused, for example after
        // returning from the detail screen; the countdown itself stays paused until continue is
        // pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Salir si pulsamos el botón atras del movil
    @Override
    public void onBackPressed() {
        // The back key never leaves directly; it opens the same confirmation dialog as the close
        // button and pauses the timer.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        //para no perder CPU
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer is running; it resets the display, stops the GIF and
     * plays the end cues.
     */
    private void onCountdownFinish() {
        ProgressBar localProgressBar = this.progressBar;
        // Zeroed explicitly so the bar is empty at the end whatever value the last tick set.
        localProgressBar.setProgress(0);
        this.textView.setText(R.string.end);

        //para no perder CPU
        gifImageView.stopAnimation();

        //alerta wav
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle and spoken "end" are independent switches, and both default to on when the
            // key is missing.
            SoundPool.playWhistle(getApplicationContext());
        }

        //audio end!
        if (sharedPref.getBoolean("voz", true)) {
            String fin = getResources().getString(R.string.end);
            this.ttsManager.initQueue(fin);
        }
    }

    //Dialogo personalizado al cerrar la ventana
    private class DialogCerrarRutina {
        /**
         * Builds a titleless dialog with a transparent window so the layout's own background
         * shows; it can be cancelled by tapping outside or pressing back.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setCancelable(true);
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog2.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog2.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog2.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog2.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing alone leaves isPaused true, so the countdown stays stopped until
                    // continue is pressed on the main screen.
                    dialog2.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The workout screen is started before this activity finishes, so the user
                    // lands there.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class));

                    //********************//
                    //Publicidad
                    //********************//
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    // Stops the running timer on its next tick. This activity is then finished.
                    isCanceled = true;
                    dialog2.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the close icon: the dialog goes away and the exercise stays paused.
                    dialog2.dismiss();
                }
            });

            dialog2.show();
        }
    }

    //Publicidad
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Builds a request with the test-device id added and loads it into the interstitial created in
     * onCreate.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner is loaded only for users without the monthly flag; otherwise it stays hidden
        // and never requests an ad.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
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
        // The banner follows the activity lifecycle, pausing and resuming its ad work with the
        // screen.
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
        // Cancelling here stops the current timer from calling back into a destroyed activity.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
