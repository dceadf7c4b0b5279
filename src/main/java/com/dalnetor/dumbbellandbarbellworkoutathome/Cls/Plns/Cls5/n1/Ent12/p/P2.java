/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF from
 * assets, then counts down 40 seconds on a text view and a progress bar. When the count ends it
 * plays a whistle and speaks the exercise name, as the "pito" and "voz" settings allow, and then
 * starts M2. The pause, continue, back and next controls share the isPaused, isCanceled and
 * timeRemaining fields with the timer: a pause only sets a flag, the running timer cancels itself
 * on its next tick, and continuing builds a new timer from the last remaining time recorded.
 * onStop and onStart use resumeOnStart to halt a running countdown when the screen leaves and
 * restart it when the screen returns. Subscription flags in a private preference file decide
 * whether the bottom banner is loaded or hidden, and whether an interstitial is shown on leaving
 * the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.C5N1E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.DialogInfoClases5Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {
    /**
     * Countdown length in seconds. It sets the first timer's span (duration * 1000 ms) and is the
     * divisor base for every progress value, so changing it rescales both.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or stops the countdown. Timers check it in onTick and
     * cancel themselves, so a pause takes effect at the next 100 ms tick rather than at once.
     */
    private boolean isPaused=false;
    private boolean isCanceled=false;
    /**
     * Milliseconds left as of the last unpaused tick. The continue button restarts from this
     * value, so a pause loses at most the time since that tick.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was running, so that onStart resumes it. A countdown the
     * user paused stays paused after the screen comes back.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preference store holding the "pito" (whistle) and "voz" (voice) switches. Both are
     * read with a default of true, so an unset switch counts as on.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Private preference file for the subscription flags. It is separate from the default store
     * read into sharedPref.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE,
                        MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE,
                        MODE_PRIVATE).edit();
    }

    /**
     * An item never saved reads as false, so an unknown or absent subscription id is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item)
    {

        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously on the calling thread. Its success result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value)
    {
        getPreferenceEditObject().putBoolean(item, value)
                .commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the animation and setting isPaused halts the countdown while the info
                // dialog is open. It only resumes through the continue button.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel1Entreno12(P2.this);
            }
        });

        // ejercicio0Name is spoken when the back arrow opens M1. ejercicioName is spoken when this
        // step advances to M2.
        ejercicio0Name = P2.this.getResources().getString(R.string.z11);
        ejercicioName = P2.this.getResources().getString(R.string.z15);
        ejercicioDesc = P2.this.getResources().getString(R.string.Desc_z15);
        ejercicioVideo = "SzlE8B9SV6U";

        ejercicioGif = "z15.gif";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before it is handed to the view. If the
            // asset cannot be read, the exception is dropped and the view stays without an
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ic = (ImageView) findViewById(R.id.ejer2);
        ic.setImageResource(R.drawable.ic_ejercicios);
        ic.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView back = (ImageView)findViewById(R.id.image);
        back.setImageResource(R.drawable.clases_05);

        // Final copies are taken so the click listener below can capture them. They are sent as
        // the "desc", "titulo", "gif" and "video" extras of DetailActCls.
        final String desc = ejercicioDesc;
        final String titu = ejercicioName;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("desc", desc);
                intent.putExtra("titulo", titu);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides this branch. If it is set, the banner is hidden whatever
        // the inner checks return. If it is not set, the ad is requested, even when the biyearly
        // or yearly flag is set.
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


        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the falling progress value shrink from the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Ticks every 100 ms. Each tick shows whole seconds left (millisUntilFinished / 1000
        // truncates, so 12,900 ms shows 12). The progress is millisUntilFinished / (duration *
        // 10): with 40 s the divisor is 400, so 40,000 ms gives 100, 20,000 ms gives 50 and the
        // last tick gives near 0.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    this.cancel();
                }else{
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioname = ejercicioName;
                    ttsManager.initQueue(ejercicioname);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                // Aplicamos la transicion
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same affinity
                // after starting M2, so back navigation does not return to earlier steps.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button, like the back key, opens the exit dialog and pauses.
                // Dismissing the dialog does not resume; only the continue button restarts the
                // countdown.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String message=       //Link to the app in google play.
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also reached from onStart through performClick, so returning to the screen
                // speaks the continue phrase when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = P2.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                long time = timeRemaining;
                // The old timer is cancelled before it is replaced, so two timers never update the
                // same text, progress bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer spans only the stored remaining time, but progress still divides
                // by duration * 10. For example, resuming at 15,000 ms continues the bar from 37
                // rather than restarting it at 100.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused|| isCanceled){
                            this.cancel();
                        }else{
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        }
                    }

                    // This path plays the whistle and speaks the exercise name as the "pito" and
                    // "voz" settings allow.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioname = ejercicioName;
                            ttsManager.initQueue(ejercicioname);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this,M2.class);
                        startActivity(intent);
                        // Aplicamos la transicion
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause2 = (ImageView)findViewById(R.id.pausa);
        pause2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = P2.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
            }
        });
        ImageView atras = (ImageView)findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself at its next tick, so it
                // cannot reach onFinish and start M2 after this screen has moved on to M1.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioname = ejercicio0Name;
                    ttsManager.initQueue(ejercicioname);
                }

                // Back and next end with finish(), which closes only this activity. The timer's
                // own finish uses finishAffinity.
                Intent intent = new Intent(P2.this,M1.class);
                startActivity(intent);
                // Aplicamos la transicion
                overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView siguiente = (ImageView)findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead goes to the same M2 step as a finished countdown, but without the
                // whistle.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioname = ejercicioName;
                    ttsManager.initQueue(ejercicioname);
                }
                Intent intent = new Intent(P2.this,M2.class);
                startActivity(intent);
                // Aplicamos la transicion
                overridePendingTransition(0,0);
                finish();
            }
        });

        // The interstitial is created for every user and then loaded. It is shown only from the
        // exit dialog, and only when the monthly flag is not set.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed interstitial triggers a new load, so an ad is ready if the exit path
                // is taken again.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue programmatically reuses its path: it cancels any old timer and
            // builds a new one from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    // método sobreescrito cuando la aplicación
    // pasa a segundo plano
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. The timer is cancelled
        // directly because no further ticks may arrive to see isPaused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity stays open behind the exit dialog with
        // the countdown paused.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // mBottomBanner is assigned for subscribers too, so the hidden banner still receives
            // resume, pause and destroy calls.
            mBottomBanner.resume();
        }
    }

    /**
     * Called when the activity is paused
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    ///INTER
    private InterstitialAd mInterstitialAd;

    private void requestNewInterstitial() {
        // This uses the same test-device setup as the banner request. The load result is reported
        // only through the listener set in onCreate.
        AdRequest adRequest3 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest3);
    }


    /**
     * Builds and shows the exit dialog in its constructor, so callers only write new
     * DialogCerrarRutina(context). The dialog is cancelable, so touching outside it or pressing
     * back also dismisses it and leaves the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView mCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button mSalir= (Button) dialog.findViewById(R.id.buttonSalir);
            final Button mContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            mCerrar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    dialog.dismiss();
                }
            });

            mSalir.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {

                    // finishAffinity runs before startActivity, so C5N1E12 opens as the screen
                    // left after this routine's activities are closed.
                    finishAffinity();
                    // Iniciamos el sgte activity
                    startActivity(new Intent(getApplicationContext(), C5N1E12.class));

                    // As in onCreate, only the monthly flag matters. Without it the interstitial
                    // is shown over the newly started screen, and with it nothing is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so any later tick stops the timer instead of
                    // advancing to M2.
                    isCanceled=true;
                }
            });

            mContinuar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
