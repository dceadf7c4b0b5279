/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 35-second countdown with a text readout and a progress bar, and announces events by
 * text-to-speech and a whistle when the "voz" and "pito" default preferences allow. The handlers
 * share the countdown state: isPaused and isCanceled make the running timer cancel itself on its
 * next tick, timeRemaining keeps the last milliseconds left, and Continue builds a fresh timer
 * from that value. Previous opens P15 and the close dialog opens Clase6Nivel3Entreno20, and both
 * finish this activity. Banner and interstitial ads are loaded unless the monthly subscription
 * flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.Clase6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.DialogInfoClases6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Passed to every ad request built here as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;
    /**
     * The four exercise fields are set in onCreate and copied into final locals so the detail
     * screen's click handler can pass them on.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    /**
     * Subscription flags are kept in this named file, apart from the default preferences that hold
     * "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by each timer tick; once either flag is true, the next tick cancels the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; Continue starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;




    /**
     * Mode 0 is the private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never saved reads as false, which this screen treats as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously, and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Layout
        setContentView(R.layout.activity_clase_ejercicio);

        // Dialog
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the GIF before showing the info dialog; closing that dialog
        // does not resume them, only Continue does.
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno20(M15.this);

            }
        });




        this.ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        this.ejercicioGif = "z15.gif";
        this.ejercicioVideo = "SzlE8B9SV6U";



        // Slots ejer11 to ejer15 are hidden, and slot ejer10 gets an icon further down.
        this.ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        this.ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        this.ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        this.ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        this.ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream;
        // The whole asset is read into memory because the view takes raw bytes; on IOException no
        // GIF is set or animated and the screen carries on.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e1) {
        }

        LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String imagen = ejercicioGif;
        final String video = ejercicioVideo;
        // Opens the detail screen with the exercise title, description, GIF asset name and video
        // id as extras, pausing the countdown first.
        info1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", imagen);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        ImageView e10 = (ImageView) findViewById(R.id.ejer10);
        e10.setImageResource(R.drawable.ic_tool_8);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length in seconds; the timer below runs 35 * 1000 = 35000 ms.
        int param = Integer.parseInt("35");
        this.duration = param;
        //-------------------------Ads-------------------------//


        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: if it is true the banner is hidden whatever
        // the other two flags hold; if it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true) {
            this.mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true) {
                this.mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true) {
                    this.mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        //Continue
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The old timer is cancelled first so that two timers never tick together and both
                // write timeRemaining.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the time left to a 100-to-0 value: duration * 10 = 350, so
                            // 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            // Pausing leaves the timer running until this tick, so the countdown
                            // stops within one 100 ms interval.
                            cancel();
                        }

                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String number = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(String.valueOf(number));
                }

            }
        });
        //Pause
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();// Pause
                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String number = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(String.valueOf(number));
                }

                // The timer is not cancelled here; the flag makes it cancel itself on its next
                // tick, keeping timeRemaining for Continue.
                isPaused = true;
            }
        });

        //Previous
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops before this activity is replaced by P15.
                isPaused = true;
                isCanceled = true;
                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String number1 = getResources().getString(R.string.pausa);
                    String number2 = ejercicioName;
                    ttsManager.initQueue(String.valueOf(number1+number2));
                }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to P15 happen with no transition.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //Next
        ((ImageView) findViewById(R.id.right)).setVisibility(View.GONE);

        // Close
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog is created for its side effect, since its constructor builds and
                // shows it; the countdown is paused at the same time.
                new M15.DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Share
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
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

        this.progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        // Rotated half a turn, so the bar drains in the opposite direction as the value drops from
        // 100 to 0.
        this.progressBar.setRotation(180.0f);
        this.textView = ((TextView) findViewById(R.id.timer));




        //Voice
        this.ttsManager = new TTSManager();
        // Must run before any handler calls initQueue; the click handlers can only fire after
        // onCreate returns.
        this.ttsManager.init(this);


        // The first run starts from the full duration; a later run started by Continue uses
        // timeRemaining instead.
        long millisInFuture = this.duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the Continue timer: text shows whole seconds left, truncated,
                // so 34999 ms reads "34".
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.isLoaded();

        // Requests a new ad each time one is closed, so a later exit can show another.
        mInterstitialAd.setAdListener(new AdListener() {
                  @Override
                  public void onAdClosed() {
                      requestNewInterstitial();
                  }
              });

        requestNewInterstitial();
    }



    /**
     * The GIF restarts whenever the activity becomes visible again, while the timer flags stay as
     * they were.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

    }

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }



    /**
     * Back does not leave at once; it pauses and asks through the close dialog.
     */
    @Override
    public void onBackPressed() {
        new M15.DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when the timer ends: the bar goes to 0, the text shows the end string, the GIF stops,
     * then the whistle and voice play if their preferences allow.
     */
    private void onCountdownFinish() {
        this.progressBar.setProgress(0);
        TextView textView = this.textView;
        textView.setText(R.string.end);
        // Pause
        this.gifImageView.stopAnimation();
        // Whistle
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voice
        if (sharedPref.getBoolean("voz", true)) {
            String number = getResources().getString(R.string.end);
            ttsManager.initQueue(String.valueOf(number));
        }

    }




    /**
     * Confirmation dialog for leaving the exercise; the outer activity's fields and methods are
     * used directly from its buttons.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ((ImageView) dialog.findViewById(R.id.buttonCerrar)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closing this dialog leaves the countdown paused; only Continue on the main
                    // screen restarts it.
                    dialog.dismiss();
                }
            });
            ((Button) dialog.findViewById(R.id.buttonSalir)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exit starts the workout screen, shows the interstitial unless the monthly
                    // flag is true, then marks the timer cancelled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno20.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true) {

                            }
                        }
                    } else { mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            ((Button) dialog.findViewById(R.id.buttonContinuar)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog can also be dismissed by back or an outside tap because it was made
            // cancelable.
            dialog.show();
        }
    }


    /**
     * Builds a request tagged with DEVICE_ID and starts loading into the shared interstitial;
     * called once at start and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads one banner request; the listener it sets has empty callbacks and changes nothing.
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

            @Override
            public void onAdClosed() {

            }
        });
    }

    // Resume the AdView.
    @Override
    public void onResume() {
        super.onResume();
        // The banner may never have been loaded, but the view is still found in onCreate, so the
        // null check only guards a missing layout view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pause the AdView.
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Destroy the AdView.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops timer callbacks from updating views or speaking after the activity is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
