/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down 45 seconds with a progress bar, and when the count
 * ends plays a whistle and speaks the exercise name (each only if enabled in default preferences)
 * before opening M12. The countdown callbacks, the pause, continue, navigation and exit handlers,
 * and onStop/onStart all share isPaused, isCanceled and timeRemaining. Setting a flag makes the
 * running timer cancel itself on its next tick, and continue builds a new timer from the last
 * remaining time. Subscription flags stored in a private preference file decide whether the bottom
 * banner loads and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each launch starts its countdown from the full duration in onCreate; a pause survives only
 * within this instance, through timeRemaining.
 */
public class P12 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * ejercicio0Name is spoken when moving back to M11; ejercicioName is the title here and is
     * spoken on finish or on forward navigation.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //timer
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds and also the base of the progress divisor, so changing it
     * rescales both the text and the bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;


    /**
     * Read by every tick; once true, the current timer cancels itself on its next tick and
     * timeRemaining keeps the last value it recorded.
     */
    private boolean isPaused = false;
    /**
     * Set by navigation and exit, so onStop does not arm an automatic resume for a screen that is
     * being left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continue starts its new timer from this value.
     * It is zero until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown and consumed once by onStart to resume
     * it.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is MODE_PRIVATE, so the subscription flags live in a file private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An sku that was never saved reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sku, false);
    }

    /**
     * commit writes synchronously, so the value is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(sku, value);
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The portrait lock keeps rotation from recreating the activity, which would rebuild the
        // countdown from full length in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

//info
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog halts the GIF and flags a pause; the timer stays stopped after
        // the dialog closes until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                isPaused = true;


                new DialogInfoClases6Nivel3Entreno15(P12.this);

            }
        });

//contenido
        ejercicio0Name = getResources().getString(R.string.z22);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);

        // The asset file name is read below and is also passed on to DetailActCls.
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The whole GIF is read into memory because GifImageView takes raw bytes; if the asset
            // cannot be opened, the view is left without an image and setup carries on.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer12);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with colorRojo while keeping its shape.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener below capture the current values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoyoutube = (LinearLayout) findViewById(R.id.info);
        // Opens DetailActCls with the title, description, GIF file name and video string as extras
        // keyed titulo, desc, gif and video; the countdown is paused first so it does not run
        // behind the new screen.
        infoyoutube.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", titu); //Optional parameters
                intent.putExtra("desc", des); //Optional parameters
                intent.putExtra("gif", g); //Optional parameters
                intent.putExtra("video", v); //Optional parameters
                P12.this.startActivity(intent);
            }
        });

//ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Banner visibility depends only on the monthly flag: true hides it (the nested checks set
        // GONE again), while false requests an ad for it.
        if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
//timer
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        //TTS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 45 seconds.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees draws it mirrored, so it shrinks from the other side as
        // progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 gives 45000 ms, ticking every 100 ms.
        long totalTimeInMillis = (duration * 1000);
        countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks after a pause or cancel leave the display alone and stop this timer, so
                // timeRemaining keeps the last unpaused value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44999 ms shows 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 450, so 45000 ms gives 100, 22500 ms gives 50 and 449 ms
                    // gives 0: the bar shows remaining time as a percentage of the full duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both keys default to true, so the whistle and the spoken name play unless the
                // user has switched them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from M12 does not return here.
                finishAffinity();
            }
        }.start();

        //Cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the reference is not needed
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new P12.DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing also pauses, so the countdown does not run while the chooser is open.
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Clearing both flags lets the new timer's ticks update the display again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes by cancelling the stopped timer and starting a fresh one from the last
                // recorded remaining time.
                long totalTimeInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            cancel();
                        }
                    }

                    // Repeats the first timer's finish steps: whistle, spoken name, empty bar,
                    // then M12.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the timer itself stops on its next tick, and sn_pause
                // is spoken if voice is on.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the timer
                isPaused = true;
                isCanceled = true;



                // Navigate to the previous screen
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // finish, not finishAffinity, closes only this screen before M11 opens.
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the timer
                isPaused = true;
                isCanceled = true;

                // Navigate to the next screen
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Forward navigation reaches the same M12 as a finished countdown but closes only
                // this activity.
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // INTERSTITIAL AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloading after each close keeps a fresh ad ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {


                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }


    /**
     * Registered as a test device in each ad request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Restarts the GIF whenever the screen becomes visible; after an interruption recorded by
     * onStop, it replays the continue button, which rebuilds the countdown from timeRemaining and
     * speaks the continue prompt if voice is on.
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

    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped and marked for resume; a screen
        // the user already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving, and pauses the countdown while the
        // dialog is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void requestNewInterstitial() {
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequestInterstitial);
    }


    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Set an AdListener for the AdView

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
    public void onResume() { // Called after onRestart or onPause.
        super.onResume();

        //ads
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() { // Can't be sure whether onStop will be called
        super.onPause();

        //ads
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //ads
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity ends.
            mBottomBanner.destroy();
        }

    }

    /**
     * Builds and shows a transparent, title-less exit confirmation from its constructor, so
     * callers only construct it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or choosing continue only dismisses the dialog; the countdown stays
                    // paused until the screen's continue button is pressed.
                    dialog.dismiss();
                }
            });

            //Salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this screen and those below it, then opens Clase6Nivel3Entreno15; the
                    // interstitial is shown only when the monthly flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as abandoned so onStop does not arm a resume.
                    isCanceled = true;
                }
            });

            //Continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }




}
