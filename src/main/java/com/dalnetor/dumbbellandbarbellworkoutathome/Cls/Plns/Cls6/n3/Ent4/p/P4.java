/*
 * Runs a ten-second countdown before an exercise. It shows the exercise title and an animated GIF
 * read from assets, and a CountDownTimer drives a progress bar and a seconds label. When the count
 * ends it whistles and speaks the exercise name, each according to a default-preference flag, then
 * starts M4 and finishes its activities. Pause, info, share, close and back all set isPaused, and
 * the running timer cancels itself on its next tick. The continue control builds a new timer from
 * timeRemaining, which every tick updates. onStop and onStart pair up through resumeOnStart to
 * pause on leaving and resume on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.Clase6Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.DialogInfoClases6Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Holds the subscription flags in a private preference file, kept apart from the default
     * shared preferences that hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Both flags are read on every tick of whichever timer is running, and either one being true
     * makes that timer cancel itself.
     */
    private boolean isPaused=false;
    private boolean isCanceled=false;
    /**
     * Holds the milliseconds left as of the last tick, so that continue can restart from that
     * point. It stays 0 until the first tick.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the countdown was actually running at that moment.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    /**
     * Counted in seconds. It sets the starting length of the countdown and also the scale of the
     * progress bar, including after a resume.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;


    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);

        return pref.edit();

    }

    /**
     * A key that was never stored reads as false, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String s) {

        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(s, false);

    }

    /**
     * commit writes the change synchronously before it returns.
     */
    public void saveSubscribeItemValueToPref(String s, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();

        editor.putBoolean(s, value);

        editor.commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView mInfo = findViewById(R.id.buttonInfoClases);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog pauses both the GIF and the countdown, and only the
                // continue control starts them again.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel3Entreno4(P4.this);


            }
        });


        // The previous exercise name is spoken by the left control, and the current exercise name
        // is spoken at the end of the count and by the right control.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName=getResources().getString(R.string.z39);
        ejercicioDesc=getResources().getString(R.string.Desc_z39);
        ejercicioGif="z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";



        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the catch leaves the GIF view empty and setup
        // carries on, so the countdown still runs.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }


        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases01 = findViewById(R.id.image);
        clases01.setImageResource(R.drawable.clases_06);

        //Set Info
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Info
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                Intent infoWorkout = new Intent(P4.this, DetailActCls.class);
                infoWorkout.putExtra("titulo", title);
                infoWorkout.putExtra("desc", desc);
                infoWorkout.putExtra("gif", gif);
                infoWorkout.putExtra("video", video);
                startActivity(infoWorkout);

            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding the banner and loading it. When it is false
        // the banner is set up whatever the other two flags hold.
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


        final TextView textPausa = findViewById(R.id.textPausa);

        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is fixed at 10 seconds here, which gives millisInFuture = 10 * 1000
        // = 10000.
        String seconds = "10";
        duration = Integer.parseInt(seconds);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain toward the opposite end as its progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long millisInFuture = duration * 1000;

        // Ticks arrive every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {


                // Pausing and leaving only set isPaused or isCanceled, and the timer cancels itself
                // here on its next tick, so the countdown can still move for up to one interval
                // (the second argument, 100) after a tap.
                if(isPaused || isCanceled){
                    this.cancel();
                } else {

                    // Integer division truncates the count, so 9950 ms shows as 9.
                    textView.setText(String.valueOf(millisUntilFinished/1000));

                    // The remaining time becomes a 0 to 100 share of the full duration. For
                    // example, 10000 / (10 * 10) = 100 and 5000 / 100 = 50.
                    int progressWidth = (int)(millisUntilFinished/(duration*10));

                    progressBar.setProgress(progressWidth);

                    timeRemaining=(millisUntilFinished);


                }
            }

            @Override
            public void onFinish() {


                // The whistle and the voice both default to on when their keys are absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }



                progressBar.setProgress(0);


                // The switch to M4 has no transition animation. finishAffinity then closes this
                // activity together with the ones below it in the task, so back does not return
                // here.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();


            }



        }.start();




        //cerrar clase
        ImageView mCerrarClase = findViewById(R.id.buttonClose);
        mCerrarClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close button and the back key both open the confirm dialog and freeze the
                // countdown while it is shown.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused=true;


            }
        });


        //compartir

        ImageView shareApp = findViewById(R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused=true;


                // The share action pauses the countdown first, so the count does not run out while
                // the share chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });

        ImageView continuarEjercicio = findViewById(R.id.continuar);
        continuarEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                if (sharedPref.getBoolean("voz", true)) {

                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

                // Continue restarts the GIF and clears both flags before it builds the new timer,
                // so the new timer's ticks are not cancelled at once.
                gifImageView.startAnimation();


                isPaused=false;
                isCanceled=false;


                // The new timer resumes from the last recorded tick rather than from the full
                // duration.
                long millisInFutureNew = timeRemaining;

                // The old timer is cancelled first so that two timers never update the label and
                // bar at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFutureNew, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {


                        if(isPaused || isCanceled){
                            this.cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            // Progress still divides by the full duration, so the bar carries on
                            // from where it stopped. For example, 4300 ms left gives 4300 / 100 =
                            // 43.
                            int progressWidth = (int)(millisUntilFinished/(duration*10));

                            progressBar.setProgress(progressWidth);

                            timeRemaining=(millisUntilFinished);


                        }
                    }

                    @Override
                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }

                        progressBar.setProgress(0);


                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }



                }.start();






            }
        });

        ImageView pausarEjercicio = findViewById(R.id.pausa);
        pausarEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause does not cancel the timer itself. The next tick sees isPaused and stops,
                // and timeRemaining keeps the last value.
                gifImageView.stopAnimation();

                isPaused=true;

                if (sharedPref.getBoolean("voz", true)) {

                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }


            }
        });

        // Going left opens M3 and finishes only this activity, unlike the end of the count, which
        // uses finishAffinity.
        ImageView omitirEjercicio = findViewById(R.id.left);
        omitirEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }


                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // Going right skips straight to M4 with no whistle. Setting isCanceled makes the pending
        // tick cancel the timer, so its onFinish cannot start M4 a second time.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }


                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });



        // The interstitial is always loaded here, but the exit dialog shows it only to users
        // without the monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time the ad is closed, a fresh one is requested so that a later show has an ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF is restarted on every start, even while the countdown is still paused.
        gifImageView.startAnimation();

        // The flag is cleared before the click so that the resume happens only once per return.
        // The click rebuilds the timer from timeRemaining exactly as a user tap would.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused stays paused on return. A running one is
        // cancelled right away instead of waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    /**
     * Back does not leave the screen directly. It asks for confirmation through the same dialog as
     * the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }



    /**
     * Requests carry DEVICE_ID as a test device. Both this method and the banner setup build their
     * request the same way.
     */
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
     * The constructor builds and shows the dialog by itself, so callers only need to instantiate
     * it with new.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling or closing the dialog leaves isPaused true, so the countdown stays
            // stopped until the continue control is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView mClose = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = dialog.findViewById(R.id.buttonContinuar);



            // if button is clicked, close the custom dialog
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            // leave the routine and go back to the class screen
            mSalir.setOnClickListener(new View.OnClickListener() {
                // Leaving the routine clears the task's activities and reopens the class screen.
                // isCanceled is then set so the stopped timer cannot resume.
                @Override
                public void onClick(View v) {

                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel3Entreno4.class));
                    // Only the monthly flag decides whether the interstitial is shown to the user
                    // on leaving.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {

                        mInterstitialAd.show();

                    }

                    isCanceled=true;

                }
            });

            // if button is clicked, close the custom dialog
            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing does not restart the timer by itself, and the continue control on
                    // the screen behind is still needed.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's lifecycle calls. The null check covers the case
        // where the view is absent from the layout.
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



}
