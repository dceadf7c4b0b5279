/*
 * Runs one timed step of a workout routine: a "get ready" countdown that shows the exercise GIF
 * from assets, the seconds left and a draining progress bar, then opens M6. The countdown is
 * steered through the shared isPaused and isCanceled flags, which every tick checks. When either
 * flag is set, the running timer cancels itself. Continue then builds a new timer from
 * timeRemaining. onStop and onStart pause the countdown and resume it through resumeOnStart. The
 * banner and interstitial ads are only used when the stored monthly subscription flag is false,
 * and speech and whistle cues follow the "voz" and "pito" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.C4N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.DialogInfoClases4Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * These two flags are read by each tick of whichever timer is active. Setting either one makes
     * that timer cancel itself on its next tick, and this is how the buttons, the close dialog and
     * onStop halt the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last unpaused tick. Continue restarts the countdown from
     * this value, so every running tick must update it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was actually running, and consumed once by onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * These fields are filled in onCreate. ejercicio0Name is spoken when stepping back to M5, and
     * ejercicioName when moving on to M6.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Names the file that holds the subscription flags. The helpers below open it with mode 0
     * (private) on every call.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a user with no saved subscription is
     * treated as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key_name) {
        return getPreferenceObject().getBoolean(key_name, false);
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String key_name, boolean value) {
        getPreferenceEditObject().putBoolean(key_name, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);;
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById( R.id.buttonInfoClases );
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the GIF and the countdown. Only the Continue
                // button on this screen starts them again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno3(P6.this);
            }
        });

        // The exercise data is fixed here. The next step announces ejercicioName, while
        // ejercicio0Name belongs to the previous step.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        TextView ejerTitulo = findViewById( R.id.titulo );
        ejerTitulo.setText(ejercicioName);

        this.gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // If the GIF asset cannot be opened or read, the IOException is ignored. The screen then
        // shows no animation, but the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = findViewById( R.id.ejer6 );
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById( R.id.image );
        image.setImageResource(R.drawable.clases_04);

        // The listener below passes these values to DetailActCls as the extras "titulo", "desc",
        // "gif" and "video", which the detail screen presumably reads by those keys.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout layoutInfo;
        layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the nested biyearly and
        // yearly checks only hide it again. With the monthly flag false, the banner loads whatever
        // the other flags hold.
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


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The "pito" and "voz" settings live in the default preferences, not in PREF_FILE. Both
        // count as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is in seconds. It is used both for the initial length and as the divisor
        // that scales ticks to progress.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its fill shrinks from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // init
        long timeInMilliseconds = duration*1000;
        // With duration 10, the timer is built with 10000 ms and a tick interval of 100 ms.
        countDownTimer = new CountDownTimer(timeInMilliseconds,100) {
            public void onTick(long timeLeft) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeLeft / 1000));

                    // Dividing by duration*10 maps the remaining milliseconds onto 0..100. For
                    // example, timeLeft 10000 gives 10000/100 = 100, and 4300 gives 43.
                    int progress = (int) (timeLeft / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = timeLeft;
                } else {
                    // A paused or canceled timer stops itself here. It is never restarted;
                    // Continue replaces it with a new instance.
                    cancel();
                }
            }

            // The whistle and the next exercise's name are queued first. Then M6 opens without an
            // animation, and finishAffinity closes this activity together with the activities
            // below it in the task that share its affinity.
            public void onFinish() {
                if(sharedPref.getBoolean("pito",true))
                    SoundPool.playWhistle(getApplicationContext());
                if(sharedPref.getBoolean("voz",true)) {
                    String et = ejercicioName;
                    ttsManager.initQueue(et);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById( R.id.buttonClose );
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Closing does not leave the screen directly. It shows the confirmation dialog and
                // pauses the GIF and the countdown.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById( R.id.buttonShare );
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById( R.id.continuar );
        buttonContinuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Continue announces the resume, clears both flags and builds a fresh timer. It is
                // also reused by onStart through performClick.
                if(sharedPref.getBoolean("voz",true)) {
                    String et = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(et);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume the countdown from where it was paused
                long remainingMilliseconds = timeRemaining;
                // The old timer is cancelled before the field is replaced, so it cannot keep
                // ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved remainder, but progress is still scaled by
                // the full duration. For example, 4300 ms left shows "4" and progress 43.
                countDownTimer = new CountDownTimer(remainingMilliseconds,100) {
                    public void onTick(long timeLeft) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeLeft / 1000));

                            int progress = (int) (timeLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeLeft;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true))
                            SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz",true)) {
                            String et = ejercicioName;
                            ttsManager.initQueue(et);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById( R.id.pausa );
        buttonPausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Pause only stops the GIF and sets the flag. The timer notices on its next tick
                // and cancels itself, leaving timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String et = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(et);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the current timer cancel itself on its next tick
                // instead of finishing and opening M6 after this activity moves back to M5.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String et = ejercicio0Name;
                    ttsManager.initQueue(et);
                }
                // Unlike the timer's finish, stepping back uses finish(), so only this activity is
                // closed.
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead stops the timer the same way and opens M6 without waiting for the
                // countdown.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String et = ejercicioName;
                    ttsManager.initQueue(et);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // interstitial shown when leaving the routine; reloaded after each close
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, the next one is requested, so a later exit can
        // show an ad again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load is started here, so an ad can be ready before the close dialog's exit
        // button is pressed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a resume happens once per stop. The click
        // reuses Continue's restart logic, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is marked for resuming. A countdown the user paused stays
        // paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly rather than left to cancel itself on its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the same confirmation dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the bottom banner. Both listener callbacks are empty, so loading and closing the
     * banner trigger nothing here.
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. requestNewInterstitial builds its
        // request the same way.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the lifecycle forwarding. The banner is found in onCreate even
        // when it is hidden, so it is paused, resumed and destroyed along with the activity.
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

    /**
     * Called from onCreate and after each interstitial close, so one ad is requested at a time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building this object shows the dialog straight away. Callers do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, Back or a tap outside dismisses it. Like the close
            // and continue buttons inside it, dismissing leaves the countdown paused until
            // Continue is pressed on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Exiting clears this activity and the ones below it with the same affinity,
                    // then opens C4N2E3. The interstitial is shown only when the monthly flag is
                    // false; the inner checks do nothing.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled is set so any timer still running cancels itself on its next
                    // tick.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
