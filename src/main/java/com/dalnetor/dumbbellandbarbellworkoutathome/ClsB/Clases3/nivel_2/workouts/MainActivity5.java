/*
 * Runs one timed 35-second exercise of a superset workout. It shows the exercise name and an
 * animated GIF from the app assets, counts down with a progress bar and a seconds label, and gives
 * spoken or whistle cues depending on the "voz" and "pito" preferences. The countdown is steered
 * by the isPaused and isCanceled flags, which the buttons, lifecycle callbacks and exit dialog
 * set; a running timer cancels itself on its next tick once either flag is true, and the continue
 * button starts a fresh timer from timeRemaining. Finishing the countdown or pressing next opens
 * Pause_6, previous opens Pause_5, and the exit dialog returns to the level screen; each of these
 * finishes this activity. Banner and interstitial ads are used only when the monthly subscription
 * flag stored in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise step; the fields below carry the countdown state shared by the
 * click listeners, the timer instances and the lifecycle callbacks.
 */
public class MainActivity5 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set once in onCreate; it gives both the first timer's length and
     * the scale for progress values.
     */
    private int duration;
    /**
     * Cleared only by the continue button. A timer that sees it true cancels itself on its next
     * tick, so a pause takes effect at the next 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through previous, next or the exit dialog; like isPaused it
     * makes the active timer cancel itself, and only continue clears it.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from here. It
     * stays 0 until a tick updates it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes it; a countdown
     * the user paused before leaving stays paused on return.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens MyPrfDB with mode 0 (private); subscription flags live here, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens the same file and returns a new editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so it counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit writes synchronously and blocks the caller until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The next exercise's name is only used for the spoken cue before moving to the pause
        // screen.
        ejercicioName = this.getResources().getString(R.string.man_m3_2);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_2);
        ejercicioGif = "man_m3_2.gif";
        ejercicioVideo = "6cD9NJJ4Xmg";
        ejercicioNext = this.getResources().getString(R.string.man_m3_3);

        ImageView popImg = (ImageView) findViewById(R.id.image);
        popImg.setImageResource(R.drawable.clases_b_03);
        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into a byte array and hands it to the GifImageView; if opening
        // or reading throws IOException, the empty catch lets the screen continue without
        // animation.
        AssetManager am = getAssets();
        InputStream is = null;
        try {
            is = am.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }


        // Final copies so the anonymous listener below can capture them as extras for the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            // Opening the detail screen pauses the countdown; since isPaused is already true when
            // onStop runs, returning does not auto-resume and the user must press continue.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        //pref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");


        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener (new View.OnClickListener () {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet (MainActivity5.this);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the biyearly and yearly checks
        // run only inside that case and only hide it again. Every other case loads the banner.
        boolean isSub = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSub) {
            // Subscribed
            //make invisible  banner
            mBottomBanner.setVisibility(View.GONE);

            boolean isSub2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSub2) {
                // Subscribed
                //make invisible  banner
                mBottomBanner.setVisibility(View.GONE);

                boolean isSub3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSub3) {
                    // Subscribed
                    //make invisible  banner
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            // Not subscribed
            // make visible banner admob
            setUpBottomBanner();
        }


        //Boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener (new View.OnClickListener () {
            // Resumes: clears both flags and starts a new timer for timeRemaining with 100 ms
            // ticks. Example: paused with 12400 ms left, the new timer counts from 12400 and the
            // label shows 12.
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the held instance first keeps two timers from writing to the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining,100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides milliseconds by duration*10, which is 350 for 35 s: 35000 ms
                            // gives 100, 17500 ms gives 50, 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            // Cancelling from inside the tick ends this timer, and timeRemaining
                            // keeps the value from the last unpaused tick.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so voice cues play unless the setting was turned off.
                // ttsManager is created later in onCreate, but clicks only arrive after onCreate
                // returns.
                if(sharedPref.getBoolean("voz", true)) {
                    String string = MainActivity5.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }

            }

        });

        //Boton pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener (new View.OnClickListener () {
            public void onClick(View v) {
                // Only the flag is set here; the running timer stops itself when its next tick
                // sees it.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String string = MainActivity5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
                isPaused = true;

            }
        });


        //Boton anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener (new View.OnClickListener () {
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels itself on its
                // next tick instead of counting on after the activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = MainActivity5.this.getResources().getString(R.string.pausa);
                    // The spoken text is the pause string followed directly by the current
                    // exercise name.
                    String concat = string + ejercicioName;
                    ttsManager.initQueue(concat);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero animation ids make the switch to the pause screen happen without a
                // transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener (new View.OnClickListener () {
            public void onClick(View v) {
                // Same steps as previous, but it announces the next exercise and opens Pause_6,
                // the same screen the countdown reaches when it ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = MainActivity5.this.getResources().getString(R.string.pausa);
                    String concat = string + ejercicioNext;
                    ttsManager.initQueue(concat);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Button detener entreno
        ImageView detente = (ImageView) findViewById(R.id.buttonClose);
        detente.setOnClickListener (new View.OnClickListener () {
            public void onClick(View view) {
                // The dialog is shown and the countdown paused; dismissing the dialog leaves it
                // paused until continue is pressed.
                new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        //Button compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener (new View.OnClickListener () {
            public void onClick(View view) {
                // Sharing pauses the countdown and sends a fixed plain-text store link through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent =  new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra (Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });


        // The progress bar and label must be assigned before the first timer starts, because
        // onTick writes to both.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Drawn rotated by 180 degrees, so the bar empties in the mirrored direction as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, because onCountdownFinish and the buttons call
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationInMillis = duration * 1000;
        // First countdown: same tick logic as the continue timer, but starting from the full 35000
        // ms.
        countDownTimer = new CountDownTimer(durationInMillis,100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Create ad listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requesting new ad when Ad is closed.
                requestNewInterstitial();
            }
        });

        // Start loading the ad in the background.
        requestNewInterstitial();

    }

    /**
     * Restarts the GIF whenever the screen becomes visible, and resumes a countdown that onStop
     * paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue in code reuses its logic: both flags cleared and a new timer
            // started from timeRemaining. On first launch resumeOnStart is false, so only the GIF
            // restarts.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; if the user had already
        // paused, resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer at once rather than waiting for its next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses, the same as the
        // close button.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer is active. It zeroes the bar, whistles if "pito"
     * (default true) is set, speaks the pause string plus the next exercise name, then opens
     * Pause_6 without animation and finishes.
     */
    private void onCountdownFinish (){
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String string = MainActivity5.this.getResources().getString(R.string.pausa);
            String concat = string + ejercicioNext;
            ttsManager.initQueue(concat);
        }
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds a request marked for a test device and loads the banner; both listener callbacks
        // do nothing.
        final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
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

    @Override
    public void onResume () {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
        // along with this screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy () {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Request for  interstitial ad
    private void requestNewInterstitial() {
        // Uses the class-level DEVICE_ID, the same value the banner request uses through its local
        // copy.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    // DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Constructing the object builds and shows the dialog; callers discard the instance. Being
         * cancelable, back or an outside touch dismisses it just like the X button.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarDialogo = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonSalirDialogo = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botonContinuarDialogo = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            botonSalirDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the level screen and finishes this activity below. Leaving relies on
                    // isCanceled to stop the countdown.
                    startActivity(new Intent(getApplicationContext(),
                            Clase3ActivityNivel_2.class));

                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true nothing more is done, whatever the other two flags hold.
                    boolean isSub = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSub) {
                        // Subscribed
                        boolean isSub2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSub2) {
                            boolean isSub3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isSub3) {
                            }
                        }

                    } else {
                        // Not subscribed: show interstitial
                        mInterstitialAd.show();
                    }

                    // isCanceled stops the paused timer from being resumed by anything on this
                    // screen before finish() removes the activity from the back stack.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            botonContinuarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only dismisses the dialog; the countdown stays paused until the
                    // on-screen continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
