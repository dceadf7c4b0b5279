/*
 * Runs one timed exercise screen of a workout routine. onCreate shows the exercise title,
 * description, asset GIF and video id, then starts a 35-second CountDownTimer that drives a
 * numeric countdown and a reversed progress bar. The pause, close, info and share handlers only
 * set isPaused (and sometimes isCanceled). The running timer sees those flags on its next tick and
 * cancels itself, while timeRemaining keeps the last ticked milliseconds so the continue button
 * can build a new timer from there. Voice cues and a whistle depend on the default preferences
 * "voz" and "pito", and ads are skipped when any of three subscription flags in "MyPrfDB" is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.Clase6Nivel3Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    // Kapitel - Starten und beenden Trainingsplan
    private SharedPreferences sharedPref;
    private TextView textView;
    ImageView ejer10, ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9;
    private int duration;
    private ProgressBar progressBar;
    // Kapitel - Text to Speech // Sprachausgabe TTS
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the exercise; onTick checks it and cancels the timer instead
     * of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen; like isPaused it makes the next onTick cancel the
     * timer, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running onTick, so it is only as fresh as the most recent
     * 100 ms tick; the continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    // Kapitel - Admob Banner + Interstitial
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the flags are visible only to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so with no stored subscription the ads are shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids a rotation recreating the activity, which would run onCreate
        // again and start a second 35-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

       // Kapitel - Info Button
        ImageView infoacc = findViewById(R.id.buttonInfoClases);
        infoacc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and flags the pause before the info dialog opens, so the countdown
                // halts on its next tick while the dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno23(M15.this);
            }

        });
        // Kapitel - Name del ejercicio
        ejercicioName = getResources().getString(R.string.z99);

       // Kapitel - Descripcion
        ejercicioDesc = getResources().getString(R.string.Desc_z99);

       // Kapitel - Gif animation
        ejercicioGif = "z99.gif";

       // Kapitel - Video explicacion
        ejercicioVideo = "eEH107-AsGI";


       // Kapitel - esconde HS
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Only the ejer10 slot is given an icon further down; ejer11 to ejer15 are hidden so they
        // take no space in the layout.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before being handed to the view; if the
            // asset cannot be read, the view stays empty and the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

       // Kapitel - Button Informacion
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                // The detail screen gets the title, description, GIF asset name and video id under
                // the extras "titulo", "desc", "gif" and "video"; the timer stays paused until the
                // continue button is pressed.
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView info = (ImageView) findViewById(R.id.ejer10);
        info.setImageResource(R.drawable.ic_tool_8);

       // Kapitel - Start and finish training
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String gif = "35";
        // The exercise length in seconds. The timer below runs for duration * 1000 ms, and onTick
        // divides by duration * 10 to map the remaining time onto 0 to 100.
        duration = Integer.parseInt(gif);

       // Kapitel  - Admob Banner Initialization
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly, biyearly and yearly flags are all false; any
        // one of them set to true hides it and no ad request is made.
        final boolean isRemovedAds = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isRemovedAds) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            final boolean isRemovedAdbiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isRemovedAdbiyearly) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                final boolean isRemovedAdyearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isRemovedAdyearly) {
                    mBottomBanner.setVisibility(View.GONE);
                } else setUpBottomBanner();
            }
        }

       // Kapitel - Button Continuar
        ImageView mContinuar = findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Holds the milliseconds saved by the last tick before the pause. For example, a
                // pause at 20 s left resumes with a 20000 ms timer.
                long time = timeRemaining;
                // Resuming cancels the old timer and builds a new one from the saved milliseconds
                // rather than restarting it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer. Once a pause or cancel flag is seen,
                        // this timer cancels itself, so it never reaches onFinish.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50, and the bar reaches 0 just before onFinish.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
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
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but it already exists when this
                    // runs because clicks are only delivered after onCreate has returned.
                    ttsManager.initQueue(text);
                }
            }
        });

        // Kapitel - Button Pausa
        ImageView mPausa = findViewById(R.id.pausa);
        mPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Kapitel - Button Izquierda
        ImageView mLeft = findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused makes sure the old timer cancels itself
                // on its next tick even though this activity is finishing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioName);
                }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Passing 0, 0 switches to P15 with no window animation, and finish takes this
                // screen off the back stack.
                M15.this.overridePendingTransition(0, 0);
                M15.this.finish();
            }
        });

       // Kapitel - Button Derecha
        ImageView mRight = findViewById(R.id.right);
        // There is no next-exercise button on this screen, so only the left button moves between
        // screens.
        mRight.setVisibility(View.GONE);

       // Kapitel - Cerrar rutina
        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the dialog at once; the reference is not
                // used after that.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

       // Kapitel - Boton Compartir
        ImageView mShare = findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // An ACTION_SEND plain-text intent sent through a chooser, so the user picks the
                // app that shares the store link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value drain from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // With duration 35 this is 35000 ms, ticked every 100 ms.
        long time = duration * 1000;

        // The views and ttsManager are assigned just above because onTick and onCountdownFinish
        // use them as soon as the timer starts.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The progress value is the remaining time divided by duration * 10, so 35000
                    // ms maps to 100 and 3500 ms maps to 10.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick ends the timer with timeRemaining left at
                    // the previous tick, which the continue button then resumes from.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


       // Kapitel -  Ini.Interstitial Ads  int 1
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Kapitel - Listener para Iterstitial
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Kapitel - Cargar int 1
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ties the GIF animation to the activity being visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //region Kapitel - Cerrar rutina al presionar atrás
    @Override
    public void onBackPressed() {
        // Kapitel - Action when user press the back button
        DialogCerrarRutina dialog = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //endregion

    //region Kapitel - DialogCerrarRutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap; the exercise stays
            // paused either way until the continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Kapitel - Set dialog components
            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Kapitel - Button cerrar dialog
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Kapitel - Boton salir del ejercicio y finalizar rutina
            btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the routine overview before finishing, so the user lands there rather
                    // than on whatever was below this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno23.class);
                    startActivity(intent);
//kapitel - Mostrar interstitial
					// si boton salir es presionado mostrar intersitial al salir de rutina
                    final boolean isRemovedAds = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // Uses the same three subscription checks as the banner: the interstitial is
                    // shown only when all three flags are false.
                    if (isRemovedAds) {

                    } else {
                        final boolean isRemovedAdbiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isRemovedAdbiyearly) {

                        } else {
                            final boolean isRemovedAdyearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isRemovedAdyearly) {

                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Makes sure any timer still running cancels itself on its next tick while the
                    // activity finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Kapitel - Continuar
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses the dialog, so the timer stays paused until the continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });



            dialog.show();
        }
    }
    //endregion

    // Kapitel - Progressbar Countdown Ende
    private void onCountdownFinish() {
        // Runs only from a timer's onFinish. It sets the bar and the text to their final state,
        // because the last onTick can leave a small remainder on the display.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // Kapitel - Plays a whistle when the countdown ends
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Kapitel -  Voice output of TTS Manager  Text varibale calls files from strings.xml
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    // Kapitel - Admob Interstitial request
    private void requestNewInterstitial() {
        // Every load is built with the DEVICE_ID test device. This runs at the end of onCreate and
        // again after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
    }

    // Kapitel - Admob Banner laden
    private void setUpBottomBanner() {
        // listener admob request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        // Called only when no subscription flag is set; the listener callbacks are empty, so
        // loading needs no follow-up here.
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

    // Kapitel - Admob Banner onResume OnPause OnDestroy
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when it is hidden, so the banner is paused
        // and resumed whether or not an ad was loaded.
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
        // Cancelling here stops the active timer, whether it is the first one or one made by the
        // continue button, so no tick or onFinish touches the views after destruction.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
