/*
 * Runs one timed exercise of a giant-set routine. The screen plays an exercise animation from
 * assets, counts down 35 seconds on a reversed progress bar and, when time runs out, opens the
 * Pause_10 screen. The shared flags isPaused and isCanceled never stop a timer directly: each tick
 * checks them and cancels itself, while timeRemaining keeps the last ticked value so the continue
 * button can start a fresh timer from that point. onStop and onStart pause the countdown and
 * resume it through the same continue button. Subscription flags in a private preferences file
 * decide whether the banner and interstitial ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    public static final String  DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences read for the voice and whistle settings.
     */
    public static final String  PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any id never saved, so a new install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sub_id){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sub_id, false); //Default is false.
    }
    /**
     * commit writes the value synchronously; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String sub_id, boolean value_id){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(sub_id, value_id).commit();
    }

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in whole seconds, set once in onCreate and also used to scale the progress
     * bar.
     */
    private int duration;
    /**
     * When set, the next timer tick cancels the running countdown instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen, so onStop does not arrange a resume and any
     * pending tick stops the timer.
     */
    private boolean isCanceled = false;

    /**
     * ejercicioName is spoken when stepping back, and ejercicioNext is spoken before the next
     * screen opens.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bloquear el giro de pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // incrustar
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";
        ejercicioNext = getResources().getString(R.string.barra_m6_8);
        ImageView label = (ImageView) findViewById(R.id.image);
        label.setImageResource(R.drawable.clases_b_07);
        TextView t = (TextView) findViewById(R.id.titulo);
        t.setText(ejercicioName);
        // poner animacion
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // cargar el gif desde assets y ponerlo a rodar
        try {
            // The whole GIF is read into memory and handed to the view; an IOException is
            // swallowed, which leaves the view without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final String titu = ejercicioName;
        final String des =  ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView img_obj = (ImageView) findViewById(R.id.ejer9);
        img_obj.setImageResource(R.drawable.ic_tool_8);

        LinearLayout image_programa = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen stops the animation and sets isPaused, so the countdown halts
        // on its next tick and onStop will not set resumeOnStart.
        image_programa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent playVideo = new Intent(MainActivity9.this,
                        DetailActCls.class);
                playVideo.putExtra("titulo",titu);
                playVideo.putExtra("desc",des);
                playVideo.putExtra("gif",g);
                playVideo.putExtra("video",v);
                startActivity(playVideo);
            }
        });

        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches, and both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity9.this);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false. When that flag is true the
        // banner stays hidden whatever the nested checks find.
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

        ImageView continuar_button = (ImageView) findViewById(R.id.continuar);
        continuar_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any previous timer is cancelled first, so two timers never tick together. The
                // new one starts from timeRemaining, the value saved on the last tick before the
                // pause.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 350, so 35000 ms left gives 100, 17500 ms gives 50
                            // and 0 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saving every tick keeps the resume point accurate to within the 100
                            // ms tick interval.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speaking the resume cue needs ttsManager, which onCreate sets up before this
                // button can be tapped.
                Boolean vozPrefs = sharedPref.getBoolean("voz", true);

                if(vozPrefs) {
                    String Textvoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Textvoz);
                }
            }
        });

        // Pausing only stops the animation and sets the flag; the timer cancels itself on its next
        // tick, and timeRemaining keeps the value for the continue button.
        ImageView pause_button = (ImageView) findViewById(R.id.pausa);
        pause_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                Boolean vozPrefs = sharedPref.getBoolean("voz", true);
                if(vozPrefs) {
                    String Textvoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Textvoz);
                }
                isPaused = true;
            }
        });

        // Going back announces the current exercise name and opens Pause_9. isCanceled is set
        // first, so the running timer stops and onStop does not schedule a resume.
        ImageView pausa_left = (ImageView) findViewById(R.id.left);
        pausa_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Boolean vozPrefs = sharedPref.getBoolean("voz", true);
                if(vozPrefs) {
                    String Textvoz = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(Textvoz + ejer);
                }
                // finish removes this screen from the back stack, and
                // overridePendingTransition(0,0) makes the switch without an animation.
                Intent pause = new Intent(MainActivity9.this,
                        Pause_9.class);
                startActivity(pause);
                overridePendingTransition(0,0); //0 for no animation
                finish();
            }
        });

        // Going forward follows the same steps as going back, but announces ejercicioNext and
        // opens Pause_10, the same screen a finished countdown leads to.
        ImageView pausa_right = (ImageView) findViewById(R.id.right);
        pausa_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Boolean vozPrefs = sharedPref.getBoolean("voz", true);
                if(vozPrefs) {
                    String Textvoz = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(Textvoz + ejer);
                }
                Intent pause = new Intent(MainActivity9.this,
                        Pause_10.class);
                startActivity(pause);
                overridePendingTransition(0,0); //0 for no animation
                finish();
            }
        });

        ImageView cerrar_video = (ImageView) findViewById(R.id.buttonClose);

        // The dialog object shows itself from its constructor, so the local reference is never
        // used again.
        cerrar_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog
                DialogCerrarRutina dialogFragment = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the workout first, because the chooser covers this screen.
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction while its progress
        // falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Created after all button listeners are set, but before any listener can run, because the
        // listeners only fire after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // progreso bar inicia
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // This first timer runs the full 35000 ms at 100 ms ticks and uses the same pause,
            // cancel and progress rules as the timer the continue button builds.
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded at once so it can show when the user leaves through the close
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After each close a new ad is requested, so another one is loading for the next
                // show.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }
    /**
     * On the first start resumeOnStart is false, so only the animation starts. After a stop that
     * interrupted a running countdown, a simulated tap on continue rebuilds the timer from
     * timeRemaining.
     */
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * A resume is arranged only when the countdown was running. A user pause or cancel leaves
     * resumeOnStart false, so the timer stays stopped when the screen comes back.
     */
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it pauses the workout and asks for confirmation through the
     * close dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogFragment = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Milliseconds left as of the last tick; the continue button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * The timer running now; the continue button replaces it, and onStop cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop and cleared by onStart once it has acted.
     */
    private boolean resumeOnStart = false;

    /**
     * Runs when a countdown reaches zero. The bar is set to 0 because the last tick may have left
     * it just above zero.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

            // The whistle and the voice cue are controlled separately, and each defaults to on.
            Boolean pitoPrefs = sharedPref.getBoolean("pito", true);

            if (pitoPrefs) {
                SoundPool.playWhistle(getApplicationContext());
            }

        Boolean vozPrefs = sharedPref.getBoolean("voz", true);

        if(vozPrefs) {
            String Textvoz = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(Textvoz + ejer);
        }

        // Finishing works like the forward arrow: it opens Pause_10 without an animation and
        // finishes this screen, so back does not return to the expired countdown.
        Intent nextClass = new Intent(MainActivity9.this,
                Pause_10.class);
        startActivity(nextClass);
        overridePendingTransition(0,0); //0 for no animation
        finish();

    }

    /**
     * Builds and shows the confirmation dialog for leaving the routine; nothing after the
     * constructor uses the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A cancelable dialog can also be closed with back or an outside tap, which leaves the
            // workout paused as before.
            dialog.setCancelable(true);
            // A color value of 0 is fully transparent, so the layout's own background shows
            // without the default dialog frame.
            ColorDrawable cd = new ColorDrawable(0);
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving opens the routine list, shows the interstitial to non-subscribers, then
            // finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                    // As with the banner, only the monthly flag affects the result; the inner
                    // checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled stops onStop from scheduling a resume and makes any
                    // pending tick cancel the timer.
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

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device; its
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * onResume, onPause and onDestroy pass the activity lifecycle to the banner, with a null check
     * because the view is only looked up during onCreate.
     */
    @Override
    public void onResume() {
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds the same test-device request as the banner and starts loading it into the
     * interstitial.
     */
    private void requestNewInterstitial () {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
