/*
 * Runs a 40-second get-ready countdown before an exercise: it loads the exercise's gif from
 * assets, counts down in 100 ms ticks on a label and a progress bar, and when time runs out plays
 * a whistle, speaks the exercise name and opens M4. Pausing works through the shared isPaused and
 * isCanceled flags, which every tick checks, and resuming replaces the timer with a new one
 * starting from timeRemaining. onStop pauses a running countdown and flags resumeOnStart, and
 * onStart then resumes it by clicking the continuar button. The left and right buttons jump to M3
 * or M4, and the exit dialog returns to C4N3E2. A banner ad loads, and an interstitial shows on
 * exit, unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.C4N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.DialogInfoClases4Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    // Shared Preferences (pito, voz)
    private SharedPreferences sharedPref;
    /**
     * Name of the private preferences file that holds the subscription flags; it is a different
     * file from sharedPref, the app's default preferences, which holds the whistle and voice
     * toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    //ProgressBar
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; both timers scale the progress bar by it, so a resumed timer
     * still maps its shorter remaining time onto the full-length scale.
     */
    private int duration;

    private GifImageView gifImageView;
    /**
     * Shows the whole seconds left, updated on each running tick.
     */
    private TextView textView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Every tick reads isPaused and isCanceled, and setting either one makes the next tick cancel
     * the running timer, so a pause takes effect within one 100 ms interval rather than at once.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished saved by a running tick; the continuar handler restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, so onStart can tell a system
     * interruption from a pause chosen by the user.
     */
    private boolean resumeOnStart = false;

    //Admob
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //Admob (ID del Dispositivo)
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Billing
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Any item never saved reads as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String inSubscribeItemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(inSubscribeItemId, false);
    }
    public void saveSubscribeItemValueToPref(String inSubscribeItemId, boolean inFlag) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(inSubscribeItemId, inFlag);
        // commit writes synchronously; its success result is not checked.
        edit.commit();
    }
    ////

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so no rotation recreates the activity and its timer mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ////
        //Info
        ImageView infoButton = (ImageView)findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop Gif Animation
                gifImageView.stopAnimation();

                // Stops the countdown on its next tick; nothing here resumes it, so after the info
                // dialog the user must press continuar.
                isPaused = true;

                DialogInfoClases4Nivel3Entreno2 dialog = new DialogInfoClases4Nivel3Entreno2(P4.this);

            }
        });
        ////


        //Gif
        ejercicio0Name = getResources().getString(R.string.z78);

        // These values describe the exercise that follows the countdown and feed the title, the
        // gif, the detail screen and the spoken announcement at the end.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);


        // Gif Animation
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory before the view gets it; if opening or reading
            // fails, the catch swallows the exception and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        final ImageView ejercicioImage = (ImageView) findViewById(R.id.ejer4);
        ejercicioImage.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejercicioImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // The detail listener reads these local copies, taken once here, so its extras carry the
        // values set above.
        final String ejercicioNameIntent = ejercicioName;
        final String ejercicioDescIntent = ejercicioDesc;
        final String ejercicioGifIntent = ejercicioGif;
        final String ejercicioVideoIntent = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop Gif Animation
                gifImageView.stopAnimation();

                isPaused = true;

                // DetailActCls receives the extras keyed titulo, desc, gif and video; on return
                // the countdown stays paused, because onStop saw isPaused set and did not flag
                // resumeOnStart.
                Intent i = new Intent(P4.this, DetailActCls.class);
                i.putExtra("titulo", ejercicioNameIntent);
                i.putExtra("desc", ejercicioDescIntent);
                i.putExtra("gif", ejercicioGifIntent);
                i.putExtra("video", ejercicioVideoIntent);
                startActivity(i);
            }
        });

        // Hides five exercise icons of the layout, none of which this screen uses.
        ImageView ejercicio11 = (ImageView) findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = (ImageView) findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = (ImageView) findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = (ImageView) findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = (ImageView) findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);
        ////

        //Ads (Banner)
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // (Si aun no estas suscrito muestra el AdMob Banner)
        // Compras (Monthly)
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            // Only the monthly flag decides: when it is true the banner is hidden, otherwise the
            // banner is loaded, whatever the biyearly and yearly flags hold.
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

        //Estado inicial (Preparate!)
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        ////

        //ProgressBar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length: parseInt gives duration = 40, so millisInFuture below is 40 * 1000 =
        // 40000.
        String timer = "40";
        duration = Integer.parseInt(timer);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the reverse direction as progress drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Start Ttsmanager
        ttsManager = new TTSManager();
        // Speech is initialised here, before any timer callback or button can queue text.
        ttsManager.init(this);

        // READY CountDownTimer

        long millisInFuture = duration * 1000; //x segundos en milisegundos
        // Ticks every 100 ms, which is also how often the label and bar refresh.
        long countDownInterval = 100;
        // Stored in the field so onStop and the continuar handler can cancel this first timer.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {

                // If not Paused and not Canceled
                if (!isPaused && !isCanceled) {

                    // Millis Until Finished
                    textView.setText("" + millisUntilFinished / 1000);

                    // Duration ProgressBar
                    int percentaje = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50, and 39999 truncates to 99; the label likewise truncates, so 12999 ms
                    // shows 12.
                    progressBar.setProgress(percentaje);

                    // Save Time Remaining
                    timeRemaining = millisUntilFinished;

                } else {
                    // The timer cancels itself from inside its own tick once a flag is seen;
                    // timeRemaining keeps the value saved by the previous tick.
                    cancel();
                }
            }

            // The whistle and voice both default to on when the keys pito and voz are missing.
            public void onFinish() {

                // Start ENTRENAMIENTO Activity
                if (sharedPref.getBoolean("pito", true)) {
                    // Play Whistle
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // (Voz Txt)
                    String Text = ejercicioName;
                    // Speaks ejercicioName just before M4 is opened.
                    ttsManager.initQueue(Text);
                }

                // Progress Bar blanco
                progressBar.setProgress(0);

                // Intent Entrenamiento part1
                Intent rutina41 = new Intent(P4.this, M4.class);
                startActivity(rutina41);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from M4 does not lead to this countdown.
                finishAffinity();

            }
        }.start();
        ////

        //Botones
        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here stops the timer on its next tick while the dialog is open.
                DialogCerrarRutina alert = new DialogCerrarRutina(P4.this);
                // Stop Gif Animation
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView shareClase = (ImageView) findViewById(R.id.buttonShare);
        shareClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop Gif Animation
                gifImageView.stopAnimation();
                isPaused = true;

                // Intent Share This App
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                // Offers a chooser of apps that accept plain text; the countdown stays paused
                // afterwards.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        final ImageView weiter = (ImageView) findViewById(R.id.continuar);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When voice is on, continuar speaks the sn_weiter text before resuming.
                if (sharedPref.getBoolean("voz", true)) {
                    // (Voz Txt) Weiter
                    String Text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Text);
                }

                // Start Gif Animation
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it again.
                isPaused = false;
                isCanceled=false;

                // (Time Remaining) CountDownTimer
                long countDownInterval = 100;
                // Resuming cancels the paused timer and starts a new one from the saved
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: after a pause at 25300 ms the new timer runs for 25300 ms, and the bar
                // resumes at 63, since 25300 / 400 is still scaled against the full 40 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {

                    public void onTick(long millisUntilFinished) {

                        // If not Paused and not Canceled
                        if (!isPaused && !isCanceled) {
                            ////
                            // Remaining seconds
                            textView.setText("" + millisUntilFinished / 1000);

                            // Duration ProgressBar
                            int percentaje = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentaje);

                            // Save Time Remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same finish sequence as the first timer, so a resumed countdown ends
                        // exactly like one that was never paused.
                        if (sharedPref.getBoolean("pito", true)) {
                            // Play Whistle
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            // (Voz Txt) ENTRENAMIENTO 1
                            String Text = ejercicioName;
                            ttsManager.initQueue(Text);
                        }

                        ////
                        // Progress Bar blanco
                        progressBar.setProgress(0);

                        // Intent Entrenamiento part1
                        Intent rutina41 = new Intent(P4.this, M4.class);
                        startActivity(rutina41);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop Gif Animation
                gifImageView.stopAnimation();
                // Only flags the pause; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last saved value for continuar.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // (Voz Txt) Pausa
                    String Text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled is set as well, so any tick that fires before finish takes effect
                // cancels the timer instead of updating the views.
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    // (Voz Txt)
                    String Text = ejercicio0Name;
                    // Speaks the z78 string held in ejercicio0Name before M3 opens.
                    ttsManager.initQueue(Text);
                }

                Intent rutina31 = new Intent(P4.this, M3.class);
                startActivity(rutina31);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, this closes only this activity, so the activities
                // beneath it stay in the task.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // (Voz Txt)
                    String Text = ejercicioName;
                    ttsManager.initQueue(Text);
                }

                // Skips the rest of the countdown and opens M4 at once.
                Intent rutina41 = new Intent(P4.this, M4.class);
                startActivity(rutina41);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ////

        //Ads (Interstitial On Close)
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded at startup so it can be ready when the exit dialog's salir
        // button shows it.
        String interstitialAdUnit = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialAdUnit);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each one is closed, so the next show has one to display.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }


    @Override
    protected void onStart()
    {
        // The animation restarts here; a countdown paused by onStop resumes, one the user paused
        // stays paused.
        super.onStart();

        // Start Gif Animation
        gifImageView.startAnimation();

        if (resumeOnStart) {
            // Cleared first, so a later onStart does not resume again unless another onStop sets
            // the flag.
            resumeOnStart = false;
            // performClick runs the continuar handler, which restarts the timer from timeRemaining
            // and speaks sn_weiter if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
	protected void onStop() {
		super.onStop();
		// Only a countdown still running is interrupted here; the timer is cancelled directly as
		// well as flagged, because no tick may arrive to cancel it while the activity is stopped.
		if (!isPaused && !isCanceled) {
			resumeOnStart = true;
			isPaused = true;
			countDownTimer.cancel();
		}

        // Stop Gif Animation
        gifImageView.stopAnimation();
	}


    /**
     * Back never closes the screen directly; it opens the exit dialog and pauses the countdown.
     */
    public void onBackPressed(){

        DialogCerrarRutina alert = new DialogCerrarRutina(this);

        // Stop Gif Animation
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //// DIALOG (CERRAR RUTINA)
    // -------------------------------------------------------------------------------------
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog, so creating an instance is all a caller
         * does.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog (context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it; however it is dismissed, the
            // countdown stays paused until continuar on the screen is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Ends the workout: it closes this task's activities with the same affinity, opens
            // C4N3E2, shows the interstitial when the monthly flag is false, and marks the
            // countdown cancelled.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancel training
                    finishAffinity();

                    // Intent C4N3E2
                    startActivity(new Intent(getApplicationContext(), C4N3E2.class));

                    // (Si aun no estas suscrito muestra el AdMob Interstitial)
                    // Compras (Monthly)
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Compras (biyearly)
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Compras (yearly)
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // As with the banner, only the monthly flag decides whether the
                        // interstitial is shown.
                        mInterstitialAd.show();
                    }
                    // Keeps any tick still pending from touching the views.
                    isCanceled = true;
                }
            });

            // The dialog's continuar only closes the dialog; the timer restarts only from the
            // screen's continuar button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Continuar
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
    //////


    //// Ads (Banner)
    // -------------------------------------------------------------------------------------
    private void setUpBottomBanner() {

        // DEVICE_ID is registered as a test device, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                // Check Logcat for your device ID e.g. A0E2A4D3...
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the banner's load outcome triggers no behaviour here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner lifecycle calls follow the activity's own resume, pause and destroy, each guarded
        // against a missing banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    //// Ads - Interstitial
    // -------------------------------------------------------------------------------------
    private void requestNewInterstitial() {

        // Each call builds a new request with the same test device and starts loading; it runs
        // once at startup and again after every close.
        AdRequest adRequest = new AdRequest.Builder()
                // Check your logcat output for the test device id
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
