/*
 * Runs one timed exercise screen: it shows a title and an asset GIF, then counts down 40 seconds
 * on a text view and a rotated progress bar. When the countdown ends, it may play a whistle and
 * speak the exercise name, depending on the default-preference flags "pito" and "voz", and then
 * opens M12. The click handlers and the onStop/onStart pair share isPaused, isCanceled and
 * timeRemaining. Pausing only sets a flag, and the running timer cancels itself on its next tick;
 * continuing builds a fresh timer from timeRemaining. A bottom banner and an interstitial are
 * loaded unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private preference file holding the subscription flags; the sound and voice flags live in
     * the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private AdView mBottomBanner;
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif, ejercicioVideo;
    private InterstitialAd mInterstitialAd;

    /**
     * Created in onCreate before the timer starts, so every later initQueue call has an
     * initialized manager.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by any handler that stops the countdown for the user; the running timer checks it on
     * each tick and cancels itself when it is set.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; besides stopping the timer, it keeps onStop from
     * arranging an automatic resume.
     */
    private boolean isCanceled= false;
    /**
     * Last remaining time seen by a running tick, in milliseconds; continue uses it as the length
     * of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes just the timers the system
     * stopped, not ones the user paused.
     */
    private boolean resumeOnStart = false;


    // Get preference file..
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app reads the subscription flags.
        return  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // Get shared preference edit object..
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // Get subscription status from preference..
    public boolean getSubscribeItemValueFromPref(String subsItemId) {
        // A missing key reads as false, so a user with no stored purchase is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(subsItemId, false);
    }
    // Save subscription status to preference..
    public void saveSubscribeItemValueToPref(String subsItemId, boolean result) {
        // commit writes synchronously on the calling thread; its boolean result is discarded.
        getPreferenceEditObject().putBoolean(subsItemId, result).commit();
    }


    /**
     * This method is called once when the activity is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";

        final TextView txttitulo = findViewById(R.id.titulo);
        txttitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF from assets into memory; if the asset can't be opened, the
            // IOException is swallowed and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejercicioLetra = findViewById(R.id.ejer12);
        ejercicioLetra.setImageResource(R.drawable.ic_ejercicios);
        int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape and replaces its pixels with the colorRojo color.
        ejercicioLetra.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);

        ImageView ejercicioSeria = findViewById(R.id.image);
        ejercicioSeria.setImageResource(R.drawable.clases_01);

        // Final copies let the anonymous click listener below read these values.
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        final LinearLayout buttonInfo = findViewById(R.id.info);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing before opening the detail screen means onStop finds the timer already
                // paused, so the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is false the banner loads, whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        final TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" toggles, both read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds: 40 gives millisInFuture 40000 and the progress divisor 400
        // used in onTick.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer); //A text view that will update with the remaining time.

// Init TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 seconds times 1000 gives 40000 ms; ticks then arrive every 100 ms.
        int millisInFuture = duration*1000;

        ImageView infoClasesImage = findViewById(R.id.buttonInfoClases);
        infoClasesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The dialog built on the next line shows itself from its constructor, so no
                // reference to it is kept.
                isPaused = true;
                final DC1ActM4 dC1ActM4 = new DC1ActM4(P12.this);
            }
        });
//Start timer
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Once either flag is set, the next tick cancels this timer instead of updating
                // the UI, which leaves timeRemaining at the last running value.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); //Display the remaining seconds to app interface
                    //1000 milliseconds = 1 second
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }

        public void onFinish() {
                //When timer is finished
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    String query = ejercicioName;
                    // Speaks this screen's exercise name as the countdown ends, if voice is
                    // enabled.
                    ttsManager.initQueue(query);
                }
                progressBar.setProgress(0);
                Intent intent=new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M12 does not return to this countdown.
                finishAffinity();
            }
        };
        countDownTimer.start();

        //Cerrar rutina
        ImageView salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; isPaused is set right after so the
                // timer stops while it is open.
                final DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing also pauses, so returning from the chooser leaves the countdown stopped
                // until continue is pressed.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz",true)){
                    // Spoken only when voice is enabled; the phrase comes from the sn_weiter
                    // string resource.
                    String query = getResources().getString(R.string.sn_weiter);;
                    ttsManager.initQueue(query);
                }
                gifImageView.startAnimation();

                isPaused = false ;
                isCanceled = false ;
                // Cancelling the old timer first keeps two timers from ticking and both running
                // onFinish and starting M12 twice.
                if (countDownTimer != null) countDownTimer.cancel();
                // Starts from the stored remainder instead of the full duration: if pause came
                // with 23400 ms left, this timer runs 23.4 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); //Display the remaining seconds to app interface
                            //1000 milliseconds = 1 second
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else cancel();
                    }

                    // Same end-of-countdown steps as the first timer: optional whistle and spoken
                    // name, then M12 replaces this task's stack.
                    public void onFinish() {
                        //When timer is finished
                            if (sharedPref.getBoolean("pito",true)){
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz",true)){
                                String query = ejercicioName;
                                ttsManager.initQueue(query);
                            }
                            progressBar.setProgress(0);
                        Intent intent=new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the timer stops on its next tick, which is at most
                // 100 ms later.
                isPaused = true ;

                if (sharedPref.getBoolean("voz",true)){
                    String query = getResources().getString(R.string.sn_pause);;
                    ttsManager.initQueue(query);
                }

            }
        });

        //Rutina Anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true ;
                // Setting isCanceled as well stops the timer and keeps onStop from scheduling a
                // resume while this screen closes.
                isCanceled = true ;
                if (sharedPref.getBoolean("voz",true)){
                    // Speaks the ejercicio0Name string before switching to M11.
                    String query = ejercicio0Name;
                    ttsManager.initQueue(query);
                }
                Intent intent=new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, so activities below this one in
                // the task stay in place.
                finish();
            }
        });

        //Rutina Siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true ;
                // Both flags stop the countdown early, so onFinish does not also run and start M12
                // a second time.
                isCanceled = true ;
                if (sharedPref.getBoolean("voz",true)){
                    // Announces the same name the finished timer would speak before M12 opens.
                    String query = ejercicioName;
                    ttsManager.initQueue(query);
                }

                Intent intent=new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // A single interstitial is kept for the activity's life; the listener loads a new ad each
        // time one is closed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load happens at creation, so an ad may be ready when the exit button calls show.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating the continue tap, which also rebuilds the timer from
            // timeRemaining and speaks the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is still running is paused and marked for resuming, so screens that
        // paused or cancelled it beforehand are not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no further ticks would run while stopped to check the
            // flags.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    /**
     * Builds and shows a confirm-exit dialog from its constructor; the activity's flags and ad
     * fields are reached through the enclosing instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be closed by back or an outside tap, which like the close
            // icon and continue button leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView salir  = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts C1ActM4 before this activity finishes, so it is what the user sees
                    // next.
                    Intent intent1 = new Intent(getApplicationContext(), C1ActM4.class);
                    startActivity(intent1);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else {
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }
                    // Marking the run cancelled stops the timer and keeps onStop from setting
                    // resumeOnStart as the activity finishes.
                    isCanceled = true ;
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

    /**
     * This method is called when the user clicks the back button on his device
     * */
    @Override
    public void onBackPressed() {
        // Back does not call super, so the activity stays open until the user picks exit in the
        // dialog.
        final DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from onCreate, when the monthly subscription flag is false.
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

    @Override
    public void onResume() {
        super.onResume();
        // The view comes from findViewById in onCreate, so null means the layout lacks the banner;
        // otherwise the AdView is resumed along with the activity.
        if(mBottomBanner !=null) {mBottomBanner.resume();}
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner !=null) {mBottomBanner.pause();}
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if(mBottomBanner !=null) {mBottomBanner.destroy();}
    }

    /**
     * Loads a fresh interstitial; it is called at creation and after each close, because a shown
     * ad is not shown again.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
