/*
 * Runs one timed exercise step: it shows the exercise title and a GIF from assets, counts down 40
 * seconds with a text and a progress bar, then announces the exercise and moves on to M6. Pause,
 * info, share, close and back set isPaused, and the running CountDownTimer cancels itself on its
 * next tick. The continue button builds a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart so a countdown that was running when the screen left view resumes on return, while
 * one the user paused stays paused. Banner and interstitial ads load only when the monthly
 * subscription flag in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.C5N1E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.DialogInfoClases5Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    //region Variables
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    /**
     * Added as a test device to every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private AdView mBottomBanner;

    /**
     * Name of the private preferences file that holds the subscription flags; the whistle and
     * voice settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share, close and back actions. The timer's onTick checks it and
     * cancels itself, so the countdown stops within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for the previous or next step or exiting. Like isPaused, it makes the next
     * tick cancel the timer, and it also keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that kept running; the continue button starts its
     * new timer from this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a timer that was still counting, so onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor for the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    //endregion

    //region shared preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        return pref.edit();
        }

    /**
     * Returns false for a key that was never saved, so a user with no stored flag is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemDetails) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeItemDetails, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously; its boolean result is not checked.
        editor.putBoolean(key,value).commit();
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so onStop will not arrange a resume, and the countdown
                // stays stopped after the dialog until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno14(P6.this);
            }
        });



        //region Información del ejercicio
        ejercicio0Name = getResources().getString(R.string.z45);
        // ejercicioName titles the screen, goes to the detail screen and is spoken when this step
        // ends or the right button is pressed.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        TextView textTituloEjercicios = (TextView) findViewById(R.id.titulo);
        textTituloEjercicios.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view. If the asset cannot be opened,
        // the screen carries on with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView imageViewCaloriasFuego = (ImageView) findViewById(R.id.ejer6);
        imageViewCaloriasFuego.setImageResource(R.drawable.ic_ejercicios);

        imageViewCaloriasFuego.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageFondo = (ImageView) findViewById(R.id.image);
        imageFondo.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout buttonInfoEjercicios =(LinearLayout) findViewById(R.id.info);
        buttonInfoEjercicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // As with the info button, leaving for the detail screen keeps the countdown
                // paused on return, because resumeOnStart is never set.
                isPaused = true;
                Intent detailActivity = new Intent(P6.this, DetailActCls.class);
                detailActivity.putExtra("titulo",titulo);
                detailActivity.putExtra("desc",desc);
                detailActivity.putExtra("gif",gifName);
                detailActivity.putExtra("video",videoId);
                startActivity(detailActivity);
            }
        });

        //endregion

        //region Get adViews from layout file
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //endregion

        //region show/hide ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides here. When it is true the banner is hidden whatever
            // the nested biyearly and yearly checks return; when it is false the banner is loaded.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        //endregion

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, which gives a 40000 ms timer below.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms and starts as soon as onCreate runs.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick is how pausing works; the buttons never stop the
                // timer directly.
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 100 down to 0. With 40
                    // s, 40000/400 gives 100 at the start, 20000/400 gives 50 halfway, and the
                    // value reaches 0 below 400 ms. The text shows whole seconds rounded down, so
                    // 39999 ms reads 39.
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // "pito" and "voz" default to true, so the whistle and the voice play unless the
                // user has turned them off.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(P6.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String arrayElemento = ejercicioName;
                    ttsManager.initQueue(arrayElemento);
                }

                progressBar.setProgress(0);
                Intent siguiente = new Intent(P6.this,  M6.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those beneath it in the task that
                // share its affinity. The left and right buttons finish only this one.
                finishAffinity();
            }
        }.start();
        ImageView textCerrar = (ImageView)findViewById(R.id.buttonClose);
        textCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the object shows the dialog, and the instance is not kept. The dialog's
                // continue button only dismisses it, so the countdown restarts only through the
                // screen's continue button.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonCompartir =(ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is fixed and names this app's package.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+"com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView buttonContinuar =(ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces resuming when voice is on, then restarts the GIF before clearing the
                // flags.
                if (sharedPref.getBoolean("voz",true)) {
                    String arrayContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(arrayContinuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the earlier timer and starts a new one from the saved
                // timeRemaining. Both flags are cleared first so that the new timer's first tick
                // does not cancel it at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer still divides by duration, so the progress scale matches the
                // original. Resuming at 12000 ms shows progress 30, not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end-of-step sequence as the first timer: optional whistle and voice,
                    // empty bar, then M6 with no transition animation.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(P6.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String arrayElemento = ejercicioName;
                            ttsManager.initQueue(arrayElemento);
                        }
                        progressBar.setProgress(0);
                        Intent siguiente = new Intent(P6.this, M6.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView buttonPausar =(ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Only isPaused is set, and there is no navigation; the voice says the pause cue
                // when "voz" is on.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String arrayElemento = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(arrayElemento);
                }
            }
        });
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // arranging a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    // The previous step's name is spoken when going back to M5.
                    String arrayElemento = ejercicio0Name;
                    ttsManager.initQueue(arrayElemento);
                }
                Intent anterior = new Intent(P6.this, M5.class);
                startActivity(anterior);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward opens M6 without waiting for the countdown, and unlike onFinish
                // no whistle is played.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String arrayElemento = ejercicioName;
                    ttsManager.initQueue(arrayElemento);
                }
                Intent siguiente = new Intent(P6.this, M6.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //region interstitial ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an interstitial requested for the next time the close
        // dialog's exit is used.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready before the user exits.
        requestNewInterstitial();
        //endregion
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button reuses its restart logic, including the voice cue when
            // "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is still counting is stopped and marked for resume. A countdown the
        // user paused or a step being left is not touched.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it is non-null by the time onStop runs.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back opens the close dialog instead of leaving the
        // screen.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //region interstitial ads metodo
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //endregion

    //region Setup bottom banner ads
    private void setUpBottomBanner() {
        // Builds the banner request; both listener callbacks are empty, so loading and closing
        // trigger nothing else.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
    //endregion

    //region ads metodos
    @Override
    public void onResume() {
        super.onResume();
        // Passes resume, pause and destroy on to the banner view, which is looked up in onCreate
        // whether or not ads are shown.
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
    //endregion

    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context) {
            // Building the object is enough to show the dialog. The transparent window background
            // leaves only the layout's own look visible.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonCerrar=(ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir=(Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar=(Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity runs before C5N1E14 is started. The interstitial is shown
                    // only when the monthly flag is false, the same rule that decides the banner.
                    // isCanceled then makes any timer still running cancel itself on its next
                    // tick.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E14.class));
                    //region interstitial ads
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Show interstitial ads
                        mInterstitialAd.show();
                    }
                    //endregion
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown was paused when the dialog opened
                    // and stays paused until the screen's continue button is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
