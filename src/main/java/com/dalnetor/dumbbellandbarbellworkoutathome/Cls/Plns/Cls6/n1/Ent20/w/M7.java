/*
 * Runs one timed exercise step of a workout class: it shows the exercise GIF and title, counts
 * down 35 seconds with a text readout and a progress bar, then opens P8, and the arrow buttons
 * open P7 or P8. Handlers stop the countdown by setting the shared isPaused and isCanceled flags,
 * and the next tick cancels the timer. timeRemaining keeps the last running value so the continue
 * button can start a new timer from it. onStop and onStart use resumeOnStart to pause and resume
 * across backgrounding. Subscription flags decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.Clase6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.DialogInfoClases6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TTSManager ttsManager = null;

    /**
     * Set by every pause-like action (pause button, info, share, close, back). The running timer
     * only checks it on its next tick, so it stops within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for P7, P8 or the class screen, so a tick arriving after the new screen is
     * launched cancels the timer instead of reaching onCountdownFinish.
     */
    private boolean isCanceled = false;

    /**
     * Holds only the subscription flags. The spoken-cue and whistle settings are read from the
     * default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It also scales the progress value, so changing it changes both
     * the start time and the bar arithmetic.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button starts its new
     * timer from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so a countdown the user had already
     * paused is not restarted on return.
     */
    private boolean resumeOnStart = false;

    //get the subscription preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //editor for the subscription preferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //get subscribe state from pref
    public boolean getSubscribeItemValueFromPref(String pref) {
        // A flag that was never saved reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(pref, false);
    }

    //save subscribe state to pref
    public void saveSubscribeItemValueToPref(String pref, boolean value) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(pref, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView InfoClases = findViewById(R.id.buttonInfoClases);
        InfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is stopped through isPaused at its next tick. Returning from the
                // dialog does not restart it: onStop sees isPaused already set, so the user must
                // press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno20(M7.this);

            }
        });

        // The exercise text, GIF asset name and video id are fixed here. The GIF name must match a
        // file in the app's assets folder.
        ejercicioName = getResources().getString(R.string.z53);
        ejercicioDesc = getResources().getString(R.string.Desc_z53);
        ejercicioGif = "z53.gif";
        ejercicioVideo = "aKRixbyS1wE";
        ejercicioNext = getResources().getString(R.string.z43);

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        // This layout is shared by several steps, so the unused exercise slots 11 to 15 are
        // hidden.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {

            // The whole GIF is read into memory because GifImageView takes a byte array. If the
            // asset is missing, the IOException is swallowed, the view stays empty and the
            // countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {

        }

        // Final copies are needed so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                M7.this.startActivity(intent);

            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, so the first timer starts at 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly flag is set the banner is hidden. In every other case the banner ad is
        // loaded, whatever the biyearly and yearly flags say.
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is also reached through performClick from onStart, so resuming after
                // backgrounding plays the spoken resume cue when voice is enabled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The paused timer is cancelled, and a new one is started from the saved remaining
                // time.
                long durationInMilliSecondToStart = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the timer in onCreate: ticks every 100 ms, cancels
                // itself once a flag is set, and calls onCountdownFinish when it reaches zero.
                countDownTimer = new CountDownTimer(durationInMilliSecondToStart, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(l/1000));
                            // Maps the remaining milliseconds to a progress value. With duration
                            // 35, l / 350 gives 100 at 35000 ms, 50 at 17500 ms and 0 near the
                            // end.
                            int i = (int) (l/(duration*10));
                            progressBar.setProgress(i);

                            timeRemaining = l;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the voz preference has never been written.
                if (sharedPref.getBoolean("voz", true)){
                    String c = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(c);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String c = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(c);
                }
                // Only the flag is set here. The live timer cancels itself on its next tick, and
                // timeRemaining keeps that tick's value for the continue button.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set before the screen changes so no later tick of this timer can
                // call onCountdownFinish and open P8 on top of P7.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String t = getResources().getString(R.string.pausa);
                    String b = ejercicioName;
                    ttsManager.initQueue(t + b);
                }
                // P7 is the previous step. Passing 0, 0 to overridePendingTransition suppresses
                // the animation, and finish removes this step from the back stack.
                Intent intent = new Intent(M7.this, P7.class);
                M7.this.startActivity(intent);
                M7.this.overridePendingTransition(0, 0);
                M7.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String t = getResources().getString(R.string.pausa);
                    String b = ejercicioNext;
                    ttsManager.initQueue(t + b);
                }
                // P8 is the next step, the same screen onCountdownFinish opens.
                Intent intent = new Intent(M7.this, P8.class);
                M7.this.startActivity(intent);
                M7.this.overridePendingTransition(0, 0);
                M7.this.finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the helper builds and shows the confirm dialog at once, and the
                // instance itself is not kept.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // The progress bar and timer text must be assigned before the countdown starts below,
        // because onTick writes to both.
        progressBar = findViewById(R.id.progressBar);
        // Turns the bar half a turn, so it is drawn from the opposite end as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created here, after the listeners are registered. This still works
        // because no listener can run before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(M7.this);
        long durationInMilliSecondToStart = duration*1000;
        // This first timer runs the full duration. Any later timer is started by the continue
        // button from timeRemaining.
        countDownTimer = new CountDownTimer(durationInMilliSecondToStart, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(l/1000));
                    int i = (int) (l/(duration*10));
                    progressBar.setProgress(i);

                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so a later exit can show a fresh ad.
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
        // Restarts the GIF on every start, even when the countdown stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's handler so the resume path is shared.
            // resumeOnStart is cleared first so the resume happens only once per stop.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled immediately instead of waiting for a tick, so no countdown runs while the
            // activity is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks for confirmation through the same
        // dialog as the close button.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, because the last tick before zero can leave a small nonzero value.
        progressBar.setProgress(0);
        // The whistle defaults to on when the pito preference has never been written.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true))
        {
            String t = getResources().getString(R.string.pausa);
            String b = ejercicioNext;
            ttsManager.initQueue(t + b);
        }
        Intent intent = new Intent(this, P8.class);
        M7.this.startActivity(intent);
        M7.this.overridePendingTransition(0, 0);
        M7.this.finish();
    }

    /**
     * Confirm-exit dialog. Its close and continue buttons only dismiss, so isPaused stays true and
     * the countdown stays stopped until continue is pressed on the main screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This activity is finished at the end. Setting isCanceled stops its countdown
                    // so it cannot advance to P8 behind the class screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {

                        // The interstitial is shown only when the monthly subscription flag is
                        // false.
                        mInterstitialAd.show();

                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Builds the banner request with the test device registered, then loads it. The listener
     * callbacks are empty.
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

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the lifecycle calls, though mBottomBanner is assigned in onCreate
        // before these run, whether or not the banner is hidden.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial closes. show in the exit dialog
     * depends on a load from here having finished.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
