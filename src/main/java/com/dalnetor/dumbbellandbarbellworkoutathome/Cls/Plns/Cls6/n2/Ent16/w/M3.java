/*
 * Runs one timed exercise screen in a workout sequence. It plays the exercise GIF from assets,
 * counts down a fixed number of seconds on a text timer and a reversed progress bar, speaks voice
 * cues, and then opens the next screen. A CountDownTimer drives the countdown. Pause, skip and the
 * dialogs do not cancel it themselves; they set isPaused or isCanceled, and each tick checks those
 * flags before cancelling. The continue button builds a fresh timer from the last recorded
 * timeRemaining. Subscription flags in a private preference file decide whether ads load, while
 * the default preferences hold the whistle and voice switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Created near the end of onCreate, after the click listeners that use it are attached. Those
     * listeners only run on later clicks, so it is set by the time they fire.
     */
    private TTSManager ttsManager = null;
    /**
     * Read by every tick of the active timer; true makes the timer cancel itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a timer still ticking cancels itself rather than
     * carrying on. The continue button clears it along with isPaused.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran normally; the continue button restarts from this
     * value. It stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to resume
     * automatically.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It also scales the progress value: millis divided by
     * duration times 10 gives a percentage of the full time.
     */
    private int duration; //set duration
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the subscription flags are readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String ITEM_Key) {
        // A key that was never stored reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(ITEM_Key, false);
    }

    public void saveSubscribeItemValueToPref(String ITEM_KEY, boolean value) {
        // commit writes to disk synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(ITEM_KEY, value).commit();
    }

    /**
     * Passed to addTestDevice on every banner and interstitial request this screen builds.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // mostrara el dialogo
        ImageView imageViewInfoClases = findViewById(R.id.buttonInfoClases);
        imageViewInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the GIF and flags the countdown as paused before the info dialog opens.
                // Only the continue button restarts it afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(M3.this);
            }
        });

        // init Variables ejercicio
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);
        // activa las variables en la interfaz
        android.widget.ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);
        android.widget.TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        // gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the read fails, the view
            // stays without an image and the rest of setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /// DetailActCls
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v =  ejercicioVideo;
        android.widget.ImageView imagen3 = findViewById(R.id.ejer3);
        imagen3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, so the countdown stops while the detail screen covers this one.
                Intent int1 = new Intent(M3.this, DetailActCls.class);
                int1.putExtra("titulo", titu);
                int1.putExtra("desc",des);
                int1.putExtra("gif",g);
                int1.putExtra("video",v);
                startActivity(int1);
            }
        });

        // pito y sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration in seconds
        duration = Integer.parseInt("40");

        //init Ads banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden and
        // never loaded; the nested checks can only hide it again. Otherwise a banner request is
        // made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //If user has subscribed to monthly
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { //if user has subscribed for half year
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { //if user has subscribed for a year
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //traducir contador y continuar
        ImageView ru1 = findViewById(R.id.continuar);
        ru1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //start count down
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The previous timer was cancelled just above, so two timers never update the same
                // views. The new one runs for the remaining milliseconds with 100 ms ticks.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millis) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millis / 1000));
                            // Example with duration 40: at 30000 ms left, 30000 / 400 = 75, so the
                            // bar shows 75, and the text shows 30000 / 1000 = 30.
                            int res = (int) (millis / (duration * 10));
                            progressBar.setProgress(res);
                            timeRemaining = millis;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                //TTS module voice
                if (sharedPref.getBoolean("voz", true)) {              // si esta desactivado no agrega a la cola
                    String tts = getResources().getString(R.string.sn_weiter);
                    // The resume cue is spoken only when the voice switch is on.
                    ttsManager.initQueue(tts);
                }
            }
        });

        //traducir contador y pausa
        ImageView ru2 = findViewById(R.id.pausa);
        ru2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the GIF stops here. The timer keeps running until its next tick sees
                // isPaused and cancels itself, which leaves timeRemaining at the value from the
                // last normal tick.
                gifImageView.stopAnimation();
                // TTS manager anuncia pausa en voz
                if (sharedPref.getBoolean("voz", true)) {              // si esta desactivado no agrega a la cola
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
                isPaused = true;
            }
        });

        //traducir contador y salir a var prct
        ImageView ru3 = findViewById(R.id.left);
        ru3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Sets both flags so the running timer cancels on its next tick instead of
                // reaching onFinish and opening P4 from a screen already closed.
                isCanceled = true;
                //TTS
                if (sharedPref.getBoolean("voz", true)) {              // si esta desactivado no agrega a la cola
                    String tts1 = getResources().getString(R.string.pausa);
                    String tts2 = ejercicioName;
                    // Concatenates the spoken prefix with the current exercise name.
                    ttsManager.initQueue(tts1 + tts2);
                }
                // Opens P3 with no transition animation, then finishes this screen so Back does
                // not return to it.
                Intent int1 = new Intent(M3.this, P3.class);
                startActivity(int1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //traducir contador y ejercicio siguiente
        ImageView ru4 = findViewById(R.id.right);
        ru4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //TTS
                if (sharedPref.getBoolean("voz", true)) {              // si esta desactivado no agrega a la cola
                    String tts1 = getResources().getString(R.string.pausa);
                    String tts2 = ejercicioNext;
                    // Announces the next exercise, the same cue onCountdownFinish speaks.
                    ttsManager.initQueue(tts1 + tts2);
                }
                // Skipping forward leads to P4, the same destination the countdown reaches when it
                // ends.
                Intent int1 = new Intent(M3.this, P4.class);
                startActivity(int1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //close popup
        ImageView ru5 = findViewById(R.id.buttonClose);              // activa cerrar rutina
        ru5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button pauses the GIF and countdown and asks for confirmation instead
                // of leaving right away.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView ru6 = findViewById(R.id.buttonShare);              // activa compartir
        ru6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser, after
                // pausing the workout.
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty from the other side as progress falls from
        // 100 towards 0.
        progressBar.setRotation(180);                                      // barra reversa
        textView = findViewById(R.id.timer);                               // texto (contador)

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //start count down
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millis) {
                // Pausing only sets the flags, and the timer cancels itself on its next tick, up to
                // 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millis / 1000));
                    int res = (int) (millis / (duration * 10));
                    progressBar.setProgress(res);
                    timeRemaining = millis;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

//init Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads a new interstitial after each one closes, so the next show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request a new ad if ad is closed.
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial so it can be shown when the user leaves through
        // the closing dialog.
        requestNewInterstitial();

    }


    //Automatically play GIF in a loop
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts here. A countdown paused by onStop resumes; one the user paused waits
        // for the continue button.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic. It restarts the GIF, clears both flags, builds a
            // timer from timeRemaining and speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is still running. A user pause or a cancel leaves
        // resumeOnStart false, so returning to the screen does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, because the activity is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // on pressing back button
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero. It resets the bar, plays the whistle and speaks the
     * next exercise name if those switches are on, then replaces this screen with P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //TTS
        if (sharedPref.getBoolean("voz", true)) {              // si esta desactivado no agrega a la cola
            String tts1 = getResources().getString(R.string.pausa);
            String tts2 = ejercicioNext;
            ttsManager.initQueue(tts1 + tts2);
        }

        startActivity(new Intent(this, P4.class));
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
                // Each banner request marks the given device as a test device.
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

            // AdMob
            @Override
            public void onResume() {
                super.onResume();
                // The banner is paused, resumed and destroyed with the activity even when it is
                // hidden for subscribers.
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

            private void requestNewInterstitial() {
                // Builds a fresh request each time, both on first load and after every close.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
                mInterstitialAd.loadAd(adRequest);
            }

            /**
             * Builds and shows its dialog inside the constructor, so callers just create it and
             * drop the reference.
             */
            private class DialogCerrarRutina {
                private DialogCerrarRutina(Context context) {

                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Cancelable means Back or a tap outside dismisses it. Like the close icon and
                    // continue button, that leaves the countdown paused until the screen's
                    // continue button is pressed.
                    dialog.setCancelable(true);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                            // Clears this task's activities and then starts the plan screen fresh,
                            // so the whole workout sequence is left.
                            finishAffinity();

                            startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));

                            //show Ad
                            //No ad is shown to monthly subscribers
                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                }
                            } else {
                                // Only users without the monthly flag reach this call to show the
                                // interstitial.
                                mInterstitialAd.show();
                            }
                            // Marks the screen as cancelled, so a timer still ticking cancels
                            // itself and cannot open the next exercise.
                            isCanceled = true;
                        }
                    });

                    buttonContinuar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes only the dialog; isPaused stays true, so the countdown stays
                            // stopped until the screen's continue button is pressed.
                            dialog.dismiss();
                        }

                    });
                    dialog.show();
                }
            }

        }
