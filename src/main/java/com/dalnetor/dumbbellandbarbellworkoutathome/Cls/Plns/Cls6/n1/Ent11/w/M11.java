/*
 * Runs one timed exercise screen. It shows the exercise's animated GIF and counts down 35 seconds
 * with a text readout and a reversed progress bar. When time runs out it optionally whistles and
 * speaks the next exercise's name, then opens P12. Button handlers, lifecycle callbacks and the
 * close dialog never stop the countdown directly: they only set the isPaused and isCanceled flags,
 * the running timer cancels itself on its next tick, and timeRemaining keeps its position so the
 * resume button can build a new timer from there. Subscription flags stored in the "MyPrfDB"
 * preferences decide whether the bottom banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * onCreate sets every view, the TTS manager and the first timer; the click handlers and lifecycle
 * callbacks below all rely on those fields being set.
 */
public class M11 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds. It sets the first timer's length and is also the divisor
     * that turns remaining milliseconds into progress.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;

    /**
     * Set by the info, share, pause, close, back, previous and next actions and by onStop. Only
     * the resume button clears it.
     */
    private boolean isPaused = false;   //为了暂停计时器
    /**
     * Set only by the previous and next buttons and by the dialog's exit button. Like isPaused, it
     * is cleared only by the resume button.
     */
    private boolean isCanceled = false; //为了取消计时器
    /**
     * Holds the last millisUntilFinished shown while the timer ran, so resume continues from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown. It lets onStart tell a suspension caused
     * by leaving the screen from a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Filled in onCreate for this screen. ejercicioNext is the name spoken when the screen moves
     * on to P12.
     */
    String  ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;

    //AdMob testdevice
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //строка, отключает повороты
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttoninfo = findViewById(R.id.buttonInfoClases);

        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the GIF and flags a pause. Nothing here restarts the countdown after the
                // dialog closes; that is left to the resume button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(M11.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView ab = findViewById(R.id.image);
        ab.setImageResource(R.drawable.clases_06);

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF bytes are read from assets. If the asset can't be read, the exception is
        // swallowed and the screen continues without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals so the anonymous listener below captures the values as they
        // stand now.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The activity is not finished here. When DetailActCls closes, onStart restarts
                // the GIF, but the countdown stays paused because isPaused was already true when
                // onStop ran, so resumeOnStart stayed false.
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                M11.this.startActivity(intent);


            }
        });

        // read from Settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is fixed at 35 seconds and does not come from settings.
        String str_time = "35";
        duration = Integer.parseInt(str_time);  //из String в int

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. If it is true the banner is hidden, otherwise
        // the banner is loaded, whatever the biyearly and yearly flags hold.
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

        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both flags also lets a countdown stopped by onStop, or by a pause, run
                // again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // 继续按钮被点击时
                long durationMs = timeRemaining;
                long tickMs = 100; // 更新间隔，单位：毫秒

                // 创建新的计时器从剩余时间开始计时
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer. Progress is still divided by the full
                // duration, so the bar continues from where it stopped instead of refilling:
                // resuming at 17500 ms shows 50, not 100.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(durationMs, tickMs) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // 更新剩余时间
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" setting defaults to true, so speech is on unless the user turned it
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set. The running timer sees it on its next tick, at most 100 ms
                // later, and cancels itself.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text); //Pause
                }
                isPaused = true; //为了暂停计时器
            }
        });


        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before finish so a tick already queued cancels the timer
                // instead of updating a closing screen.
                isPaused = true; //为了暂停计时器
                isCanceled = true; //为了取消计时器

                if (sharedPref.getBoolean("voz", true)) {
                    // This speaks the current exercise's name, while the next button and the
                    // finish path speak the next one.
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(M11.this, P11.class);
                startActivity(i);
                // Passing zero for both animations makes the swap between exercise screens
                // instant.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true; //为了暂停计时器
                isCanceled = true; //为了取消计时器

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text); //Pause
                }

                Intent i = new Intent(M11.this, P12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The countdown is paused whatever the user picks. The dialog's continue button
                // only dismisses, so the resume button is still needed.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true; //为了暂停计时器

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true; //为了暂停计时器

                // Shares a plain-text message through the system chooser and pauses the countdown
                // first.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end while progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created after the listeners are registered. That is harmless because
        // no click can reach them before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms, computed in int and then widened to long.
        long durationMs = duration * 1000; // 转换为毫秒
        long tickMs = 100; // 更新间隔，单位：毫秒

        // The first countdown starts as soon as the screen is created.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(durationMs, tickMs) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing never stops the timer directly. The pausing handlers only set the flags,
                // and the next tick, at most 100 ms later, cancels the timer here. timeRemaining
                // keeps the last value shown so resume can start from it.
                if (!isPaused && !isCanceled) {
                    // 更新 TextView 和 ProgressBar
                    String text = String.valueOf(millisUntilFinished / 1000);                        //В текст  от оставшегося (для цифровой индикации) времени плюс разделение на 1000
                    textView.setText(text);                               //Отображение текст  от оставшегося (для цифровой индикации) времени

                    // millis / (duration × 10) maps the time left to 0..100. At 35000 ms, 35000 /
                    // 350 = 100; at 17500 ms it is 50; in the last 350 ms it is 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));    //При работе экса прогресс бар с реверсом
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // 更新剩余时间
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the first timer and every timer built by resume end here.
                onCountdownFinish(); // 倒计时结束后执行的方法
            }
        }.start();

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Prepare an Interstitial Ad Listener
        mInterstitialAd.isLoaded();
        // A new interstitial is requested each time one closes, so the next exit has one loading
        // or ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Request for Ads
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, for example after returning from
        // DetailActCls. A countdown paused by onStop resumes here; one the user paused waits for
        // the resume button.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume handler, so its spoken resume phrase plays here too when voice is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is suspended. The timer is cancelled at once rather than on the
        // next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back cannot close the screen directly; it always goes through
        // the close dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true; //为了暂停计时器
    }

    /**
     * Reached only from a timer's onFinish. The whistle ("pito") and the speech ("voz") each
     * default to on, and the screen then always moves on to P12 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // 在这里执行当前活动结束后想要执行的操作
        // 例如切换到新的活动或执行其他逻辑
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); //Пищалка Звуковой сигнал свистка
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);//Pause
        }
        Intent i = new Intent(this, P12.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish(); // 可根据实际需求选择是否结束当前活动
    }


    /**
     * Used only for its constructor, which builds and shows the dialog. The created object is not
     * kept.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed with back or an outside touch,
            // which leaves the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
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


                    // Opens Clase6Nivel1Entreno11 before finishing this screen, so exiting returns
                    // there.
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class);
                    startActivity(i);

                    // Only the monthly flag decides whether the interstitial is shown. The nested
                    // calls read the other flags without changing the result.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled lets a paused timer's next tick cancel it while the
                    // activity finishes.
                    isCanceled = true; //为了取消计时器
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
     * Called from onCreate only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        //setup Google Ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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


    /**
     * Reads the named "MyPrfDB" store, which is separate from the default preferences that hold
     * "voz" and "pito". Mode 0 is private mode.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(M11.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(M11.PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a flag counts as subscribed only if true was stored under
     * it.
     */
    public boolean getSubscribeItemValueFromPref(String s) {
        return getPreferenceObject().getBoolean(s, false);
    }

    /**
     * commit writes synchronously. Its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String s, boolean subscribe) {
        getPreferenceEditObject().putBoolean(s, subscribe).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Ad view lifecycle calls follow the activity's own, so the banner stops and restarts with the
     * screen.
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

    // Request a New Interstitial Ad
    private void requestNewInterstitial() {

        // Called once from onCreate and again after each interstitial closes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
