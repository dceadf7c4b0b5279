/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF loaded from assets, then counts down 40 seconds on a text view and a progress bar.
 * The pause, continue and lifecycle handlers share the isPaused, isCanceled and timeRemaining
 * fields: a pause only sets a flag, the running timer cancels itself on its next tick, and
 * continue starts a fresh timer from the last recorded remaining time. Spoken cues and the whistle
 * depend on switches in the default preferences, while subscription flags in a separate private
 * preference file decide whether the banner and interstitial ads appear. The previous and next
 * buttons and the end of the countdown open P9 or P10 and finish this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by pause, info, share, close and back; each timer tick checks it and cancels the timer,
     * so setting it is enough to stop the countdown within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or the exit screen, so a tick that is still pending
     * cancels instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from this value, and
     * it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop stopped a running countdown, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * DEVICE_ID is added as a test device to both ad requests built here, the banner's and the
     * interstitial's.
     */
    private AdView mBottomBanner; public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; this store holds the subscription flags, separate from the
        // default preferences read for voice and whistle.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemValueKey) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so a user counts as not subscribed until a flag has been
        // saved.
        return pref.getBoolean(itemValueKey, false);
    }

    public void saveSubscribeItemValueToPref(String itemValueKey, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemValueKey, value);
        // commit writes synchronously, so a read right after this call sees the new value.
        editor.commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it is also the divisor base for the progress percentage.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //********Mantiene el teléfono en Vertical********
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Current exercise data comes from resources, and ejercicioNext is the name spoken when
        // moving to the following exercise.
        ejercicioName = getResources().getString(R.string.z65) ;
        ejercicioDesc= getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";
        ejercicioNext = getResources().getString(R.string.z66);

        ImageView mImgRutUno = (ImageView)findViewById(R.id.image);
        mImgRutUno.setImageResource(R.drawable.clases_12);

        TextView txtTitulo = (TextView)findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the screen stays usable
        // without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the info click listener can pass them to DetailActCls as intent extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName =  ejercicioGif;
        final String videoId =  ejercicioVideo;

        ImageView mImgUno = (ImageView)findViewById(R.id.ejer9);
        mImgUno.setImageResource(R.drawable.ic_tool_8);

        LinearLayout mLinInf =(LinearLayout)findViewById(R.id.info);
        mLinInf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flagging the pause before leaving for the detail screen stops the countdown on
                // the next tick; it only resumes when continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //** SHARED PREFERENCE ***
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M9.this);
        //**** TIEMPO DEL EJERCICIO ****
        duration = Integer.parseInt("40");
        ImageView mbuttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        mbuttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the class info dialog after stopping the GIF and flagging a pause, so the
                // timer halts while the dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases12NoEquip quizResult = new DialogInfoClases12NoEquip(M9.this);
            }
        });

        /**** BOTTOM BANNER  ****/
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // ***********Revisando los Valores INAPP **********
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // With the monthly flag set the banner is hidden; the biyearly and yearly checks are
            // nested under that branch and also only hide it, so the monthly flag alone decides
            // whether the banner loads.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //****** LA BARRA DE PROGRESO *******
        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.timer);
        // The speech helper is set up before any button can queue a spoken cue.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Rotating the bar by 180 degrees mirrors it, so the filled part shrinks from the other
        // end as time runs out.
        progressBar.setRotation(180);
        // With duration 40 this is 40000 ms; int multiplication is fine at this size.
        long durationMillis = duration * 1000;
        // Ticks every 100 ms so pause and cancel flags take effect quickly and the bar moves
        // smoothly.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows as 39.
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));

                    // Divides by duration*10 (400 here) to get a percentage: 40000 gives 100,
                    // 20000 gives 50, 399 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    // Pausing never calls cancel directly, so the timer stops itself here;
                    // timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish(); // Call the countdown finished method
            }
        };
        countDownTimer.start();
        //***** INT ********
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(
                R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh interstitial once the shown one closes, so another is ready for
                // the next exit.
                requestNewInterstitial();
            }
        });
        // First load happens in onCreate, so an ad may be ready by the time the exit dialog's
        // leave button is pressed.
        requestNewInterstitial();
        //****** CONTINUAR *******
        ImageView mbuttonContinuar = (ImageView)findViewById(R.id.continuar);
        mbuttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
               gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded remaining time rather than the full duration.
                long durationMillis = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking at once and both
                // writing timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish(); // Call the countdown finished method
                    }
                };
                countDownTimer.start();
                // The "voz" key defaults to true, so spoken cues play unless the user turned them
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String mSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mSpeak);
                }
            }
        });

        //****** PAUSE *******
        ImageView mButtonPausa = (ImageView)findViewById(R.id.pausa);
        mButtonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Pause only stops the GIF, speaks and sets the flag; the timer cancels itself on
                // its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mSpeak);
                }
                isPaused = true;
            }
        });
        //******** Botón Left **********
        ImageView mButtonLeft = (ImageView)findViewById(R.id.left);
        mButtonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Both flags are set before the screen finishes so any pending tick cancels; the
                // previous exercise screen is P9.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(mSpeak);
                }
                // A zero transition switches exercises without animation, and finish keeps this
                // screen out of the back stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //******** Botón Right **********
        ImageView mButtonRight = (ImageView)findViewById(R.id.right);
        mButtonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Skipping ahead announces the next exercise and opens P10, the same target as
                // when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(mSpeak);
                }
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //****** BUTTON CERRAR */
        ImageView mbuttonClose = (ImageView)findViewById(R.id.buttonClose);
        mbuttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so creating it is enough;
                // the countdown is paused while it is open.
                DialogCerrarRutina wDialogRest = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //****** BUTTON SHARE */
        ImageView mbuttonShare = (ImageView)findViewById(R.id.buttonShare);
        mbuttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the workout like the other buttons that leave the screen, and the
                // timer stops on its next tick.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Reanudar el GIF
        gifImageView.startAnimation();
        // Clicking the continue button reuses its handler to start a new timer from timeRemaining
        // and to speak the continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume, so a workout the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Pausar el GIF
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina wDialogRest = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached when the timer runs out. It sets the bar to 0, plays the whistle if "pito" (default
     * true) allows it, speaks the next exercise's name if "voz" allows it, then opens P10 and
     * finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(mSpeak);
        }
        Intent nextIntent = new Intent(this, P10.class);
        startActivity(nextIntent);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner(){
        // The request marks the test device; the listener's callbacks are left empty, so loading
        // is all this does.
        AdRequest adBottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adBottomRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These lifecycle methods forward to the banner, and the null checks guard against the
        // view not being found in the layout.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Each call starts a new load on the same interstitial object; the ad is shown only from the
     * exit dialog.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Exit confirmation dialog. Its close and continue buttons only dismiss it and leave the
     * countdown paused until the continue button on the main screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or the back key dismiss the dialog, with the
            // same effect as the close button.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));
            mDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button buttonContinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);
            Button buttonSalir = (Button) mDialog.findViewById(R.id.buttonSalir);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens Cl12Act; this activity is finished at the end.
                    Intent intent = new Intent(getApplicationContext(), Cl12Act.class);
                    startActivity(intent);
                    // Users with the monthly flag skip the interstitial. When that flag is set,
                    // the nested reads change nothing, so only the monthly flag decides whether
                    // the ad is shown.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as canceled before finishing, so a pending tick stops
                    // instead of updating views.
                    isCanceled = true;
                    mDialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        }
    }

}
