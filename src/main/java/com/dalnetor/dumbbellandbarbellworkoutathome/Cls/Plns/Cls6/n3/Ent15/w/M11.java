/*
 * Runs one timed exercise screen: it shows a looping GIF from the app assets, counts down 35
 * seconds on a text view and a progress bar, and then opens P12. The pause, continue, left, right,
 * info, share, close and back controls all act through the shared flags isPaused and isCanceled;
 * any running CountDownTimer reads them on each 100 ms tick and cancels itself when either is set,
 * and resuming builds a new timer from timeRemaining. Voice prompts and a whistle follow the "voz"
 * and "pito" keys in the default preferences, while subscription flags kept in a separate
 * preference file decide whether ads are shown. onStop and onStart pause the countdown and restart
 * it when the screen comes back into view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    /**
     * Text for the current exercise, filled once in onCreate. ejercicioNext is spoken when leaving
     * toward P12, and the other values are passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    /**
     * Name of the preference file that holds the subscription flags. It is a different store from
     * the default preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    public boolean getSubscribeItemValueFromPref(String sub_name) {
        SharedPreferences preferences = getPreferenceObject();
        // An id that was never saved reads as false, so a user without a stored flag is treated as
        // not subscribed.
        return preferences.getBoolean(sub_name, false);
    }

    public void saveSubscribeItemValueToPref(String sub_name, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so the flag is on disk before this method returns.
        editor.putBoolean(sub_name, value).commit();
    }


    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that stops the exercise. The running timer only notices it on its next
     * tick and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set before leaving the screen, so that a tick still pending stops the timer instead of
     * updating views or finishing again.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left, updated on each unpaused tick. The continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was really running. onStart then uses it to resume
     * once.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the animation and the countdown. Only the
                // continue button starts them again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno15(M11.this);

            }
        });




        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";
        ejercicioNext = getResources().getString(R.string.z73);


        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView txtTitulo = (TextView)findViewById(R.id.titulo);
        txtTitulo.setText(this.ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(this.ejercicioGif);

            // Reads the whole asset into memory, because the GIF view takes its data as a byte
            // array. If the asset cannot be opened, the view stays empty and the countdown still
            // runs.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // These copies are final so the anonymous click listener below can capture them.
        final String titu = this.ejercicioName;
        final String des = this.ejercicioDesc;
        final String g = this.ejercicioGif;
        final String v = this.ejercicioVideo;

        ImageView infoImage = (ImageView) findViewById(R.id.ejer11);
        infoImage.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The countdown stays paused while the detail screen is open. onStop then sees
                // isPaused already set, so onStart will not resume it on return.
                isPaused = true;

                Intent intent = new Intent(M11.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Total exercise length in seconds. The timer, the progress calculation and the text all
        // derive from it.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // Only the monthly flag chooses the branch. When it is true the banner is hidden, and
        // otherwise a banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                    mBottomBanner.setVisibility(View.GONE);

                }

            }
        } else{

            setUpBottomBanner();
        }


        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes by cancelling the earlier timer and starting a fresh one from the
                // remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. Because the new timer starts from timeRemaining, the bar and
                // text continue from where the pause left them.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps the time left to a value that falls from 100 to 0. With
                            // duration 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms
                            // gives 50.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer on the first tick after a pause or cancel. A later
                            // resume always starts a fresh timer.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {

                    String str = getResources().getString(R.string.sn_weiter);
                    // The prompt is spoken only when "voz" is true, and that key defaults to true
                    // when it has never been set.
                    ttsManager.initQueue(str);
                }
            }
        });


        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);

        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }

                // The flag is set after the voice prompt is queued. The timer stops on its next
                // tick, at most about 100 ms later.
                isPaused = true;


            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so that the old timer cannot call onCountdownFinish after
                // this screen has started moving to P11.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String str1 = getResources().getString(R.string.pausa);
                    // The string is concatenated directly with the exercise name, so any space
                    // between them must already be in the pausa resource.
                    String str2 = str1  + ejercicioName;
                    ttsManager.initQueue(str2);
                }


                // Moves back to P11 without a transition animation and finishes this screen, so it
                // is not left on the back stack.
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String str1 = getResources().getString(R.string.pausa);
                    // Announces the next exercise in the same way as onCountdownFinish, because
                    // skipping forward leads to the same P12 screen.
                    String str2 = str1  + ejercicioNext;
                    ttsManager.initQueue(str2);
                }

                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = M11.this;
                // The dialog shows itself from its constructor, so no reference to it is kept.
                new DialogCerrarRutina(context);
                gifImageView.stopAnimation();
                // Pausing here means that dismissing the dialog leaves the exercise frozen until
                // continue is pressed.
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Sends a plain-text store link through the system share chooser.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation flips the bar so that it drains in the opposite direction as the value
        // falls.
        progressBar.setRotation(180);
        // The views are assigned before the first timer is created below, because onTick writes to
        // them.
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is ready before any click can be handled, since clicks are delivered
        // only after onCreate returns.
        ttsManager.init(M11.this);


        // This first countdown runs the full duration. For example, 35 * 1000 gives 35000 ms, and
        // the first tick shows 34 or 35 depending on timing.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each close of the interstitial, a new ad is requested so the next exit has one
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // Load ads into Interstitial Ads
        requestNewInterstitial();


    }



    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so it resumes only once. The click reuses the
        // continue path, with its timer rebuild and voice prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming. A pause the user chose
        // stays in effect after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog for leaving the routine. Its constructor builds, wires and shows the
     * dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog dismisses it, just like the close and continue buttons,
            // and leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar =(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =(Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =(Button)dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving the routine opens the Clase6Nivel3Entreno15 screen.
                    startActivity(new Intent(getApplicationContext(), com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15.class));


                    // The interstitial is shown only when the monthly subscription flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else{

                        mInterstitialAd.show();
                    }

                    // Cancelling before finish stops the paused timer for good, so onStop will not
                    // mark it for resuming.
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

    @Override
    public void onBackPressed() {
        final Context contxt = this;
        new DialogCerrarRutina(contxt);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called from onFinish of either timer when the countdown reaches zero. It clears the bar,
     * plays the optional whistle and voice prompt, and then replaces this screen with P12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays unless the user has turned it off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String str1 = getResources().getString(R.string.pausa);
            String str2 = str1  + ejercicioNext;
            ttsManager.initQueue(str2);
        }

        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {

        // Both the banner and the interstitial build their requests with addTestDevice(DEVICE_ID).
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

    @Override
    public void onResume() {

        super.onResume();
        // The null check guards the case where onCreate did not reach the banner lookup.
        if (mBottomBanner != null) {
            mBottomBanner.resume();

        }
    }

    @Override
    public void onPause() {

        /** Called when leaving the activity */
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses banner ad activity while the activity is not in the foreground, and onResume
            // resumes it.
            mBottomBanner.pause();

        }
    }

    @Override
    public void onDestroy() {

        /** Called before the activity is destroyed */
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner ad view with the activity.
            mBottomBanner.destroy();
        }
    }

    // Request new Interstitial Ads
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loading happens in the background. show() in the exit dialog displays an ad only if one
        // has finished loading.
        mInterstitialAd.loadAd(adRequest);

    }

}
