/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF from assets, then counts down 60 seconds on a text view and a rotated progress bar; at zero
 * it plays a whistle and speaks the exercise name when those settings are on, then opens M12. The
 * pause, info, share and close controls and the back key all set isPaused, which makes the running
 * CountDownTimer cancel itself on its next tick while timeRemaining keeps the last ticked value.
 * The continue control builds a fresh timer from that value, and onStop and onStart reuse this
 * pause-and-continue path when the activity leaves and returns to the foreground. Subscription
 * flags in a private preferences file decide whether the bottom banner and the exit interstitial
 * appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Loaded at the end of onCreate and reloaded after every close. It is shown only from the exit
     * dialog, and only when the monthly flag is not set.
     */
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    /**
     * Spoken when the left arrow moves back to M11; ejercicioName is spoken when moving on to M12.
     */
    String ejercicio0Name;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;


    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also scales the progress value, so changing it keeps the
     * bar's 0 to 100 range.
     */
    private int duration;

    /**
     * isPaused stops the countdown but allows a resume. isCanceled is set when leaving for another
     * exercise, and it also keeps onStop from scheduling a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continue restarts from this
     * value, so at most one tick interval of time is replayed.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * This file holds only the subscription flags. The sound and voice switches "pito" and "voz"
     * are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean status) {
        getPreferenceEditObject().putBoolean(itemId, status).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The timer stays paused after this dialog until the continue control is tapped.
                new DialogInfoClases6Nivel2Entreno12(P12.this);

            }

        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = ("z55.gif");
        ejercicioVideo = ("yadSyxuu0DA");

        TextView mTextViewRound = findViewById(R.id.titulo);
        mTextViewRound.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // On IOException the GIF view stays empty, and the rest of the screen still works.
        try {
            InputStream inputstream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputstream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView = findViewById(R.id.ejer12);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView fab = findViewById(R.id.image);
        fab.setImageResource(R.drawable.clases_06);

        LinearLayout info = findViewById(R.id.info);

        // The listener below copies these final values into the Intent extras that DetailActCls
        // reads.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailActCls = new Intent(P12.this,
                        DetailActCls.class);
                detailActCls.putExtra("titulo", titleText);
                detailActCls.putExtra("desc", descText);
                detailActCls.putExtra("gif", gifName);
                detailActCls.putExtra("video", videoId);

                startActivity(detailActCls);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true, the banner is hidden whatever the
        // other two flags hold; when it is false, the banner is loaded.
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

        TextView button = findViewById(R.id.textPausa);

        button.setText(R.string.preparate);


        // Default preferences hold the whistle and voice switches; both are treated as on when
        // absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String durationS = "60";
        // Gives duration = 60.
        duration = Integer.parseInt(durationS);

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar shrinks from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms. This int product is widened to long on assignment.
        long milis = duration * 1000;
        // Ticks every 100 ms, so the text and the bar refresh about ten times a second.
        countDownTimer = new CountDownTimer(milis, 100) {

            @Override
            public void onTick(long millis) {

                // Button handlers only set the flags; the timer cancels itself here on the next
                // tick. timeRemaining then keeps the value from the previous tick.
                if (!isPaused && !isCanceled) {

                    // Whole seconds by integer division, so 59999 ms shows 59 and 999 ms shows 0.
                    textView.setText(String.valueOf(millis / 1000));

                    // millis / (60 * 10) = millis / 600. For example, 60000 ms gives 100, 30000 ms
                    // gives 50 and 599 ms gives 0.
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millis;
                } else
                    cancel();
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String value = ejercicioName;
                    ttsManager.initQueue(value);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity of this task below as well, so back from
                // M12 does not return to this screen.
                finishAffinity();
            }

        }.

                start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog is built and shown by its constructor. Before that, the GIF is
                // stopped and the timer is flagged paused.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView imagebuttonShare = findViewById(R.id.buttonShare);
        imagebuttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends a fixed plain-text link through the system chooser. The timer stays paused
                // while the chooser is open.
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, ("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"));
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView imagecontinuar = findViewById(R.id.continuar);
        imagecontinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken whenever continue runs, including the automatic resume from onStart.
                    String value = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(value);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick's value. A new timer replaces the earlier one, which
                // is cancelled first.
                long milis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // remaining time instead of the full duration.
                countDownTimer = new CountDownTimer(milis, 100) {

                    @Override
                    public void onTick(long millis) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millis / 1000));

                            // Still divides by duration * 10, so the bar resumes at the same level
                            // it showed before the pause.
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millis;
                        } else
                            cancel();
                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's onFinish, this one checks "voz" before speaking
                        // and "pito" before the whistle.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String value = ejercicioName;
                            ttsManager.initQueue(value);
                        }
                        // The bar is cleared because the last tick may leave it above zero.
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.

                        start();
            }
        });

        ImageView imagepausa = findViewById(R.id.pausa);
        imagepausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set here; the timer notices it on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String value = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(value);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags stops the timer on its next tick. onStop will then not
                // schedule a resume for this finishing activity.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String value = ejercicio0Name;
                    ttsManager.initQueue(value);
                }

                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown completes.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String value = ejercicioName;
                    ttsManager.initQueue(value);
                }

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The ad unit id comes from string resources. The listener below requests a new ad after
        // each close, so one is ready for a later exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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

    /**
     * Restarts the GIF on every start. It resumes the countdown only when onStop paused a running
     * timer.
     */
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener: it builds a new timer from timeRemaining
            // and may speak the resume phrase.
            findViewById(R.id.continuar).performClick();
        }

    }

    /**
     * Runs only when the timer is live, so a pause made by the user is not turned into an
     * automatic resume.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and pauses the workout.
        new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built and shown from its constructor. Dismissing it through either the close icon or
     * continue leaves the timer paused until the continue control is used.
     */
    private class DialogCerrarRutina {
        DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A back press or a tap outside also dismisses it, with the same paused state.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView button = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The task is cleared first, then the plan screen Clase6Nivel2Entreno12 is
                    // started as a fresh entry.
                    finishAffinity();
                    Intent clase5 = new Intent(getApplicationContext(),
                            Clase6Nivel2Entreno12.class);
                    startActivity(clase5);
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks change nothing when it is true.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else
                        mInterstitialAd.show();
                    // Marks the countdown canceled, so any remaining tick stops the timer and
                    // onStop schedules no resume.
                    isCanceled = true;
                }
            });


            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Called from onCreate only when the monthly flag is not set. It loads one banner request and
     * attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            public void onAdClosed(){

            }
            public void onAdLoaded(){

            }
        });
    }

    /**
     * Forwards the activity lifecycle to the banner view; the null check guards the call.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();

    }

    /**
     * Pauses banner activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();

    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }

    /**
     * Requested once from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest;
            adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mInterstitialAd.loadAd(adRequest);
    }

}
