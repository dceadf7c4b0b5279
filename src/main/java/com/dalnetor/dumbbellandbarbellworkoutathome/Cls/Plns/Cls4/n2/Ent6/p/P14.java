/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, counts down 40 seconds on a text view and a reversed progress bar, then whistles
 * and/or speaks according to the "pito" and "voz" settings before starting M14 and closing the
 * task's activities. Pausing works through the shared isPaused and isCanceled flags, which each
 * timer checks on every tick to cancel itself. timeRemaining keeps the last ticked value so the
 * continue button can build a fresh timer from it. Subscription flags in a private preference file
 * decide whether the banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.C4N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.DialogInfoClases4Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Declared but unused in this class; the ad requests below pass the same literal directly.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;

    String ejercicioName, ejercicioDesc, ejercicio0Name, ejercicioGif, ejercicioVideo;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Countdown length in seconds; it is multiplied by 1000 for the timer and by 10 for the
     * progress divisor.
     */
    private int duration;

    private TextView textView;

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or interrupts the countdown; running timers read it on each
     * tick and cancel themselves.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left for a neighbouring step; it also keeps onStop from
     * arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, used as the start length of the timer built by the
     * continue button; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * consumes it.
     */
    private boolean resumeOnStart = false;

    /**
     * Preference store holding the subscription flags, separate from the default preferences that
     * hold the sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        // A flag that was never saved reads as false, which treats the user as not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean status) {
        // commit() writes synchronously and returns only after the file is saved.
        getPreferenceEditObject().putBoolean(item, status).commit();
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the class info dialog also stops the GIF and pauses the countdown; nothing here
        // resumes it when the dialog closes.
        ImageView buttonClass = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases4Nivel2Entreno6 dialog = new DialogInfoClases4Nivel2Entreno6(
                        P14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z49);

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        // Passed through unchanged as the "video" extra to the detail screen.
        ejercicioVideo = "4h8Kr1iYGqs";
        TextView textTitle = (TextView) findViewById(R.id.titulo);
        textTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory because GifImageView takes raw bytes. If the
        // asset cannot be read, the view gets no frames, but the timer and controls below are
        // still set up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);// .gif format
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer14);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final local copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P14.this, DetailActCls.class);
                // These four extra keys must match the keys DetailActCls reads.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Ad Settings
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden whatever the
        // other two flags hold; when it is false the banner is loaded.
        boolean monthlyPurchase = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlyPurchase) {
            mBottomBanner.setVisibility(View.GONE);

            boolean six_monthly_Purchase = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (six_monthly_Purchase) {
                mBottomBanner.setVisibility(View.GONE);

                boolean yearly_Purchase = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly_Purchase) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {

            setUpBottomBanner();
        }

        //SONIDO, PITO,  TIMER.
        TextView accion = (TextView) findViewById(R.id.textPausa);
        accion.setText(R.string.preparate);

        // Sound settings come from the default preferences, not PREF_FILE, and both "pito" and
        // "voz" default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationValue = "40";
        duration = Integer.parseInt(durationValue);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Tick period in milliseconds. It also bounds how long a paused timer can keep running
        // before its next tick notices the flag and cancels it.
        final long timeInterval = 100;

        // The countdown starts immediately in onCreate, so the screen begins running as soon as it
        // is created.
        countDownTimer = new CountDownTimer(duration * 1000, timeInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    // Cancelling from inside onTick stops this timer; timeRemaining keeps the
                    // previous tick's value for a later resume.
                    cancel();
                } else {
                    // Whole seconds by integer division, so 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts remaining milliseconds to a 0–100 scale for a 40 s duration. The
                    // divisor is 40 × 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and 399
                    // ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String instruccion = ejercicioName;
                    ttsManager.initQueue(instruccion);
                }
                progressBar.setProgress(0);

                // Moves on to M14 with no transition animation. finishAffinity closes this
                // activity and those below it in the task, so back does not return here.
                Intent intent = new Intent(P14.this,M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonC = (ImageView) findViewById(R.id.buttonClose);
        buttonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close confirmation; the countdown stays paused whether the user leaves
                // or dismisses.
                final DialogCerrarRutina dialog = new DialogCerrarRutina(
                        P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonS = (ImageView) findViewById(R.id.buttonShare);
        buttonS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown first, since the chooser covers the screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resumes from timeRemaining by building a new timer, because a cancelled one is not
        // restarted. Both flags are cleared before the timer starts so its first tick does not
        // cancel it again. onStart also reaches this path through performClick.
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String instruccion = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(instruccion);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long msLeft = timeRemaining;

                // Cancels any timer still running so that two countdowns never update the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer; the progress divisor still uses the full
                // duration, so a resumed bar continues from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(msLeft, timeInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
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
                        // Like the first timer's finish, this path follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String instruccion = ejercicioName;
                            ttsManager.initQueue(instruccion);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P14.this,M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // at most 100 ms later.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String instruccion = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(instruccion);
                }
            }
        });

        ImageView buttonIzq = (ImageView) findViewById(R.id.left);
        buttonIzq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // scheduling an automatic resume while this activity is leaving.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    // Going back announces ejercicio0Name, the name matching the M13 screen opened
                    // below.
                    String instruccion = ejercicio0Name;
                    ttsManager.initQueue(instruccion);

                }
                Intent intent = new Intent(P14.this,M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, this closes only this activity, leaving the rest of
                // the task stack in place.
                finish();
            }
        });

        ImageView buttonDer = (ImageView) findViewById(R.id.right);
        buttonDer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    // Skipping forward announces the same name the timer's finish does and opens
                    // the same M14 screen.
                    String instruccion = ejercicioName;
                    ttsManager.initQueue(instruccion);

                }
                Intent intent = new Intent(P14.this,M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded up front so it can be shown when the user exits through the
        // close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close so a later show() has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, including while the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, which also speaks the continue prompt
            // when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for auto-resume; a user pause stays
        // paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick, so no tick lands while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it asks for confirmation through the close
        // dialog and pauses meanwhile.
        final DialogCerrarRutina dialog = new DialogCerrarRutina(
                P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog entirely in its constructor. Callers only create an instance and
     * keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close and continue
            // buttons do, leaving the countdown paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the task and opens C4N2E6. The interstitial is shown unless the
                    // monthly flag is true, and the nested reads do not change that choice.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E6.class));
                    boolean monthlyPurchase = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(monthlyPurchase){

                        boolean six_monthly_Purchase = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(six_monthly_Purchase){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as abandoned so onStop does not set up an automatic
                    // resume.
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


    /**
     * Loads the bottom banner, called only when the monthly flag is false; the listener's
     * callbacks are empty.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        // The request registers the test device id so that device receives test ads.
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

        // The banner is looked up in onCreate, so this check only guards against the layout
        // lacking that view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pausing the banner together with the activity stops its work while the screen is not
            // in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Used both for the first load in onCreate and for reloading after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

        mInterstitialAd.loadAd(adRequest);
    }


}
