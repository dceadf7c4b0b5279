/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 35-second countdown that drives a text counter and a rotated progress bar. Pause, info,
 * detail, share, close and back all set isPaused (back and the dialog's exit also set isCanceled),
 * and the running CountDownTimer cancels itself on its next tick when it sees either flag. The
 * continue button then builds a new timer from timeRemaining, the value of the last tick. Spoken
 * cues through TTSManager and a whistle depend on the "voz" and "pito" default preferences. The
 * banner and the interstitial are skipped when the monthly subscription flag in MyPrfDB is true.
 * Leaving goes either back to P15 or, through the close dialog, to Clase6Nivel1Entreno1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    /**
     * Named preference file holding the subscription flags, separate from the default preferences
     * that hold voz and pito.
     */
    public static final String PREF_FILE = "MyPrfDB"; // name of preference
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Filled in onCreate and handed to the detail screen; ejercicioName is also spoken by the back
     * button.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Countdown length in seconds, also used as the base of the progress divisor.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Every tick checks both flags, and either one makes the running timer cancel itself, so
     * setting them is how the screen stops counting.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled; the continue button restarts from
     * here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    /**
     * Mode 0 is MODE_PRIVATE; both helpers open the same file on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false when the key was never stored, so a user with no saved flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String PREF_KEY) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(PREF_KEY, false); // false is just a default value
    }
    public void saveSubscribeItemValueToPref(String PREF_KEY, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the value is stored when this returns.
        editor.putBoolean(PREF_KEY, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoRutinas = findViewById(R.id.buttonInfoClases);
        buttonInfoRutinas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused before the info dialog opens; the dialog's constructor
                // receives this activity.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno1 dialogInfoRutinas = new DialogInfoClases6Nivel1Entreno1(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo ="sFNgGBd9M7w";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        final ImageView buttonFoto = findViewById(R.id.image);
        buttonFoto.setImageResource(R.drawable.clases_06);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is given to the view; if opening or
        // reading fails, the exception is ignored and no animation shows.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //MANDAR DATOS A ACTIVITY VER DETALLE DEL EJERCICIO
        final String titulo1 = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        final LinearLayout ejercicios = findViewById(R.id.info);
        ejercicios.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);

                isPaused = true;
                // Passes the exercise fields under the keys titulo, desc, gif and video, after
                // setting isPaused so the timer does not run behind the detail screen.
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        final ImageView ejercicio1 = findViewById(R.id.ejer15);
        ejercicio1.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, which gives a first timer of 35000 ms.
        duration = Integer.parseInt("35");

        //ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //No ADS para miembros
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly key decides here: when it is true the banner is hidden and never
            // loaded, whatever the biyearly and yearly keys hold; when it is false the banner is
            // loaded.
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

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milliseconds = timeRemaining;
                // Any previous timer is cancelled before a new one replaces it, so pressing
                // continue twice does not leave two timers updating the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing takes effect lazily: the flag is only seen here, so the timer
                        // stops within one 100 ms tick and timeRemaining keeps the last value
                        // shown.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration * 10 turns the remaining milliseconds into a 0
                            // to 100 share of the full time: with 35 s the divisor is 350, so
                            // 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speech is on unless the voz preference was stored as false.
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled directly; it stops on its next tick when it sees this
                // flag.
                isPaused = true;
            }
        });

        ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set as well as isPaused, so the timer stops while P15 opens.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.pausa);
                    String exercise = ejercicioName;
                    ttsManager.initQueue(text + exercise);
                }

                // Opens P15 without a transition animation and finishes this screen, so going back
                // does not return here.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSiguiente = findViewById(R.id.right);
        // No forward button is offered on this screen.
        buttonSiguiente.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the dialog at once, and the countdown is
                // paused while the user decides.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // progressBar, textView and ttsManager are assigned here, after the listeners that use
        // them but before the first timer starts, because onTick writes to the first two and the
        // handlers speak through the last.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks in the opposite direction as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long milliseconds = duration * 1000;
        // The first timer runs the full duration with the same tick logic as the one built by the
        // continue button.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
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
        };
        countDownTimer.start();

        //ADS VIDEO
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each close requests a fresh ad, so one can be loaded for the next show.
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
        // Restarts the GIF whenever the screen becomes visible again, matching the stop in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Dialog CERRAR RUTINA
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches its end: it resets the bar to 0, shows the end text, stops
     * the GIF, and plays the whistle and the spoken end cue unless their preference is false.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    //ANUNCIOS BOTTOMS
    private void setUpBottomBanner() {
        // The same DEVICE_ID is added as the test device for both the banner and the interstitial
        // requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // Stops the ticks once the activity is gone, since onTick writes to its views.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //ANUNCIOS VIDEOS
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the close dialog in its constructor; callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background leaves only the layout's own content drawn,
            // without the default dialog background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the continue button on the screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity finishes this activity and those below it in the task, then
                    // Clase6Nivel1Entreno1 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                    //ADS
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // As with the banner, the interstitial is shown only when the monthly key
                        // is false.
                        mInterstitialAd.show();
                    }
                    // Without this, the countdown would keep running until onDestroy.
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
    }
}
