/*
 * Runs one timed preparation step of a workout routine as a portrait-only screen. It shows the
 * exercise title and a looping animated image, then counts down 40 seconds on a label and a
 * rotated progress bar. When the count ends it announces the exercise and opens M12. The isPaused
 * and isCanceled flags drive a single CountDownTimer: the controls set them, the running timer
 * cancels itself on its next tick, and the continue button builds a new timer from timeRemaining.
 * Subscription flags in a private preference file decide whether banner and interstitial ads
 * appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Default preferences read for the "pito" and "voz" keys, which gate the whistle and the
     * spoken cues; both count as true when never set.
     */
    SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, fixed at 40 in onCreate, and also the base of the progress
     * scaling in onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Set once in onCreate and read later by click handlers and timer callbacks, so they must be
     * assigned before any listener can fire.
     */
    String ejercicioName, ejercicioName0, ejercicioDesc, ejercicioGif, ejercicioVideo;
    
    /**
     * Set by pause, info, share, the exit dialog and navigation. It is only checked inside onTick,
     * so a running timer stops on its next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or choosing exit in the dialog; like isPaused it stops
     * the timer, and it also keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; stays 0 until the first tick runs, and
     * continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart resumes it exactly once by
     * replaying the continue button.
     */
    private boolean resumeOnStart = false;


    /**
     * Private preference file holding subscription flags, one boolean per subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * A reference to the {@link SharedPreferences} to store user settings, such as subscription
     * status.
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor on every call; its changes are stored only when commit or apply is
     * called on it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Convenience method for querying if a subscribe-able item has been subscribed to.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Any id never stored reads as false, so an unknown subscription counts as not purchased.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * Stores whether a subscribe-able item has been subscribed to.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously on the calling thread; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private AdView mBottomBanner;
    //ADMOB
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait means device rotation does not change this layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO
        ejercicioName0 = getResources().getString(R.string.z93);
        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        ejercicioGif = "z44.gif";
        ejercicioVideo = "47MsLuknI1w";

        //TITLE
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The whole GIF is read into memory from assets; if opening or reading fails, the
            // exception is swallowed and the image view stays empty.
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the red colour over the icon's opaque pixels and keeps its transparency.
        ejer12.setColorFilter(ContextCompat
                .getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        //DETAIL
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titulo = ejercicioName;
                String desc = ejercicioDesc;
                String gif = ejercicioGif;
                String video = ejercicioVideo;

                // Opening details pauses the countdown and does not resume it on return: isPaused
                // is already true when onStop runs, so resumeOnStart is never armed and continue
                // must be tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //init the bottom banner ad
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true and loaded only when it is false;
        // the biyearly or yearly flag by itself never hides it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // No ads banner
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // No ads banner
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // No ads banner
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        //ESPERA
        TextView Pausa = findViewById(R.id.textPausa);
        Pausa.setText(R.string.preparate);

        //PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duracion del descanso y barra de progreso
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so its filled part grows from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        // One TTS manager is created here and reused for every spoken cue on this screen.
        ttsManager.init(this);

        // The long literal makes the multiplication run in long arithmetic.
        long durationInMillis = duration * 1000L;


        //BUTTON INFO CLASES
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Showing the class info pauses the countdown and the animation; both stay stopped
                // until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;

                DC1ActM2 dialog = new DC1ActM2(P12.this);
            }
        });


        // CONTADOR DESCANSO
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // When paused, the timer cancels itself here rather than in the click handler, and
                // this tick leaves timeRemaining unchanged.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // millisUntilFinished => tiempo restante en milisegundos
                    String text = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(text);

                    // Calculo el valor para la barra de progreso
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                //SONIDO
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = ejercicioName;
                    // Speaks the exercise name shown in this screen's title as the countdown hands
                    // over to M12.
                    ttsManager.initQueue(textToSpeak);
                }

                //Resetea la progress bar
                progressBar.setProgress(0);

                //CAMBIA DE ACTIVIDAD
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                // Passing 0, 0 switches screens with no animation.
                P12.this.overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so M12 opens without them underneath.
                finishAffinity();
            }
        };
        countDownTimer.start();


        //FINALIZAR RUTINA
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //DIALOG CERRAR RUTINA
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown, and it stays paused after returning from the
                // chooser until continue is tapped.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //CONTINUAR
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //SONIDO
                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                // CONTINUAR
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A new timer is started for the remaining time after the previous one is
                // cancelled. The time between the last tick and the pause is not added
                // back.
                long remainingTime = timeRemaining;

                // Crear una nueva instancia de CountDownTimer con el tiempo restante
                countDownTimer.cancel();
                // The progress still scales against the full 40 s: resuming at 12000 ms shows 30,
                // not 100.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // millisUntilFinished => tiempo restante en milisegundos
                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);

                            // Calculo el valor para la barra de progreso
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        //Resetea la progress bar
                        progressBar.setProgress(0);

                        //ACTIVITY CHANGE
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        P12.this.overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();

            }
        });


        //PAUSA
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pause only sets the flag; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last unpaused value for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });


        //ATRAS
        ImageView imageButtonLeft = (ImageView) findViewById(R.id.left);
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set, so the current timer cancels itself and onStop does not arm
                // a resume while M11 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = ejercicioName0;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                P12.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        //ADELANTE
        ImageView imageButtonRight = (ImageView) findViewById(R.id.right);
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping forward opens M12 and finishes only this activity, unlike the
                // countdown's end, which uses finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                P12.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    //START AND STOP GIF
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is false, so only the
        // animation restarts then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue logic, including its spoken cue, to restart from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded: leaving mid-count at about 25 s cancels the timer,
        // and coming back resumes from the last tick near 25 s. A countdown the user paused stays
        // paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // back button method
    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving; the countdown stays paused until
        // continue is tapped, even if the dialog is simply dismissed.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    
    /**
     * Builds and shows the exit confirmation in its constructor and keeps no state. Closing it
     * with the close button, its continue button or the back key leaves the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Exit opens C1ActM2 first and may then show the interstitial over it. It then
                    // marks the countdown cancelled so the stopped timer cannot finish, and
                    // finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), C1ActM2.class);
                    startActivity(intent);

                    //ADMOB INTERSTITIAL
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Subscription Purchased- no Ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Subscription Purchased- no Ads
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Subscription Purchased- no Ads
                            }
                        }
                    } else {
                        // The interstitial shows only when monthlyId is not stored as true.
                        // Afterwards isCanceled stops the countdown and this activity is finished.
                        mInterstitialAd.show();
                    }
                    //END - ADMOB INTERSTITIAL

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
     * Loads one banner request; both listener callbacks are empty, so load and close events change
     * nothing here.
     */
    private void setUpBottomBanner(){

        // Requests from a device whose id matches DEVICE_ID are marked as test requests.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    //Bottom banner resume paused
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume, pause and destroy callbacks, even when hidden
        // for subscribers; the null check only matters if the view was not found.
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
        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    //ADMOB
    private void requestNewInterstitial() {
        // Builds a new request on each call; runs once from onCreate and again after each
        // interstitial close.
        final AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest2);
    }
}
