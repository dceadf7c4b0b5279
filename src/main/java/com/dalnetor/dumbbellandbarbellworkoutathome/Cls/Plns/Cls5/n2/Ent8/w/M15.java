/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an animated GIF read
 * from the app assets and a 30-second countdown that drives a progress bar and a seconds label,
 * and it speaks cues through TTSManager when the "voz" preference is on. The pause, info, detail,
 * share and close actions each set isPaused, and the running timer's onTick checks that flag and
 * cancels itself. timeRemaining keeps the last shown time, so the continue button can build a
 * fresh timer from that point. Subscription flags in the MyPrfDB preferences decide whether the
 * bottom banner and the interstitial on exit are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.w;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.C5N2E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.DialogInfoClases5Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Created and initialised near the end of onCreate, after the click listeners are attached;
     * any listener that speaks depends on that having happened before a tap arrives.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    // Google Admob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private com.google.android.gms.ads.AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It sets the first timer's length (duration * 1000 ms) and is
     * also the divisor that turns milliseconds left into a progress value.
     */
    private int duration;

    /**
     * Read on every tick; when true, the running timer cancels itself on its next tick, which is
     * how every pausing action stops the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when the exercise is left. Like isPaused, it makes the timer cancel on its next tick,
     * and only the continue button clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from here. It
     * starts at 0, so pressing continue before any tick builds a zero-length timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(M15.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(M15.PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * getBoolean defaults to false, so a key that was never stored counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String mItem) {
        SharedPreferences pref = getPreferenceObject();
        Boolean Value = pref.getBoolean(mItem, false);
        return Value;
    }

    public void saveSubscribeItemValueToPref(String mItem, boolean mValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, and its success result is ignored.
        editor.putBoolean(mItem, mValue).commit();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets isPaused so the countdown stops on its next tick while
                // the info dialog is open; only the continue button starts it again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno8(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);


        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the IOException is swallowed and the GIF view
        // stays empty while the rest of the screen keeps working.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies captured by the listener below, which passes them as extras to
        // DetailActCls.
        String finalName = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;
        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", finalName);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });


        // Herramienta
        ImageView imageHerra = (ImageView) findViewById(R.id.ejer8);
        imageHerra.setImageResource(R.drawable.ic_tool_8);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 30, so duration becomes 30 and the first timer runs 30000 ms.
        final String time = "30";
        duration = Integer.parseInt(time);

        // Only the tool icon in ejer8 stays visible; ejer9 through ejer15 are hidden for this
        // exercise.
        ImageView imageMuscu = (ImageView) findViewById(R.id.ejer9);
        imageMuscu.setVisibility(View.GONE);

        ImageView imageMuscu2 = (ImageView) findViewById(R.id.ejer10);
        imageMuscu2.setVisibility(View.GONE);
        ImageView imageMuscu3 = (ImageView) findViewById(R.id.ejer11);
        imageMuscu3.setVisibility(View.GONE);
        ImageView imageMuscu4 = (ImageView) findViewById(R.id.ejer12);
        imageMuscu4.setVisibility(View.GONE);
        ImageView imageMuscu5 = (ImageView) findViewById(R.id.ejer13);
        imageMuscu5.setVisibility(View.GONE);
        ImageView imageMuscu6 = (ImageView) findViewById(R.id.ejer14);
        imageMuscu6.setVisibility(View.GONE);
        ImageView imageMuscu7 = (ImageView) findViewById(R.id.ejer15);
        imageMuscu7.setVisibility(View.GONE);


        // AdView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any of the three subscription flags is true, the banner is hidden; an ad is requested
        // only when all three are false.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last unpaused tick. If the pause took effect with 12400 ms
                // left, the new timer runs 12400 ms and the label continues from 12.
                final long millis = timeRemaining;
                // The previous timer is cancelled first so two timers never write to the label and
                // progress bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Integer division gives a value from 100 down to 0. With duration 30
                            // the divisor is 300, so 30000 ms gives 100, 15000 gives 50 and 299
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Updated only on unpaused ticks, so after a pause it keeps the value
                            // that was on screen when the pause took effect.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The paused or cancelled path: this tick changes nothing on screen,
                            // and the timer is asked to stop.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
                // Pause does not cancel the timer directly. The flag is picked up by the next
                // onTick, and the tick interval passed to the timer is 100 ms.
                isPaused = true;
            }
        });

        // Ejercicio Final
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the current timer stops on its next tick before the screen
                // switches to P15.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.pausa);
                    String nameV = ejercicioName;
                    // Speaks the pausa text followed directly by the exercise name, with no
                    // separator added.
                    ttsManager.initQueue(textoVoz + nameV);
                }

                Intent openActivityIntent = new Intent(M15.this, P15.class);
                startActivity(openActivityIntent);
                // Passing zero for both animations makes the switch happen without a transition;
                // finish() then takes this screen off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // The right arrow is hidden, so the left arrow is the only way to step to another exercise
        // screen.
        right.setVisibility(View.GONE);


        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so the returned object is
                // never used.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text message through the system chooser, and the countdown
                // stays paused.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as the progress value
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int arithmetic and then widened to long, so 30 gives 30000 ms.
        final long millis = duration * 1000;
        // Uses the same tick logic as the continue button's timer, so pausing and resuming behave
        // the same whichever timer is running.
        countDownTimer = new CountDownTimer(millis, 100) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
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


        // onAdClosed requests a new ad, so after each showing another interstitial is loaded for
        // the next exit. The first request is made below.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example on return from
        // the detail screen. The countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine confirmation instead of finishing the activity, and it
        // pauses the countdown the same way the close button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // play sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textoVoz = getResources().getString(R.string.end);
            ttsManager.initQueue(textoVoz);
        }
    }

    /**
     * Constructing this builds and shows the close-routine dialog. Its close and continue buttons
     * only dismiss it, and the exit button leaves the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside tap also dismisses it. isPaused
            // stays true, so the countdown stays stopped until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the task, and then
                    // C5N2E8 is started. The interstitial is shown only when none of the
                    // subscription flags is true.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N2E8.class);
                    startActivity(intent);
                    if (M15.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (M15.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (M15.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set so any timer that is still running stops on its next tick.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Bottom_Banner
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setUpBottomBanner() {
        // Show AdMob Banner ad to unpaying users
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request registers DEVICE_ID as a test device before the banner is loaded.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a banner that loads or closes changes nothing else on this
        // screen.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Life cycle methods
     **/
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even for subscribers, whose banner is only hidden,
        // so resume and pause reach it in every case.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Life cycle methods
     **/
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Life cycle methods
     **/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer last assigned so its ticks stop updating views of a destroyed
        // activity. countDownTimer is always non-null here because onCreate assigns it.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again each time a shown interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
