/*
 * Runs one timed exercise step of a workout routine. It shows the exercise title and an animated
 * GIF from assets, then counts down 40 seconds on a numeric display and a progress bar, and moves
 * on to M2 when the count ends. The buttons and lifecycle callbacks share the isPaused, isCanceled
 * and timeRemaining fields with whichever countdown is running: setting a flag makes that timer
 * cancel itself on its next tick, and the continuar button starts a new timer from timeRemaining.
 * Subscription flags in the MyPrfDB preferences decide whether the bottom banner loads and whether
 * an interstitial shows when the user leaves the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.C4N1E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.DialogInfoClases4Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Set once in onCreate: ejercicio0Name is spoken when going back to M1, and ejercicioName is
     * the screen title and is spoken when moving on to M2.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Exercise length in seconds; it is also the divisor for the progress value, so changing it
     * keeps the bar scaled to the full period.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the buttons and read by every timer on each tick; if either flag is true, the running
     * timer cancels itself on its next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick of a running timer; continuar starts its new timer
     * from this value, so the count resumes where the display stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only after onStop has paused a countdown that was running, which tells onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no saved subscription is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String Item){
        return getPreferenceObject().getBoolean(Item, false);
    }

    /**
     * commit writes synchronously; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String Item,boolean Value){
        getPreferenceEditObject().putBoolean(Item, Value).commit();
    }

    /**
     * Builds the screen, starts the countdown at once and wires every button; the timers and click
     * handlers rely on the views and fields assigned here.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageInfo= findViewById(R.id.buttonInfoClases);
        imageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation and the countdown are both paused before the info dialog opens;
                // only continuar resumes them.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases4Nivel1Entreno7 dialog = new DialogInfoClases4Nivel1Entreno7(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString( R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // The shared layout has five exercise markers, and this step hides all of them.
        ImageView ejer11=findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12=findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13=findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14=findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15=findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        // If the asset cannot be read, the GIF view stays empty and the countdown still runs.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2=findViewById(R.id.ejer2);
        ejer2.setImageResource((R.drawable.ic_ejercicios));
        // SRC_IN keeps the icon's shape but replaces its colors with colorRojo.
        final int colorEjer2 = ContextCompat.getColor(getApplicationContext(),R.color.colorRojo);
        ejer2.setColorFilter(colorEjer2, PorterDuff.Mode.SRC_IN);

        ImageView image=findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // These final copies are captured by the listener below and passed to DetailActCls as the
        // extras titulo, desc, gif and video.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String Video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gif);
                intent.putExtra("video",Video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag changes the outcome here: when it is true the banner is hidden,
        // otherwise a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView timer = findViewById(R.id.textPausa);
        timer.setText(R.string.preparate);

        // The default preferences hold the "pito" switch for the whistle and the "voz" switch for
        // spoken text, and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");;
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 × 1000 = 40000 ms, with a tick every 100 ms.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {

                // Verifica si el temporizador está pausado o cancelado
                if (isPaused||isCanceled) {
                    // Detiene este temporizador; "continuar" crea uno nuevo con el tiempo restante
                    cancel();
                    return;
                }

                // Integer division truncates, so 25900 ms shows "25".
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Dividing by duration × 10 = 400 turns the time left into a percentage: 40000 ms
                // gives 100, 20000 ms gives 50 and 399 ms gives 0.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Almacena el tiempo restante
                timeRemaining = millisUntilFinished;
            }

            // When the count ends, the whistle plays and the exercise name is queued for speech.
            // M2 then starts with no transition animation, and finishAffinity closes this activity
            // together with those below it in the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }if (sharedPref.getBoolean("voz",true)) {
                String text = ejercicioName;
                ttsManager.initQueue(text);
            }
                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }
                .start();

        // Opens the exit dialog and pauses; closing the dialog does not resume the countdown, so
        // continuar must still be pressed.
        ImageView imageViewClose = (ImageView) findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogo = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView imageViewShare = (ImageView) findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing also pauses, because the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imageViewRestart = (ImageView) findViewById(R.id.continuar);
        imageViewRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume, restarts the animation and clears both flags. It then
                // cancels any existing timer before creating a new one from timeRemaining, so that
                // only one timer updates the display and calls onFinish.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Continuar la animación
                gifImageView.startAnimation();

                // Establecer el estado del temporizador en no pausado
                isPaused = false;
                isCanceled = false;

                // Continuar el temporizador desde donde se dejó de pausar
                long timeRemainingMillis = timeRemaining;

                // Reanudar el temporizador con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Verificar si el temporizador está pausado
                        if (isPaused||isCanceled) {
                            cancel(); // Pausar el temporizador si está en pausa
                            return;
                        }

                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // duration is still 40, so progress is measured against the full 40000 ms
                        // and the bar continues from where it stopped.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Almacena el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }
                    // Like the first timer's onFinish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView imageViewPause = (ImageView) findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the animation and sets the flag; the running timer cancels itself on
                // its next tick and keeps the timeRemaining from its last tick.
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer cancels itself instead of going on
                // after this activity finishes.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward opens M2 as a finished countdown does, but without the whistle
                // and with finish() rather than finishAffinity.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloading after each close gives the next exit through the dialog a freshly loaded
            // ad to show.
            public void onAdClosed() {
                // Load the next Interstitial.
                requestNewInterstitial();
            }
        });
        // Initiate a request to load an Ad.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        // The animation restarts every time the activity becomes visible. If onStop paused a
        // running countdown, the flag is cleared and continuar is clicked in code, which also
        // speaks the resume text when voice is on.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused here, so one the user paused stays
        // paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back never leaves directly: it opens the exit dialog and pauses, just like the close button.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    /**
     * The constructor builds and shows the dialog itself, so callers only create an instance.
     * setCancelable(true) lets back dismiss it, and that leaves the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // buttonSalir (held in buttonCancel) leaves the routine and returns to C4N1E7.
            // buttonContinuar only closes the dialog.
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity runs before C4N1E7 is started. The interstitial is shown only
                    // when the monthly flag is false, and isCanceled is set last.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled=true;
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
    private void requestNewInterstitial() {
        // Every interstitial request marks DEVICE_ID as a test device, as the banner request does.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner() {
        // Loads the banner once; both listener callbacks are empty, so load and close events
        // trigger nothing.
        AdRequest adRequset = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequset);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        // The banner is forwarded the activity lifecycle: resumed here, paused in onPause and
        // destroyed in onDestroy, and each call is guarded against a null view.
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!= null)
            mBottomBanner.destroy();
    }
}
