/*
 * Runs one timed exercise screen. It shows the exercise title and a GIF read from the app assets,
 * then counts down 40 seconds with a text readout and a progress bar, and moves on to M6 when time
 * runs out. Every pause path only sets the shared isPaused or isCanceled flags, and the running
 * timer cancels itself on its next tick. Because timeRemaining keeps the last reading, the
 * continue button can build a fresh timer from that point. onStop and onStart reuse the same flags
 * to suspend and resume a live countdown, and subscription flags from a private preference file
 * decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.C5N1E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.DialogInfoClases5Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Name spoken when the left button leads to M5, while ejercicioName is the current exercise's
     * name, used as the title, as a detail extra and as the phrase spoken when moving forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds, also reused as the base of the progress divisor in every tick.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was live, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Holds the subscription flags, kept apart from the default preferences that hold the "pito"
     * and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the interstitial and the banner requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences( PREF_FILE, 0 ).edit();
    }

    /**
     * Returns false for an id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String sub) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sub, false );
    }

    /**
     * commit writes synchronously; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String sub, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean( sub, value );
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stopping the GIF and setting isPaused makes the timer cancel itself on its next tick
        // before the info dialog opens.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno15(P6.this);
            }
        });

        // Name of the exercise reached through the left button.
        ejercicio0Name = getResources().getString(R.string.z43);

        //CAMBIAR PARA EJERCICIOS
          ejercicioName = getResources().getString(R.string.z49);
          ejercicioDesc = getResources().getString(R.string.Desc_z49);
          // Asset file name, opened from the assets folder further down and also sent to the
          // detail screen.
          ejercicioGif = "z49.gif"; 
          ejercicioVideo = "P7nsub4t6AE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array; if opening or reading fails, the catch leaves
        // the view without an animation and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imageSerie6 = findViewById(R.id.ejer6);
        imageSerie6.setImageResource(R.drawable.ic_ejercicios);
        int colorFiltro = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN paints the red color over the icon's opaque pixels, so the indicator keeps its
        // shape and shows only the tint.
        imageSerie6.setColorFilter(colorFiltro, PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Copied into locals so the click listener below captures these four values.
        String tituloDetail = ejercicioName;
        String descDetail = ejercicioDesc;
        String gifDetail = ejercicioGif;
        String videoDetail = ejercicioVideo;

        LinearLayout imageDetail = findViewById(R.id.info);
        // Pauses the same way as the info button, then opens the detail screen with the title,
        // description, GIF name and video id as extras.
        imageDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P6.this, DetailActCls.class);
                i.putExtra("titulo", tituloDetail);
                i.putExtra("desc", descDetail);
                i.putExtra("gif", gifDetail);
                i.putExtra("video", videoDetail);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById( R.id.av_bottom_banner );
        // The banner is hidden whenever the monthly flag is true, because the inner checks only
        // set GONE again. It is loaded only when that flag is false.
        if ( getSubscribeItemValueFromPref( SubsActivity.monthlyId )){
            mBottomBanner.setVisibility( View.GONE );
            if ( getSubscribeItemValueFromPref( SubsActivity.biyearlyId )){
                mBottomBanner.setVisibility( View.GONE );
                if ( getSubscribeItemValueFromPref( SubsActivity.yearlyId )){
                    mBottomBanner.setVisibility( View.GONE );
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain from the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is set up before the timer starts so onFinish can speak.
        ttsManager.init(this);

        // 40 * 1000 = 40,000 ms in total, with a tick every 100 ms.
        long TOTALTIME = duration*1000;
        countDownTimer = new CountDownTimer(TOTALTIME, 100) {

            public void onTick(long millisUntilFinished) {
                // Once either flag is set, a tick cancels the timer instead of updating, so a
                // pause takes effect within one 100 ms tick and timeRemaining keeps its previous
                // value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 12,345 ms shows "12".
                    textView.setText("" + (int) ((millisUntilFinished / 1000)));
                    // For a duration of 40 the divisor is 400: 40,000 ms gives 100, 20,000 gives
                    // 50 and 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and voice switches come from the default preferences and count as on
                // when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);

                Intent main = new Intent(P6.this,M6.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from M6 does not return here.
                finishAffinity();
            }
        }.start();

        // Shows the exit confirmation and pauses; the dialog itself never resumes the timer.
        ImageView buttonNoteClose = findViewById(R.id.buttonClose);
        buttonNoteClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers the store listing as plain text through a system chooser.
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

        ImageView continuar = findViewById(R.id.continuar);
        // The only way to resume after a pause; onStart reaches it too by simulating a click.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from ticking at once and both
                // overwriting timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the remaining time, while progress still divides by
                // duration * 10, so the bar continues from where it stopped: 15,000 ms left gives
                // 37.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (int) ((millisUntilFinished / 1000)));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: the whistle, the spoken name, then M6 with
                    // finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);

                        Intent main = new Intent(P6.this, M6.class);
                        startActivity(main);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        // Only sets the flag, so the countdown stops on its next tick.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        // isCanceled makes the timer's next tick cancel it and keeps onStop from arming a resume.
        // Only this activity is finished before M5 starts.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent main = new Intent(P6.this,M5.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        // Works like the left button but speaks the current exercise name and starts M6.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent main = new Intent(P6.this,M6.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The listener requests a new ad after each close, so another can be ready for the next
        // exit through the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * The GIF restarts here, and a countdown paused by onStop resumes. One the user paused stays
     * stopped until the continue button is pressed.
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
     * Only a live countdown arms resumeOnStart. Its timer is cancelled at once instead of waiting
     * for a tick, and a countdown the user paused stays paused.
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
     * Back opens the exit confirmation and pauses, so it never leaves the screen directly.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called once from onCreate and again after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner before attaching a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    /**
     * Each lifecycle override forwards to the banner when the view was found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ( mBottomBanner != null )
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if ( mBottomBanner != null )
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( mBottomBanner != null )
            mBottomBanner.destroy();
    }

    /**
     * Constructing it builds and shows the dialog; no reference to it is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog, so the countdown
            // stays paused until the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends the workout screens, opens C5N1E15 and shows the interstitial only when
                    // the monthly flag is false; the nested reads do not change that outcome.
                    // isCanceled then keeps onStop from arming a resume.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),C5N1E15.class));
                    if ( getSubscribeItemValueFromPref( SubsActivity.monthlyId )){
                        if ( getSubscribeItemValueFromPref( SubsActivity.biyearlyId )){
                            getSubscribeItemValueFromPref( SubsActivity.yearlyId );
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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

}
