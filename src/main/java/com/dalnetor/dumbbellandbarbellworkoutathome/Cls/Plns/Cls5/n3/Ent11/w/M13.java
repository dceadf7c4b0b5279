/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise name, image and
 * looping GIF, counts down 45 seconds with a text counter and progress bar, and then moves on to
 * the next screen. The isPaused and isCanceled flags are shared by every button handler and by
 * each countdown's onTick, which cancels itself once either flag is set, while timeRemaining lets
 * the continue button start a fresh countdown from where the last one stopped. Subscription flags
 * stored under PREF_FILE decide whether banner and interstitial ads appear. Voice prompts and the
 * whistle are gated by the default preferences "voz" and "pito".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose countdown, ad and dialog state all live in the fields below and are changed only
 * from the main thread through lifecycle callbacks and click listeners.
 */
public class M13 extends AppCompatActivity {

    /**
     * Created in onCreate before the first countdown starts, so every speech call made later by a
     * handler or onCountdownFinish has an instance.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Exercise details from string resources and asset names; ejercicioNext is spoken when leaving
     * for the following screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Set by pause, info, share, close and navigation actions; a running countdown sees it on its
     * next tick (within 100 ms) and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a countdown stops for good and onStop does not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by onTick; the continue button starts its new
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds, used both for the starting milliseconds and as the progress
     * divisor.
     */
    private int duration;

    private GifImageView gifImageView;

