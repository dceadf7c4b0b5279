/*
 * Runs a 60-second rest countdown before one exercise of a workout sequence, showing the exercise
 * title, its animated GIF from assets, a countdown number and a progress bar. A CountDownTimer
 * ticks every 100 ms and reads the isPaused and isCanceled flags on each tick, so buttons, dialogs
 * and onStop stop it by setting a flag. The resume button builds a new timer from timeRemaining.
 * When the count ends or the right arrow is tapped, control moves to MainActivity6; the left arrow
 * moves to MainActivity5, and the exit dialog returns to Clase10ActivityEntreno22. Subscription
 * flags in a private preference file decide whether ads load or show, while the default
 * preferences switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity shown between two exercise screens; all timer state lives in the fields below and is
 * shared by the timer callbacks, the click listeners and the lifecycle methods.
 */
public class Pause_6 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * ejercicio0Name is spoken by the left arrow, ejercicioName by the finish, the right arrow and
     * the title; both are read from the same string resource in onCreate.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // The duration of the timer
    private int duration;

    // View elements
    private ProgressBar progressBar;
    private TextView textView;

    // Preferences
    private SharedPreferences sharedPref;

    /**
     * isPaused stops ticking until resumed; isCanceled marks that this screen is being left;
     * resumeOnStart records that onStop interrupted a running countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    /**
     * Private preference file holding the subscription flags, kept apart from the default
     * preferences that store the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Mode 0 is MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A product id that was never saved reads as false, so ads load and show until a subscription
     * flag is stored.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        return getPreferenceObject().getBoolean
                (productId, false);

    }

    /**
     * commit() writes synchronously and blocks until the value is saved.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value){
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so the activity is not recreated by rotation.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m8_15);
        ejercicioName = getResources().getString(R.string.man_m8_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_15);
        ejercicioGif = "man_m8_15.gif";
        ejercicioVideo = "ClC3hbqmor0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; if it cannot be opened, the IOException is
        // swallowed and setup continues without setting bytes.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ignored){ }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final locals so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout parent = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown through isPaused. Because onStop then
        // finds isPaused already true, it does not set resumeOnStart, so on return the timer stays
        // paused until the resume button is tapped.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titu );
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // -----------------Banner Ad-----------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks can only hide it again; when it is false the banner is loaded
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Load preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Timer duration in seconds
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it fills and empties from the opposite end.
        progressBar.setRotation(180);

        // Store a reference to the TextView
        textView = findViewById(R.id.timer);

        // Speech is set up before the timer starts, because onFinish and several buttons queue
        // spoken text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 times 1000 is computed as an int and then widened, giving 60000 ms.
        final long timeleft = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown the same way the detail screen does.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(Pause_6.this);
            }
        });

        // ------------------Crear CountDownTimer------------------
        countDownTimer = new CountDownTimer(timeleft, 100) {

            // Runs about every 100 ms. A flag set by a button stops the timer on the next tick,
            // not at the moment of the press, so timeRemaining keeps the last value written before
            // the pause. For example, 59950 ms left shows 59, since the division floors.
            @Override
            public void onTick(long millisUntilFinished) {

                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    // Set the text view text.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Set the progress bar position.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Need to scale this down to simulate 60000 mills
                    // duration * 10 is 600, so 60000 ms maps to progress 100, 30000 ms to 50 and
                    // anything under 600 ms to 0.
                    progressBar.setProgress(progress);
                    // The resume button restarts from this value; if no tick has run yet it is
                    // still 0, so the new timer starts from zero.
                    timeRemaining = millisUntilFinished;
                }

            }

            // Whistle and voice each default to on when the key has never been stored. The voice
            // announces the exercise that comes next.
            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                progressBar.setProgress(0);
                // finishAffinity() closes this activity and the activities below it in the task
                // that share its affinity, so the next exercise screen opens without them on the
                // back stack.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                // Passing 0 for both animations makes the screen change without a transition.
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();
        // -----------------End CountDownTimer-----------------

        // --------------Cuadro Abandonar Rutina------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the leave dialog and pauses; the dialog's buttons decide whether the screen is
        // left or kept.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // --------------Compartir App----------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown before the system chooser opens, and it stays paused until
        // resume is tapped.
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        // -----------------Boton Cancel Pausa----------------
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by building a fresh timer rather than restarting the old one, and announces the
        // resume phrase when voice is on.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timelefttwo = timeRemaining;

                // Same tick logic as the first timer, restarted from the saved remaining time.
                // Like the first timer's, this onFinish follows the pito and voz preferences.
                if (countDownTimer != null) {
                    // The old timer is cancelled before its reference is replaced, so it cannot
                    // keep updating the views alongside the new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timelefttwo, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Set the text view text.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Set the progress bar position.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // Need to scale this down to simulate 60000 mills
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // -----------------Botón Pausa-----------------
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer stops on its next tick, and timeRemaining
        // holds the value from the tick before that.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });
        // ---------------------End Boton Pausa--------------

        // -----------------Botón Left -----------------
        ImageView left = findViewById(R.id.left);
        // Setting both flags makes any pending tick cancel the timer and keeps onStop from arming
        // resumeOnStart while this screen closes.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Going back opens MainActivity5, the exercise before this rest, and announces
                // ejercicio0Name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicio0Name;
                    ttsManager.initQueue(textoVoz);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                // Start the activity
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        // -----------------END Botón Left -----------------

        // -----------------Botón Right -----------------
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to the same next screen that
                // onFinish opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                // Start the activity
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        // -----------------END Botón Right -----------------

        // ---------------- Interstitial Ad---------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id must be set before loadAd is called in requestNewInterstitial.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        mInterstitialAd.isLoaded();


        // A fresh interstitial is requested after each one closes, so a loaded ad is ready for the
        // next show().
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the exit dialog's leave button is pressed.
        requestNewInterstitial();
    }

    /**
     * The GIF restarts every time. If onStop interrupted a running countdown, a simulated tap on
     * the resume button rebuilds the timer from timeRemaining, which also speaks the resume phrase
     * when voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was actually running is marked for automatic resume. A pause the user
     * chose stays paused when the app returns to the foreground.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and shows the same confirmation as the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog, so callers only create an instance and keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            // Dismissing through the close icon, Continue or a tap outside (the dialog is
            // cancelable) leaves the countdown paused; it restarts only through the resume button.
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
                    // This activity is finished below. isCanceled keeps any timer from
                    // continuing.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno22.class));
                    // Only the monthly flag affects the outcome: the interstitial is shown only
                    // when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The flag is set before finish(), so a tick that arrives before the activity
                    // is destroyed cancels the timer instead of updating the views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Each request registers DEVICE_ID as a test device through the builder.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner once; it is only called when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
     * Forwards onResume to the banner; the null check covers a layout without the banner view,
     * since findViewById then returns null.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner's ad activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed; the same null check as in onResume
     * applies.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
