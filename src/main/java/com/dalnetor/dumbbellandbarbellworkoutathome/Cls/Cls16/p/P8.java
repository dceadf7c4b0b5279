/*
 * Runs one timed exercise step: it shows the exercise title and an animated GIF from the assets,
 * counts down 40 seconds on a text view and a rotated progress bar, then whistles, speaks the
 * exercise name and moves on to M8. Pausing works through the shared flags isPaused and
 * isCanceled, which each timer tick checks before cancelling its own timer. timeRemaining keeps
 * the last ticked time so the continue button, or onStart after onStop, can build a fresh timer
 * from it. Subscription flags in PREF_FILE decide whether ads load or show, and the default
 * preferences hold the whistle and voice switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.Cl16Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.DialogInfoClases16NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Name of the private preference store that holds the subscription flags, kept apart from the
     * default preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the store in mode 0 (MODE_PRIVATE) through the application context, so the same file
     * is read whichever activity asks.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens a new editor, so a put and its commit have to be chained on the same
     * returned object.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor;
        editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }
    /**
     * A flag that was never saved reads as false, so a user with no stored subscription counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String name) {
        Boolean val = getPreferenceObject().getBoolean(name, false);
        return val;
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String name, boolean value) {
        getPreferenceEditObject().putBoolean(name, value).commit();
    }
    /**
     * Text and asset names for the current exercise; ejercicio0Name is only spoken when going back
     * to M7.
     */
    String ejercicioName,ejercicio0Name, ejercicioGif, ejercicioVideo, ejercicioDesc;
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer10, ejer9, ejer8;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, the starting point for a resumed timer; it
     * stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; the tick handlers also use it to scale the progress
     * value.
     */
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation never recreates the activity and restarts
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // Initialize Strings
        ejercicio0Name =  getResources().getString(R.string.z53);
        ejercicioName =  getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        // The shared layout has more exercise slots than this step uses, so the unused image views
        // are hidden.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes; if it can't be
        // read, the screen carries on without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the exercise icon red with SRC_IN, which keeps the icon's shape and replaces its
        // colour.
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView ejer7 = (ImageView) findViewById(R.id.image);
        ejer7.setImageResource(R.drawable.clases_16);
        // Final copies that the info click listener captures and passes on as intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Abrir Info
        final LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area stops the GIF and sets isPaused, so the countdown halts at its
        // next tick while the detail screen is open.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView imageButtonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info button pauses the same way; DialogInfoClases16NoEquip is created with this
        // activity as its context.
        imageButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases16NoEquip(P8.this);
            }
        });

        // Inicializar banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPause = (TextView)findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, which the next lines turn into 40000 ms for the timer.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int segundos = (duration * 1000);
        // Ticks every 100 ms over 40000 ms; the timer keeps the default preferences, the TTS
        // manager and the views set up above.
        countDownTimer = new CountDownTimer(segundos, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    long segundos = l / 1000;
                    textView.setText(String.valueOf(segundos));
                    // Divides by duration*10, so with 40 s a tick at l=40000 gives 100 and l=20000
                    // gives 50, a percentage of the time left.
                    int progress = (int) (l / ((duration) * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    // Pause and cancel only raise flags; the running timer stops itself here on
                    // its next tick, so timeRemaining keeps the last value shown.
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                // Pito
                if (sharedPref.getBoolean("pito", true)) {
                    // Whistle and voice default to on when the user never set them.
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String sequence = ejercicioName;
                    ttsManager.initQueue(sequence);
                }
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so M8 becomes the step the user sees.
                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                P8.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Cerrar rutina
        ImageView imageButtonCerrar = (ImageView) findViewById(R.id.buttonClose);
        imageButtonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the close dialog also pauses; dismissing the dialog does not resume, so
                // the user has to tap continue.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView imageButtonShare = (ImageView) findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then lets the user pick any app that accepts plain text to share
                // the store link.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sInicioAndres = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sInicioAndres);
                }
                // Clears both flags before the new timer starts, or its first tick would cancel it
                // straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still running so two timers never tick together, for example
                // when continue is tapped without pausing.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last ticked time: paused at 23450 ms, the new timer runs 23450
                // ms and the text picks up at 23.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            long segundos = l / 1000;
                            textView.setText(String.valueOf(segundos));
                            int progress = (int) (l / ((duration) * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Voice
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sequence = ejercicioName;
                            ttsManager.initQueue(sequence);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this,M8.class);
                        startActivity(intent);
                        P8.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Pause
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer halts at its next tick, up to 100 ms later, and
                // timeRemaining holds that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sInicioAndres = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sInicioAndres);
                }
            }
        });

        // Atras
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled as well as isPaused makes any later tick of the old timer cancel it,
                // so it never reaches onFinish after the jump.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sequence = ejercicio0Name;
                    ttsManager.initQueue(sequence);
                }
                // Going back speaks the earlier exercise name and opens M7 with no transition
                // animation; finish, not finishAffinity, closes only this activity.
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent); P8.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Adelante
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead cancels the countdown the same way and opens M8 without waiting
                // for onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sequence = ejercicioName;
                    ttsManager.initQueue(sequence);
                }
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent); P8.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        // The listener loads a new ad after each one is closed, so a later show has one ready; the
        // first load is the call below.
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

    /**
     * Builds a request that marks DEVICE_ID as a test device and starts loading into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        //Prueba
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * The GIF restarts on every start; the timer resumes only when onStop paused it, by clicking
     * the continue button so the same restart path runs.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // A countdown the user had already paused is left paused, so coming back does not start it
        // on its own.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back never closes the activity directly, since super is not called; it opens the close
     * dialog and pauses.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog in its constructor; nothing else uses the
     * object afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable dialogs also close on back or outside touch; either way the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonRutina = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens Cl16Act and closes this activity; the interstitial is shown
                    // only when the monthlyId flag is false.
                    Intent intent = new Intent(getApplicationContext(), Cl16Act.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so no tick that is still due can reach
                    // onFinish and start M8 after exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only dismisses; resuming the countdown is left to the continue button on
            // the main screen.
            buttonRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onCreate only for users without the monthlyId flag; the request marks DEVICE_ID
     * as a test device.
     */
    private void setUpBottomBanner() {
        //Prueba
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
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner so its ad work pauses and resumes with the
        // activity.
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
        // Releases the banner's resources when the activity goes away.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
