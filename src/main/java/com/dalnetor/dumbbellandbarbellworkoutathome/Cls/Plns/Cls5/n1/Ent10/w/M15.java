/*
 * Runs one timed exercise screen with a 20-second countdown, a looping exercise GIF, a seconds
 * label and a progress bar, plus optional voice prompts and a whistle at the end. The pause, info,
 * share, close and back actions set isPaused, and the previous button sets isCanceled. The running
 * timer checks these flags on each tick and cancels itself, while timeRemaining keeps the last
 * ticked value so that continue can start a fresh timer from it. Subscription booleans in the
 * MyPrfDB preferences file decide whether the bottom banner is loaded and whether the interstitial
 * ad is shown on exit. Voice and whistle switches are read from the default shared preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.C5N1E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.DialogInfoClases5Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    /**
     * Registered as a test device in both the banner and the interstitial ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preferences file that holds the subscription booleans, keyed by the ids
     * from SubsActivity.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * The four exercise fields are filled in onCreate and passed as extras to DetailActCls when
     * the info box is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate before the first timer starts, so every click handler
     * and onCountdownFinish can queue speech through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds; it scales the first timer (seconds times 1000 ms) and the
     * progress formula in both onTick bodies.
     */
    private int duration;
    /**
     * Read on every tick; once true, the timer cancels itself at its next 100 ms tick and stays
     * stopped until continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the previous button and by the exit dialog, so a timer still ticking while this
     * activity closes stops without touching the views again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; it starts at 0 and only onTick updates it, so continue
     * resumes from exactly where the countdown stopped.
     */
    private long timeRemaining = 0;
    /**
     * Only one timer is meant to run: continue cancels the current one before replacing it, and
     * onDestroy cancels whatever is left.
     */
    private CountDownTimer countDownTimer;
    private InterstitialAd mInterstitialAd;

    //SharedFreferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; the application context lets the same file be read no matter
        // which activity asks.
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref( String id ){
        // A key that was never stored reads as false, so a user without a saved purchase counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(id, false);
    }
    public void saveSubscribeItemValueToPref(String id, boolean value){
        // commit writes the change synchronously before returning.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen orientation always portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // button info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Tapping info stops the GIF and pauses the timer; nothing resumes it when the dialog
        // closes, so the user must press continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno10(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // Ejercicio
        TextView my_text = findViewById(R.id.titulo);
        my_text.setText(ejercicioName);
        ImageView myimage = findViewById(R.id.image);
        myimage.setImageResource(R.drawable.clases_05);

        // Gif view
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory as bytes; if the asset cannot be opened, the
            // view is left without an animation and the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // more info box
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // The listener captures final copies of the exercise fields and sends them to the detail
        // screen, pausing the timer first.
        LinearLayout myLayout = findViewById(R.id.info);
        myLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref= PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent myIntent = new Intent(M15.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo); //Optional parameters
                myIntent.putExtra("desc", desc); //Optional parameters
                myIntent.putExtra("gif", gif); //Optional parameters
                myIntent.putExtra("video", video); //Optional parameters
                M15.this.startActivity(myIntent);
            }
        });

        ImageView ejer = findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_tool_8);

        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // With duration 20, the first timer counts 20 * 1000 = 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: if it is true the banner is hidden and no ad is
        // requested, and if it is false the banner is loaded.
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

        // Continuar ejercicio
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // countdown
                long timeToCount = timeRemaining;
                // timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed because a cancelled one is not restarted; its body mirrors
                // the first timer built later in onCreate.
                countDownTimer = new CountDownTimer(timeToCount, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The same progress formula as the first timer; for example, at 10000
                            // ms left with duration 20 it gives 10000 / 200 = 50.
                            int finPr = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(finPr);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // tts
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Pause ejercicio
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // tts
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Anterior ejercicio
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the current timer cancel on its next tick even after
                // this activity has finished.
                isPaused = true;
                isCanceled = true;
                // tts
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejer =  ejercicioName;
                    // The prompt and the exercise name are joined with no separator between them.
                    ttsManager.initQueue(text+ejer);
                }

                Intent detailIntent = new Intent(M15.this, P15.class);
                M15.this.startActivity(detailIntent);
                // Passing 0 and 0 turns off the enter and exit animations, so the switch to P15
                // looks instant.
                M15.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right1 = findViewById(R.id.right);
        // The next-exercise arrow is hidden, so from this screen the user can only go back or
        // exit.
        right1.setVisibility(View.GONE);

        // Cerrar Rutina
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // needed afterwards.
                DialogCerrarRutina myDialog = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Ejercicio
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Crear conección entre Textviws y id tiempo seundos, Progreso
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it drains from the opposite end as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // tts
        ttsManager = new TTSManager();
        // Must run before any handler calls initQueue, which is why it sits ahead of the first
        // timer start.
        ttsManager.init(this);

        // timer
        long timeToCount = duration * 1000;
        countDownTimer = new CountDownTimer(timeToCount, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: at 19999 ms left the label shows 19, and it
                    // reads 0 during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The milliseconds left are divided by duration*10, which turns them into a
                    // percentage: 20000 / 200 = 100 at the start, falling toward 0.
                    int finPr = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(finPr);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources, so changing it needs no code change.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial closes, the listener requests the next one, so a later show has
        // a fresh ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                    // Load the next interstitial.
                    requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility: it starts in onStart even while the timer is still paused,
        // and it stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Popup Cerrar Rutina
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the timer and opens the confirm dialog, where only
        // the exit button finishes the activity.
        DialogCerrarRutina myDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing back dismisses it
            // without resuming the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar;
            Button buttonSalir;
            Button buttonContinuar;
            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Opens the workout overview screen C5N1E10 before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), C5N1E10.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial shows only when the monthly flag is false, matching the
                        // banner rule in onCreate.
                        mInterstitialAd.show();
                    }
                    // This stops the running timer at its next tick; then the dialog is dismissed
                    // and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Called once the countdown runs out; it empties the bar, shows the end text, stops the GIF,
     * then plays the whistle if "pito" is on and speaks the end text if "voz" is on, both
     * defaulting to true.
     */
    private void onCountdownFinish() {
        // progress
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // pito
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        //tts
        if(sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }

    }

    private void requestNewInterstitial() {
        // Each request marks DEVICE_ID as a test device, so ads on that device are served as test
        // ads.
        AdRequest mInterstitialAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(mInterstitialAdRequest);
    }

    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The ad request is sent before the listener is set; the listener's callbacks take no
        // action.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner can be hidden but is still assigned in onCreate, so it is paused, resumed and
        // destroyed with the activity in either case.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when the activity is paused. */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or onFinish touches views or speech after the activity is
        // destroyed.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
