/*
 * Runs a 45-second timed exercise screen: it shows the exercise title, an animated GIF read from
 * the app's assets, a seconds label and a progress bar, then starts M6 and closes the task's
 * activities when the countdown ends. The pause, resume, close, back, info, share and navigation
 * controls all work through the shared isPaused and isCanceled flags, which each timer tick checks
 * before it touches the views, so a timer stops itself on its next tick once either flag is set.
 * Resuming replaces the timer with a new one seeded from timeRemaining. onStop and onStart use
 * resumeOnStart so that leaving the screen pauses the count and coming back resumes it. A banner
 * ad is loaded unless the monthly subscription flag in PREF_FILE is set, and an interstitial ad is
 * reloaded after every close.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by pause, close, back, info and share; cleared only by the resume button. While true,
     * timer ticks cancel the timer instead of updating the label and bar.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through navigation or the exit dialog, so a timer that ticks
     * again cancels itself rather than writing to views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; the resume button seeds its new timer with this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a count that was not
     * already paused by the user.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds; it sets the timer length and is also the divisor base for
     * the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;


    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is the private mode, so these flags are visible only to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        // commit writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    private GifImageView gifImageView;

    /**
     * Builds and shows the exit-confirmation dialog as soon as it is constructed; callers only
     * need to create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the system back key dismisses the dialog the same way the close
            // button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until the
                    // resume button is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and the ones below it in the task before
                    // the entry screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag in PREF_FILE is
                        // false.
                        mInterstitialAd.show();
                    }
                    // Stops any timer still alive at its next tick, so it cannot finish and start
                    // M6 after the user chose to exit.
                    isCanceled = true;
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
    @Override
    public void onBackPressed() {
        // Back never closes the screen directly, because super is not called; it asks for
        // confirmation and pauses the GIF and timer instead.
        DialogCerrarRutina dialogo = new DialogCerrarRutina (P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so rotation does not recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the countdown does not run out while the info dialog is open.
                DialogInfoClases6Nivel3Entreno15 dialogo = new DialogInfoClases6Nivel3Entreno15(
                        P6.this);
            }
        });

        //Valores Ejercicio
        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        // Iniciar mostrar GIF ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes; if the
            // asset cannot be read, the view stays empty and the rest of the screen still loads.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //FinalizarGif
        // Iniciar mostrar Imagen Ejercicio
        ImageView ejer = (ImageView)findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color, keeping its shape.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the title, description, GIF asset name and video id to the detail screen
                // under fixed keys; the timer is paused so it does not expire while that screen is
                // in front.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video",ejercicioVideo);
                startActivity(intent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false; otherwise it is removed from
        // the layout with GONE.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        }else{
            mBottomBanner.setVisibility(View.GONE);
        }

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        //Start
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the literal gives 45 seconds, so timerDuration below is 45 * 1000 = 45000 ms,
        // with a tick every 100 ms.
        duration = Integer.parseInt("45");

        progressBar =  findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes its filled part shrink from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech helper is initialised here, before any handler or timer callback queues text
        // on it.
        ttsManager.init(this);

        long timerDuration = duration * 1000;
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division floors the seconds, e.g. 44999 ms shows 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining time to 0..100: 45000 / 450 =
                    // 100 at the start, 22500 / 450 = 50 halfway, and 0 at the end. The long
                    // literal keeps the divisor in long arithmetic.
                    int progress = (int) (millisUntilFinished / (duration * 10L));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    // Cancelling from inside the tick is how pause and leave take effect, since
                    // those handlers only set flags.
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both settings default to true, so the whistle plays and the name is spoken
                // unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }
                progressBar.setProgress(0);
                // Starts M6 with no transition animation, then finishAffinity clears this activity
                // and those below it in the task.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();
        // Button cerrar
        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogo = new DialogCerrarRutina (P6.this);
                gifImageView.stopAnimation();
                // Same as onBackPressed: the dialog shows and the GIF and countdown pause until
                // the user resumes.
                isPaused = true;
            }
        });
        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the system share chooser, so the count does not run while
                // another app is in front.
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // The chooser lets the user pick the app that receives the plain-text link.
                startActivity(Intent.createChooser(sharingIntent,"Share with"));
            }
        });
        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the paused timer and builds a new one from timeRemaining. Both
                // timers share the same flags and the same end path.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer keeps the original duration for the progress divisor, so with
                // 20000 ms left the bar resumes at 20000 / 450 = 44 rather than at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10L));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }
                    // Like the first timer, this end path follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer stops itself on its next tick, at
                // most 100 ms later.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the old timer; finish rather than finishAffinity keeps
                // the earlier activities in the task.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The name spoken here is the one read from z28, while the forward button and
                    // the timer's end speak the current exercise name.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown and goes straight to M6, the same target the
                // timer reaches at zero.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* AD Inter */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each close triggers a new load, so a fresh ad is requested for the next time the exit
        // dialog shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here at creation, well before the exit dialog can ask to show the
        // ad.
        requestNewInterstitial();
        /* AD Inter */
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on first start too, when resumeOnStart is false, so it only restarts the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the resume button's own handler, so the timer is rebuilt from
            // timeRemaining and the resume phrase is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running count is marked for auto-resume; a count the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here, because no tick may arrive to see the flag
            // before the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private void requestNewInterstitial() {
        // The same builder and device id are used for both ad requests in this class.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //BANNER
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called; both callbacks are empty, so load and
        // close events have no effect.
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
        // The banner's lifecycle follows the activity's resume, pause and destroy; the null checks
        // cover a call before onCreate has set the field.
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
