/*
 * Runs one timed preparation step of a workout: it shows an exercise title and looping GIF, counts
 * 10 seconds down on a progress bar and a text label, then opens M2 and finishes this task's
 * activities. Pausing sets isPaused, and the next timer tick then cancels the timer while
 * timeRemaining keeps the last remaining time; the continue button builds a fresh timer from that
 * value. onStop pauses a running countdown and sets resumeOnStart, so that onStart replays the
 * continue click. Whistle and spoken cues follow the "pito" and "voz" default preferences, while
 * banner and interstitial ads depend on subscription booleans kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.Clase6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.DialogInfoClases6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Default preferences holding the "pito" and "voz" switches; both read as true when the key is
     * absent, so the cues play by default.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it scales the timer length and is also the divisor base for the
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * ejercicio0Name gets the same string resource as ejercicioName; the left button speaks it.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;


    private GifImageView gifImageView;

    /**
     * gifImageView is already set because onCreate runs before onStart. The flag is cleared before
     * the click, so the automatic resume happens once per stop.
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
     * Only a countdown that is running (neither paused nor canceled) is cancelled here and marked
     * to resume. A countdown the user already paused stays paused on return.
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
     * super is not called, so Back never leaves the screen directly; it opens the close dialog,
     * and the countdown stops at its next tick.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Checked on every tick; when true, the tick cancels its timer without updating the label, the
     * progress bar or timeRemaining.
     */
    private boolean isPaused = false;
    /**
     * Set by the left, right and exit actions; it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick. It starts at 0 and becomes the length of
     * each timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is locked to portrait, so a rotation never recreates the activity and
        // its timer state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);



        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the info dialog pauses the GIF and the countdown. Nothing in this
                // handler resumes them, so the user must press continue.
                DialogInfoClases6Nivel3Entreno13 Dialog = new DialogInfoClases6Nivel3Entreno13(P2.this);

            }
        });


        ejercicio0Name = getResources().getString(R.string.z15);

        // These values are copied into final locals so that the anonymous info listener can pass
        // them to the detail screen.
        final String title = ejercicioName = getResources().getString(R.string.z15);
        final String desc = ejercicioDesc = getResources().getString(R.string.Desc_z15);
        final String gif = ejercicioGif = ("z15.gif");
        // The asset name and video id are passed unchanged as intent extras.
        final String video = ejercicioVideo = ("SzlE8B9SV6U");

        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);



        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before it is handed to the view. If the asset
        // can't be opened, the exception is swallowed and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }



        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF name and video id under
                // the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Admob

        // Initialize Bottom Banner here
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Boolean de subscripciones
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Reached when the monthly subscription flag is stored true; each nested branch sets
            // the same GONE visibility. The banner is loaded only in the else branch, when that
            // flag is false or absent.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { setUpBottomBanner(); }



        TextView textoPausa = (TextView)this.findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is fixed at 10 seconds, so duration is 10.
        int value = Integer.parseInt("10");



        duration =  value;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        textView = (TextView) findViewById(R.id.timer);

        // A 180-degree rotation turns the bar over, so its fill drains toward the opposite end.
        progressBar.setRotation(180);

        ttsManager = new TTSManager();
        // TTS is initialised before any timer exists, because onFinish and the buttons queue
        // speech through it.
        ttsManager.init(P2.this); 

        // The first timer is built with 10000 (duration * 1000) and a tick argument of 100.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The progress value is the remaining milliseconds divided by duration * 10.
                    // With duration 10 the divisor is 100, so 10000 ms gives 100 and 4300 ms gives
                    // 43.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {

                    // A pause or cancel is applied lazily: the first tick that sees either flag
                    // stops this timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // On completion the cues play, the bar is zeroed, and control moves to M2.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ke = ejercicioName;
                    ttsManager.initQueue(ke);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and the others of its affinity below it, so
                // Back from M2 does not return to this countdown.
                finishAffinity();


            }
        };

        // The countdown starts at once during onCreate; later starts come from the continue
        // button.
        countDownTimer.start();



        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the close dialog also pauses the GIF and the countdown.
                P2.DialogCerrarRutina Dialog = new P2.DialogCerrarRutina(P2.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView shareActivity = (ImageView) findViewById(R.id.buttonShare);
        shareActivity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text share chooser is opened, and the countdown is paused while it is
                // shown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        ImageView continuar = (ImageView)this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Continue speaks its cue, restarts the GIF and clears both flags before it
                // rebuilds the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String ke = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ke);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;



                // The old timer is cancelled first so that two timers never tick and finish into
                // M2 at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer lasts only what was left. If the countdown was paused at 6400 ms,
                // the new timer starts from 6400 ms and the first progress value is 64.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration keeps its original value, so progress stays on the same
                            // scale as in the first timer.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {

                            cancel();
                        }
                    }

                    // Like the first timer, this one whistles when "pito" is on and speaks when
                    // "voz" is on.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ke = ejercicioName;
                            ttsManager.initQueue(ke);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView)this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The timer is not cancelled here; the next tick sees isPaused and cancels it, and
                // timeRemaining keeps the value from the tick before.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ke = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ke);
                }

            }
        });




        ImageView izq = (ImageView) findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before navigation, so any pending tick cancels its timer
                // instead of finishing into M2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ke = ejercicio0Name;
                    ttsManager.initQueue(ke);
                }

               Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity used when the
                // countdown completes.
                finish();

            }
        });


        ImageView der = (ImageView) findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The right button skips the rest of the countdown and opens M2 at once, speaking
                // the exercise name as onFinish does.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ke = ejercicioName;
                    ttsManager.initQueue(ke);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });




        // Initialize the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial uses the string resource's ad unit id and is shown only from the exit
        // dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Initialize Interstitial Ad
        boolean isInterstitialAdAvailable = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // After each close a new ad is requested, so one can be loaded for the next show.
                requestNewInterstitial();
            }
        });

        // Request for Ads
        requestNewInterstitial();

    }



    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * The request carries the DEVICE_ID test device. It is called once in onCreate and again after
     * every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // My Test device for getting test ads
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner request uses the same test device; both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // My Test device for getting test ads
                .build();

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


    /**
     * The confirmation dialog is shown as soon as it is constructed; callers don't need to keep
     * the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show at the edges.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button comenzar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog, so the countdown
            // stays paused until the continue button on the screen is pressed.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit finishes this activity and the others of its affinity, then starts the
                    // plan screen Clase6Nivel3Entreno13.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno13.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        // The interstitial is shown only when the monthly flag is false or absent.
                        mInterstitialAd.show();
                    }


                    // Marking the countdown as canceled keeps onStop from arming a resume while
                    // the activity goes away.
                    isCanceled = true;
                }
            });

            comenzar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }



    /**
     * Mode 0 is MODE_PRIVATE. This file is separate from the default preferences that hold "pito"
     * and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so the ads stay on until a subscription flag is saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        android.content.SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }

    public static final String PREF_FILE = "MyPrfDB";


    @Override
    public void onResume() {
        // The banner is resumed and paused together with the activity, and the null checks guard
        // against a banner that was never found.
        super.onResume();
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

    // Call AdView.destroy() on the AdView.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is destroyed with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
