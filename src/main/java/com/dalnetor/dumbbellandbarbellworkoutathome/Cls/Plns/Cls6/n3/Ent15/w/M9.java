/*
 * Runs one timed exercise step of a workout routine: it shows the exercise title and an animated
 * GIF read from assets, counts down 35 seconds on a progress bar and a text label, and then opens
 * the next step's screen. One timer is steered by the isPaused and isCanceled flags: pausing only
 * sets a flag, the next tick cancels the timer, and the continue button builds a new timer from
 * the milliseconds saved on the last running tick. Spoken cues go through TTSManager and the
 * whistle through SoundPool, each switched by a setting in the default preferences. Subscription
 * flags kept in a separate preference file decide whether the banner and interstitial ads appear.
 * The left and right buttons and the end of the countdown each start a neighbouring step activity
 * and finish this one.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Runs in portrait only. State lives in the fields below and is changed by the click listeners,
 * the timer callbacks and the lifecycle methods, all of which run on the main thread.
 */
public class M9 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds. It sets the first timer's total (duration * 1000 ms) and
     * is the divisor for the progress value.
     */
    private int duration;
    /**
     * Read on every tick. Once it is true, the next tick cancels the timer, so a pause takes
     * effect within one 100 ms interval and not at the moment of the click.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving for another step or for the routine screen, so any tick that
     * is still pending cancels the timer and does not update views.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran while active. The continue button starts
     * its new timer from this value, so a pause resumes where the count stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it. A timer the
     * user paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;

    /**
     * Preference file that holds the subscription flags, kept apart from the default preferences
     * that hold the voice and whistle settings. Mode 0 is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Both preference helpers open the file through the application context, so the same store is
     * reached from every activity.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE,0);

        return pref.edit();
    }

    /**
     * A subscription id that was never saved reads as false, so a new install counts as not
     * subscribed and shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId)
    {

        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(subscribeItemId, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();

        editor.putBoolean(subscribeItemId, value).commit();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Sent as the test device id in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    /**
     * Default preferences of the app, read for the "voz" voice setting and the "pito" whistle
     * setting. Both default to true when they are missing.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Current exercise data. The name, description, asset GIF file and video id are passed to the
     * detail screen, and the name is spoken when going back.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the next exercise. It is spoken when the user moves forward or when the countdown
     * ends, before P10 opens.
     */
    String ejercicioNext;

    /**
     * Wires every control before it creates the first timer and starts it at once. The timer must
     * come after progressBar, textView and ttsManager are assigned, because its callbacks use
     * them.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Fixa orientação em Portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        // Info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and pauses the countdown. Closing the dialog does
        // not resume it; the user has to press continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno15(M9.this);
            }
        });


        // The exercise content is fixed for this class. The GIF name must match a file in the
        // app's assets folder for the animation to load.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif =  "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        ejercicioNext = getResources().getString(R.string.z38);

        // Image Rutina
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        // Nombre ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened, the IOException is caught here and the GIF view is left
        // empty, but the countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture the values.
        final String nombreEjercicio = ejercicioName;
        final String descripcionEjercicio = ejercicioDesc;
        final String gifEjercicio = ejercicioGif;
        final String videoEjercicio = ejercicioVideo;


        // Imagen ejercicio
        ImageView imagenEjercicio = (ImageView) findViewById(R.id.ejer9);
        imagenEjercicio.setImageResource(R.drawable.ic_tool_8);


        // Info Ejercicio

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown and opens the detail screen with the exercise's title, description,
        // GIF and video as extras. When the user comes back, the countdown stays paused.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", nombreEjercicio);
                intent.putExtra("desc", descripcionEjercicio);
                intent.putExtra("gif", gifEjercicio);
                intent.putExtra("video", videoEjercicio);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        // Banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag changes the outcome here. When it is set the banner is hidden;
        // otherwise setUpBottomBanner loads a banner ad.
        boolean subscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(subscribedMonthly){
            mBottomBanner.setVisibility(View.GONE);
            boolean subscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(subscribed){
                mBottomBanner.setVisibility(View.GONE);
                subscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(subscribed){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }



        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes after a pause. The GIF is restarted, both flags are cleared, and a new timer is
        // built from timeRemaining, because a cancelled timer is not restarted.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer so that two timers never run on the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, after a pause at 12300 ms left, this timer runs 12300 ms and shows
                // "12" on its first tick. If no tick has saved a value, timeRemaining is still 0.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long secondsLeft = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsLeft));
                            // Maps the remaining time to a value from 100 down to 0. With duration
                            // 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and
                            // 349 ms gives 0.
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
                };
                countDownTimer.start();

                // The spoken cue is queued after the timer has started, so the speech does not
                // delay the count.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        // Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // The timer itself is not cancelled here; setting isPaused makes the next tick cancel it,
        // and that tick leaves timeRemaining at its last saved value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });



        // Ejercicio atrás
        ImageView left = (ImageView) findViewById(R.id.left);
        // Marks the step as paused and cancelled so that pending ticks stop and onStop does not
        // schedule a resume. It then speaks the pause phrase with this exercise's name and opens
        // P9.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(frase+ejer);
                }
                // overridePendingTransition(0, 0) removes the animation between steps, and
                // finish() keeps this step off the back stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Nueva Ejercicio
        ImageView right = (ImageView) findViewById(R.id.right);
        // Same as the left button, but it announces the next exercise and opens P10.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(frase+ejer);
                }
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Pauses and stops the GIF behind the confirmation dialog. The dialog builds and shows
        // itself in its constructor.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the workout and offers the app's store listing as plain text through the system
        // share chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Progress Bar y Texto
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Mirrors the bar so that it empties from the opposite side as the progress value falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Voz
        ttsManager = new TTSManager();

        // Started before the first timer so that voice cues can be queued from the first click
        // onward.
        ttsManager.init(this);

        // Cuenta atrás
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // This initial timer runs the full duration and uses the same tick logic as the timer
            // made by the continue button, so changes to one must be made in the other as well.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long secondsLeft = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsLeft));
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
        };
        countDownTimer.start();



        // Inicializar anuncio interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded here at start so that it is ready to show when the user
        // leaves through the dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Listener
        AdListener adListener = new AdListener(){
            // Loads the next interstitial once the current one is closed, so that a later show
            // call has a fresh ad.
            public void onAdClosed(){
                requestNewInterstitial();
            }
        };

        // Colocar listener
        mInterstitialAd.setAdListener(adListener);
        mInterstitialAd.isLoaded();
        // First load request for the interstitial. It runs for subscribers too, even though the ad
        // is shown only to users without the monthly flag.
        requestNewInterstitial();

    }


    /**
     * Restarts the GIF on every start. On a return after onStop interrupted a running countdown,
     * it clicks continue, which rebuilds the timer from timeRemaining and speaks the continue cue.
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
     * The timer is cancelled directly here, and not left to the next tick, so no callback runs
     * while the screen is hidden. Only a running countdown sets resumeOnStart.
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
     * Back does not leave the screen directly. It pauses the workout and asks for confirmation
     * through the close dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sets the bar to 0, plays the whistle and the next exercise's name if those settings allow,
     * and then replaces this step with P10 in the same way as the right button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String frase = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(frase+ejer);
        }

        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Banner
    private void setUpBottomBanner() {

        // The banner request marks DEVICE_ID as a test device. Its listener callbacks are empty,
        // so loading and closing have no side effects.
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(bottomRequest);

        AdListener adListener = new AdListener(){
            public void onAdLoaded(){

            }
            public void onAdClosed(){

            }
        };

        mBottomBanner.setAdListener(adListener);
    }


    // Diálogo

    private class DialogCerrarRutina {

        /**
         * Cancelable means a back press or an outside tap dismisses the dialog. Like the close
         * icon and the continue button, this leaves the workout paused.
         */
        private DialogCerrarRutina(Context mainActivity) {

            final Dialog dialog = new Dialog(mainActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView myCerrarRutina = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonSiga = (Button) dialog.findViewById(R.id.buttonContinuar);

            myCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaves the routine. It opens the routine screen, shows the interstitial only when
            // the monthly flag is not set, stops any pending ticks and finishes this step.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This screen is finished at the end, so it does not stay on the back stack
                    // under the routine screen.
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class);
                    startActivity(i);
                    // The nested biyearly and yearly reads do not change the outcome, so only the
                    // monthly flag decides whether the ad is shown.
                    boolean subscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (subscribedMonthly) {
                        boolean subscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (subscribed) {
                            subscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }
                    // Set before finish() so that a tick still pending cannot update the views.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });

            buttonSiga.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // Shown from inside the constructor, so creating the object is all a caller needs to
            // do.
            dialog.show();
        }
    }


    // Actualizar banner
    public void onResume() {
        // The banner is told about pause, resume and destroy so that it stops and restarts its
        // work with the activity. The null checks guard against a missing view.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds a request with the same test device as the banner. It is used both for the first load
     * and for each reload after the ad is closed.
     */
    private void requestNewInterstitial() {

        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(interstitialRequest);

    }
}