    // Reklamy strony
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the preferences file holding subscription flags, kept apart from the default
     * preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Método para obtener el objeto de preferencia
     */
    private SharedPreferences getPreferenceObject() {
        // Opens PREF_FILE in mode 0, which is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Método para obtener el objeto de edición de preferencias
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Returns a fresh editor on the same file; each caller must commit or apply it.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Método para obtener el estado de suscripción del producto de suscripción especificado del usuario de la preferencia
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        // Reports false for any item that was never saved.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * Método para guardar el valor elegido por el usuario en las preferencias
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean isSubscribe) {
        // Uses commit, so the write happens synchronously before returning.
        getPreferenceEditObject().putBoolean(itemName, isSubscribe).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //wymaga od użytkownika, żeby odnosił urządzenie tylko w pionie, bez automatycznego obrotu
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout must be set before any findViewById below, or the lookups return null.
        setContentView(R.layout.activity_clase_ejercicio);

        // Opis ćwiczenia
        ImageView btnInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info icon stops the GIF and pauses the countdown before opening the info dialog;
        // nothing here resumes it, so the user restarts with the continue button.
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno11 dHelp1 = new DialogInfoClases5Nivel3Entreno11(M13.this);
            }
        });

        //--------------------------------------------Zmienne-----------------------------------------------------//

        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioNext = getResources().getString(R.string.z32);
        // Asset file name opened from the app's assets folder below, and also passed to the detail
        // screen.
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";
        // Drawable shown in the header image view.
        final int nFoto = R.drawable.clases_05;

        //--------------------------------------------Zmienne-----------------------------------------------------//

        //------------------------------- Wkleja zdjęcie -------------------------------------//
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(nFoto);

       // Ustawia nazwę/tytuł ćwiczenia
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //------------------------------- Wkleja zdjęcie -------------------------------------//

        //---------------------Wkleja animowany plik gif do pokazania ćwiczeń--------------------//

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the GIF view; if the asset cannot be opened
        // the exception is swallowed and the view stays empty.
        byte[] bytes = null;
        try {
            InputStream is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //---------------------Wkleja animowany plik gif do pokazania ćwiczeń--------------------//

        //---------------Wkleja szczegóły, zdjęcie, opis ćwiczenia, wideo do pokazania ćwiczeń---------------//

        final String n = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String d = ejercicioDesc;
        final String i = ejercicioGif;
        final String v = ejercicioVideo;
        final int nToolbox = R.drawable.ic_tool_8;


        ImageView toolbox = (ImageView) findViewById(R.id.ejer13);
        toolbox.setImageResource(nToolbox);

        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses this screen and opens the detail activity with the title,
        // description, GIF name and video id as extras under the keys "titulo", "desc", "gif" and
        // "video".
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i2 = new Intent(M13.this,DetailActCls.class);
                i2.putExtra("titulo",n);
                i2.putExtra("desc",d);
                i2.putExtra("gif",i);
                i2.putExtra("video",v);


                startActivity(i2);
            }
        });

        //--------------Wkleja szczegóły, zdjęcie, opis ćwiczenia, wideo do pokazania ćwiczeń---------------//

        //---------------------------------- Ustawia głosy i czas do ok -------------------------------------//

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //------------------------Ustawienie czasu trwania ćwiczenia ---------------------------------------------//

        final String sdur = "45";
        // The fixed string "45" parses to 45 seconds, so the first countdown runs 45000 ms.
        duration = Integer.parseInt(sdur);

        //---------------------------------banner reklamowy --------------------------------//

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: if it is set the banner is hidden, and the
        // nested checks for the other plans set the same GONE state again; otherwise the banner ad
        // is loaded.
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

        //------------------------------- Kontynuacja - przycisk -------------------------------------//

        ImageView cont = (ImageView) findViewById(R.id.continuar);
        // Continue resumes after any pause: it clears both flags, cancels any countdown still
        // running and starts a new one from timeRemaining, so the elapsed time is not reset.
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first countdown in onCreate, so a change to one should be
                // copied to the other.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long remainingTime) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Aktualizacja licznika sekund
                            textView.setText(String.valueOf((int) (remainingTime / 1000)));

                            // Aktualizacja ProgressBar
                            int progress = (int) (remainingTime / (duration * 10));
                            // Progress is remaining milliseconds divided by duration*10; with 45 s
                            // the divisor is 450, so 45000 ms gives 100, 22500 ms gives 50, and
                            // the bar shrinks toward 0.
                            progressBar.setProgress(progress);
                            timeRemaining = remainingTime;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the "voz" preference was never saved.
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //------------------------------- Kontynuacja - przycisk -------------------------------------//


        //---------------------------------Przyciski kromki -----------------------------------------------------//

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause stops the GIF and sets the flag; the countdown cancels itself on its next tick,
        // leaving timeRemaining at the last recorded value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Set after the speech call, but a tick cannot run in between because both run on
                // the main thread.
                isPaused = true;

            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        // Steps back to P13 without animation and closes this screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops the countdown and keeps onStop from scheduling a resume, since
                // the activity is finishing.
                isCanceled = true;
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioName);
                }
                Intent leftIntent = new Intent(M13.this, P13.class);
                startActivity(leftIntent);
                overridePendingTransition(0, 0); // Disable transition animation
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips forward to P14, the same destination the countdown reaches when it ends,
        // announcing the next exercise name.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }
                Intent rightIntent = new Intent(M13.this, P14.class);
                startActivity(rightIntent);
                overridePendingTransition(0, 0); // Disable transition animation
                finish();
            }
        });

        ImageView buttoncerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the quit dialog and pauses the exercise while it is open.
        buttoncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dCerrar = new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        
        ImageView imageShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the exercise, then offers a plain-text share of the app's store page through the
        // system chooser.
        imageShare.setOnClickListener(new View.OnClickListener() {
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

        //------------------------------- Wprowadza tekst i ProgressBar  ---------------------------------------------//

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar's fill runs in the opposite direction as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //--------------------------- Inicjowanie manażera mowy ----------------------------------//
        ttsManager = new TTSManager();
        // The manager is initialized with this activity before the first countdown can reach any
        // prompt.
        ttsManager.init(this);

        //-------------------------- Tworzenie i uruchomienie CountDownTimer ----------------------------//
        long durationMs = duration * 1000;
        // First countdown, started only after progressBar and textView are assigned, since onTick
        // writes to both; the 100 ms interval keeps the bar smooth while the text changes once per
        // second.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long remainingTime) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Aktualizacja licznika sekund
                    textView.setText(String.valueOf((int) (remainingTime / 1000)));

                    // Aktualizacja ProgressBar
                    int progress = (int) (remainingTime / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = remainingTime;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //  Inicjalizacja interstitial ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a new interstitial each time one is closed, so the next show call has an ad ready.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts loading the first interstitial so it may be ready when the user quits through the
        // dialog.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();


        // onStart also runs after onCreate, but resumeOnStart is then still false, so only a
        // return after onStop triggers the continue handler.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume; one already paused or
        // canceled by the user stays that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Back opens the quit dialog instead of finishing the activity directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called when a countdown reaches zero without being canceled: it empties the bar, plays the
     * whistle and voice prompt if enabled, and goes on to P14.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // The whistle defaults to on when "pito" was never saved.
        boolean sound = sharedPref.getBoolean("pito", true);
        if (sound) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean sound2 = sharedPref.getBoolean("voz", true);
        if (sound2) {
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }
        // Iniciar siguiente actividad
        Intent nextIntent = new Intent(M13.this, P14.class);
        // Starting the next screen and then finishing makes P14 replace this one in the back
        // stack.
        startActivity(nextIntent);
        overridePendingTransition(0, 0); // Disable transition animation
        finish();
    }


    /**
     * Builds an ad request that also registers DEVICE_ID as a test device and loads it into the
     * banner; only called when the monthly flag is not set.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // W razie potrzeby dodaj inny wiersz z addTestDevice kilka razy.
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd and its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
            @Override
            public void onAdLoaded() {
            }

        });
    }

    /** Podaj wzowienie, pauzę i zniszcz dla wymaganego cyklu życia Ads (reklama). */
    @Override
    public void onResume() {
        // Forwards the lifecycle to the banner, which the ad view needs to resume its refresh.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }


    @Override
    public void onPause() {
        // Pauses the banner while the activity is not in front.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    // Reklama interstitial
    private void requestNewInterstitial() {
        // Same request setup as the banner, used both at creation and after each interstitial
        // closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //------------------------------------------------Cerrar Ejercício ----------------------------------------//
    private class DialogCerrarRutina {
        /**
         * Builds and shows the quit dialog entirely in the constructor; callers keep no reference
         * to the object.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it; like the close and continue
            // buttons, this leaves isPaused set until the user taps continue.
            dialog.setCancelable(true);

            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit opens C5N3E11, may show an interstitial, marks the exercise canceled so no
            // countdown or resume remains, then dismisses the dialog and finishes.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens C5N3E11, then dismisses the dialog and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));

                    // Pokaż reklamę interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // Shown only when the monthly flag is not set; with it set, the nested
                        // plan checks lead to an empty block and no ad is shown.
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the countdown stays paused until the screen's
            // continue button is used.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown last, after the layout and all listeners are in place.
            dialog.show();
        }
    }

}
